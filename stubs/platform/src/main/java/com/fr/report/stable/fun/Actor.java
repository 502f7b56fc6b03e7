// Stand-in for the platform's report actor (page, write, ...): a type only.
package com.fr.report.stable.fun;

public interface Actor {
}

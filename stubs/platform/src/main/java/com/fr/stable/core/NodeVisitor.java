// Stand-in for the platform's visitor of the report's nodes while the page output is built.
package com.fr.stable.core;

public interface NodeVisitor {
}

// Stand-in for the platform's weblet creator type.
package com.fr.stable.web;

public interface WebletCreator {
}

// Stand-in for the platform's product constants under their other name.
package com.fr.stable;

public class ProductConsts extends ProductConstants {
}

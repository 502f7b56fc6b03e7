// Stand-in for the platform's product constants.
package com.fr.stable;

public class ProductConstants {
	public static final String PRODUCT_NAME = "Report Designer";
}

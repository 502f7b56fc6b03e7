// Stand-in for the platform's SQL dialect: the database product a connection reaches.
package com.fr.data.core.db.dialect;

public class Dialect {
	private final String productName;

	public Dialect(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}
}

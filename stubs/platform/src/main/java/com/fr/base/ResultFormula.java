// Stand-in for the platform's formula whose content is handed on to the web page (such as "=A1").
package com.fr.base;

public class ResultFormula extends Formula {
	public ResultFormula(String content) {
		super(content);
	}

	public String getTransferContent() {
		return getContent();
	}
}

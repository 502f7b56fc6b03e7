// Stand-in for the platform's formula: its content, such as "=A1+1"; toString gives the content too.
package com.fr.base;

import com.fr.stable.FormulaProvider;

import java.io.Serializable;
import java.util.Objects;

public class Formula implements FormulaProvider, Serializable {
	private final String content;

	public Formula(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return content;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && Objects.equals(content, ((Formula) o).content);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(content);
	}
}

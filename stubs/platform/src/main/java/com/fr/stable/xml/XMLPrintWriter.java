// Stand-in for the platform's XML writer: writes real, escaped XML; every call returns the writer for chaining.
package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

public class XMLPrintWriter {
	private final PrintWriter out;
	private final Deque<String> tags = new ArrayDeque<String>();
	private boolean startOpen;

	private XMLPrintWriter(Writer out) {
		this.out = new PrintWriter(out);
		this.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	public static XMLPrintWriter create(OutputStream out) {
		return new XMLPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}

	public XMLPrintWriter startTAG(String tag) {
		closeStart();
		out.print("<" + tag);
		tags.push(tag);
		startOpen = true;
		return this;
	}

	/** A null value is left out. */
	public XMLPrintWriter attr(String name, String value) {
		if (value != null) {
			out.print(" " + name + "=\"" + escape(value) + "\"");
		}
		return this;
	}

	public XMLPrintWriter attr(String name, int value) {
		return attr(name, String.valueOf(value));
	}

	public XMLPrintWriter attr(String name, boolean value) {
		return attr(name, String.valueOf(value));
	}

	public XMLPrintWriter textNode(String text) {
		closeStart();
		if (text != null) {
			out.print(escape(text));
		}
		return this;
	}

	public XMLPrintWriter end() {
		String tag = tags.pop();
		if (startOpen) {
			out.print("/>");
			startOpen = false;
		} else {
			out.print("</" + tag + ">");
		}
		return this;
	}

	public void flush() {
		out.flush();
	}

	private void closeStart() {
		if (startOpen) {
			out.print(">");
			startOpen = false;
		}
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\t': sb.append("&#9;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

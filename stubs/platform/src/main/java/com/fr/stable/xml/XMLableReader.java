// Stand-in for the platform's XML reader, over a JDK DOM: readXML is called once on an element itself (isAttr),
// then once per direct child element (isChildNode); readXMLObject recurses on the current element.
package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;

public class XMLableReader {
	private Element current;
	private boolean attr;

	private XMLableReader(Element root) {
		this.current = root;
	}

	/** A reader on the document element of the stream. */
	public static XMLableReader create(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return new XMLableReader(factory.newDocumentBuilder().parse(in).getDocumentElement());
	}

	public boolean isAttr() {
		return attr;
	}

	public boolean isChildNode() {
		return !attr;
	}

	public String getTagName() {
		return current.getTagName();
	}

	public String getAttrAsString(String name, String defaultValue) {
		return current.hasAttribute(name) ? current.getAttribute(name) : defaultValue;
	}

	public int getAttrAsInt(String name, int defaultValue) {
		try {
			return current.hasAttribute(name) ? Integer.parseInt(current.getAttribute(name).trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getAttrAsBoolean(String name, boolean defaultValue) {
		return current.hasAttribute(name) ? Boolean.parseBoolean(current.getAttribute(name).trim()) : defaultValue;
	}

	/** The text directly inside the current element; "" when it holds none. */
	public String getElementValue() {
		StringBuilder sb = new StringBuilder();
		for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		return sb.toString();
	}

	public void readXMLObject(XMLReadable readable) {
		Element element = current;
		boolean wasAttr = attr;
		try {
			attr = true;
			readable.readXML(this);
			NodeList children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i) instanceof Element) {
					current = (Element) children.item(i);
					attr = false;
					readable.readXML(this);
				}
			}
		} finally {
			current = element;
			attr = wasAttr;
		}
	}
}

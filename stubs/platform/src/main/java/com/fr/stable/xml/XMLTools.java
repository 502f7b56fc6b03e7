// Stand-in for the platform's XML tools.
package com.fr.stable.xml;

import java.io.InputStream;

public class XMLTools {
	/** Reads the document in the stream into the readable; a null stream reads nothing. */
	public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
		if (in == null) {
			return;
		}
		try {
			XMLableReader.create(in).readXMLObject(readable);
		} finally {
			in.close();
		}
	}
}

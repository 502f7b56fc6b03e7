// Stand-in for the platform's XML read/write interface.
package com.fr.stable.xml;

import java.io.Serializable;

public interface XMLable extends XMLReadable, Cloneable, Serializable {
	void writeXML(XMLPrintWriter writer);

	Object clone() throws CloneNotSupportedException;
}

// Stand-in for SAP JCo 2's IMetaData: declarations only (only Java below 5 reaches JCo 2).
package com.sap.mw.jco;

public interface IMetaData {
    String getName(int index);

    String getTypeAsString(int index);
}

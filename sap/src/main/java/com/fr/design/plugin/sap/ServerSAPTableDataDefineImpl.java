/*
 * Combines SAPTableDataDefineImpl with the server table data define provider interface, adding no
 * members.
 */
package com.fr.design.plugin.sap;

import com.fr.design.fun.ServerTableDataDefineProvider;

public class ServerSAPTableDataDefineImpl extends SAPTableDataDefineImpl implements ServerTableDataDefineProvider {
}

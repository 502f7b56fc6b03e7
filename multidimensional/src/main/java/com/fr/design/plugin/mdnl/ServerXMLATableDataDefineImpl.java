/*
 * Inherits all behavior from XMLATableDataDefineImpl and also declares
 * ServerTableDataDefineProvider, adding no members.
 */
package com.fr.design.plugin.mdnl;

import com.fr.design.fun.ServerTableDataDefineProvider;

public class ServerXMLATableDataDefineImpl extends XMLATableDataDefineImpl implements ServerTableDataDefineProvider {
    public ServerXMLATableDataDefineImpl() {
    }
}

// Stand-in for the designer's plug-in point for a server data-set type.
package com.fr.design.fun;

public interface ServerTableDataDefineProvider extends TableDataDefineProvider {
}

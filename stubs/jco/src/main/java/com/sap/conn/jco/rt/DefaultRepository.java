// Stand-in for SAP JCo 3's repository runtime: function interfaces of the in-process SAP system, cached until clear().
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;

import java.util.HashMap;
import java.util.Map;

public class DefaultRepository implements JCoRepository {
    private final DefaultDestination destination;
    private final Map<String, DefaultFunctionTemplate> cache = new HashMap<>();

    DefaultRepository(DefaultDestination destination) {
        this.destination = destination;
    }

    public DefaultFunctionTemplate getFunctionTemplate(String functionName) throws JCoException {
        String key = functionName == null ? "" : functionName.trim().toUpperCase();
        DefaultFunctionTemplate template = cache.get(key);
        if (template == null) {
            destination.logon();
            template = SapSystem.get().function(key);
            if (template == null) {
                // An unknown function throws FU_NOT_FOUND here, whereas JCo's repository returns
                // null for it.
                throw new JCoException("FU_NOT_FOUND", "Function module " + functionName + " does not exist");
            }
            cache.put(key, template);
        }
        return template;
    }

    public void clear() {
        cache.clear();
    }
}

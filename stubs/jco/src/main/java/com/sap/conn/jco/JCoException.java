// Stand-in for SAP JCo 3's JCoException: a failed logon or call; the key names the cause (ABAP exception name for calls).
package com.sap.conn.jco;

public class JCoException extends Exception {
    /**
     * JCo keeps the key apart, readable through getKey, with a numeric group; this stub only puts
     * it in the message.
     */
    public JCoException(String key, String message) {
        super(key + ": " + message);
    }
}

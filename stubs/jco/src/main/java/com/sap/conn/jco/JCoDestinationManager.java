// Stand-in for SAP JCo 3's JCoDestinationManager: reads the destination file <name>.jcoDestination from the working directory afresh on each call and checks that its pool settings are numbers.
package com.sap.conn.jco;

import com.sap.conn.jco.rt.DefaultDestination;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class JCoDestinationManager {
    private JCoDestinationManager() {
    }

    public static JCoDestination getDestination(String name) throws JCoException {
        File file = new File(name + ".jcoDestination");
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new JCoException("DESTINATION_NOT_FOUND", "Destination " + name + " does not exist (no file " + file.getAbsolutePath() + ")");
        }
        for (String key : new String[]{"jco.destination.pool_capacity", "jco.destination.peak_limit"}) {
            if (!properties.getProperty(key, "0").trim().matches("\\d+")) {
                throw new JCoException("JCO_ERROR_CONFIGURATION", "Value '" + properties.getProperty(key) + "' of " + key + " is not a number");
            }
        }
        return new DefaultDestination(properties);
    }
}

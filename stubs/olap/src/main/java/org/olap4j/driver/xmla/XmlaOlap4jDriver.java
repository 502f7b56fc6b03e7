// Stand-in for olap4j's XMLA driver (not served by Maven Central): a JDBC driver for jdbc:xmla: URLs whose
// Server names this machine, answered by the in-process OLAP server (OlapServer); Catalog picks a catalog,
// and without it the server's first catalog is used.
package org.olap4j.driver.xmla;

import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.OlapStatement;
import org.olap4j.mdx.SelectNode;
import org.olap4j.mdx.parser.impl.DefaultMdxParserImpl;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class XmlaOlap4jDriver implements Driver {
    private static final String PREFIX = "jdbc:xmla:";
    private static final AtomicInteger OPEN = new AtomicInteger();

    static {
        try {
            DriverManager.registerDriver(new XmlaOlap4jDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Map<String, String> properties = new HashMap<>();
        for (String part : url.substring(PREFIX.length()).split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                properties.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT), part.substring(eq + 1).trim());
            }
        }
        // Unlike olap4j's XMLA driver, which sends XMLA requests to any HTTP server, this stub
        // refuses every host but this machine.
        checkServer(properties.get("server"));
        return connection(OlapServer.catalog(properties.get("catalog")));
    }

    /** The server is in-process, so the URL must name this machine. */
    private static void checkServer(String server) throws OlapException {
        try {
            String host = server == null ? null : new URI(server).getHost();
            if (host != null) {
                InetAddress address = InetAddress.getByName(host);
                if (address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new OlapException("XMLA server " + server + " unreachable: " + e, e);
        }
        throw new OlapException("XMLA server " + server + " unreachable: only this machine serves XMLA here");
    }

    /** The connections opened and not yet closed. */
    public static int openConnections() {
        return OPEN.get();
    }

    private static OlapConnection connection(OlapElement catalog) {
        OPEN.incrementAndGet();
        boolean[] closed = {false};
        return OlapServer.proxy(OlapConnection.class, "OlapConnection to " + catalog.name, (method, args) -> {
            switch (method) {
                case "getOlapCatalogs":
                    return OlapServer.names(OlapServer.catalogs());
                case "getOlapSchema":
                    return catalog.proxy();
                case "createStatement":
                    if (args.length == 0) {
                        return statement(catalog);
                    }
                    break;
                case "close":
                    if (!closed[0]) {
                        closed[0] = true;
                        OPEN.decrementAndGet();
                    }
                    return null;
                default:
                    break;
            }
            throw OlapServer.unsupported("OlapConnection", method);
        });
    }

    private static OlapStatement statement(OlapElement catalog) {
        return OlapServer.proxy(OlapStatement.class, "OlapStatement on " + catalog.name, (method, args) -> {
            switch (method) {
                case "executeOlapQuery":
                    SelectNode select;
                    try {
                        // The MDX is parsed in process, so a syntax error arrives as this
                        // OlapException rather than as an error from an XMLA server.
                        select = new DefaultMdxParserImpl().parseSelect((String) args[0]);
                    } catch (RuntimeException e) {
                        throw new OlapException("MDX syntax error: " + e.getMessage(), e);
                    }
                    return MdxQuery.execute(catalog, select);
                case "close":
                    return null;
                default:
                    throw OlapServer.unsupported("OlapStatement", method);
            }
        });
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // Returns an empty array, where olap4j's driver describes properties such as Server and
        // Catalog.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 2;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("no logger");
    }
}

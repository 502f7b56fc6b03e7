// Stand-in for the XMLA server that olap4j's XMLA driver talks to: an in-process server whose catalogs, cubes,
// members and facts are read once from olap-server.txt, plus the proxy helpers its olap4j objects are made with.
package org.olap4j.driver.xmla;

import org.olap4j.OlapException;
import org.olap4j.impl.ArrayNamedListImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

final class OlapServer {
    static final String DATA = "olap-server.txt";

    /** The body of a proxy: answers one call by method name, or throws {@link #unsupported}. */
    interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    private static List<OlapElement> catalogs;

    private OlapServer() {
    }

    /**
     * Catalogs, cubes, members and facts come from the olap-server.txt resource beside this class
     * and are read once per class loader, whereas olap4j's XMLA driver fetches metadata over HTTP
     * from the server named in the URL.
     */
    static synchronized List<OlapElement> catalogs() throws OlapException {
        if (catalogs == null) {
            try (InputStream in = OlapServer.class.getResourceAsStream(DATA)) {
                if (in == null) {
                    throw new OlapException("OLAP server data " + DATA + " not found");
                }
                catalogs = load(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            } catch (IOException | RuntimeException e) {
                throw new OlapException("OLAP server data " + DATA + " unreadable: " + e.getMessage(), e);
            }
        }
        return catalogs;
    }

    /** The catalog of that name, or the first one when the name is blank. */
    static OlapElement catalog(String name) throws OlapException {
        List<OlapElement> all = catalogs();
        if (name == null || name.trim().isEmpty()) {
            return all.get(0);
        }
        OlapElement catalog = OlapElement.find(all, name.trim());
        if (catalog == null) {
            throw new OlapException("Catalog '" + name + "' not found on the XMLA server");
        }
        return catalog;
    }

    private static List<OlapElement> load(BufferedReader in) throws IOException {
        List<OlapElement> result = new ArrayList<>();
        OlapElement catalog = null;
        OlapElement cube = null;
        OlapElement hierarchy = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            List<String> rest = Arrays.asList(f).subList(1, f.length);
            switch (f[0]) {
                case "catalog":
                    catalog = new OlapElement(OlapElement.Kind.CATALOG, f[1], quote(f[1]), null, null);
                    result.add(catalog);
                    break;
                case "cube":
                    cube = catalog.add(new OlapElement(OlapElement.Kind.CUBE, f[1], quote(f[1]), catalog, null));
                    cube.outline = f.length > 2 && "outline".equals(f[2]);
                    addHierarchy(cube, "Measures", "Measures", List.of("MeasuresLevel"));
                    break;
                case "measures":
                    OlapElement level = cube.measuresLevel();
                    for (String name : rest) {
                        level.add(new OlapElement(OlapElement.Kind.MEASURE, name, "[Measures]." + quote(name), level, null));
                    }
                    break;
                case "hierarchy":
                    hierarchy = addHierarchy(cube, f[1], f[2], rest.subList(2, rest.size()));
                    break;
                case "members":
                    OlapElement all = hierarchy.isAllLevel(0) ? hierarchy.items.get(0).items.get(0) : null;
                    for (String name : rest) {
                        addMember(hierarchy.items.get(all == null ? 0 : 1), all, name);
                    }
                    break;
                case "children":
                    OlapElement parent = member(hierarchy, f[1]);
                    for (String name : rest.subList(1, rest.size())) {
                        addMember(hierarchy.items.get(parent.owner.depth() + 1), parent, name);
                    }
                    break;
                case "facts":
                    for (String path : rest) {
                        String[] names = path.split("\\.");
                        OlapElement dimension = OlapElement.find(cube.items, names[0]);
                        OlapElement h = dimension == null ? null
                                : names.length == 1 ? dimension.items.get(0) : OlapElement.find(dimension.items, names[1]);
                        if (h == null) {
                            throw new IOException("unknown hierarchy " + path + " in: " + line);
                        }
                        cube.factHierarchies.add(h);
                    }
                    break;
                case "fact":
                    int n = cube.factHierarchies.size();
                    OlapElement[] members = new OlapElement[n];
                    for (int i = 0; i < n; i++) {
                        members[i] = member(cube.factHierarchies.get(i), f[i + 1]);
                    }
                    double[] values = new double[f.length - 1 - n];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = Double.parseDouble(f[i + 1 + n]);
                    }
                    cube.factMembers.add(members);
                    cube.factValues.add(values);
                    break;
                default:
                    throw new IOException("unknown entry: " + line);
            }
        }
        return result;
    }

    private static OlapElement addHierarchy(OlapElement cube, String dimensionName, String name, List<String> levels) {
        OlapElement dimension = OlapElement.find(cube.items, dimensionName);
        if (dimension == null) {
            dimension = cube.add(new OlapElement(OlapElement.Kind.DIMENSION, dimensionName, quote(dimensionName), cube, null));
        }
        String unique = name.equals(dimensionName) ? dimension.uniqueName : dimension.uniqueName + "." + quote(name);
        OlapElement hierarchy = dimension.add(new OlapElement(OlapElement.Kind.HIERARCHY, name, unique, dimension, null));
        for (String level : levels) {
            hierarchy.add(new OlapElement(OlapElement.Kind.LEVEL, level, unique + "." + quote(level), hierarchy, null));
        }
        if (hierarchy.isAllLevel(0)) {
            hierarchy.items.get(0).add(new OlapElement(OlapElement.Kind.MEMBER, "All", unique + ".[All]", hierarchy.items.get(0), null));
        }
        return hierarchy;
    }

    private static void addMember(OlapElement level, OlapElement parent, String name) {
        boolean outline = level.owner.owner.owner.outline;
        String unique = outline ? quote(name) : level.uniqueName + "." + quote(name);
        OlapElement member = level.add(new OlapElement(OlapElement.Kind.MEMBER, name, unique, level, parent));
        if (parent != null) {
            parent.children.add(member);
        }
    }

    private static OlapElement member(OlapElement hierarchy, String name) throws IOException {
        for (OlapElement level : hierarchy.items) {
            OlapElement member = OlapElement.find(level.items, name);
            if (member != null) {
                return member;
            }
        }
        throw new IOException("no member " + name + " in " + hierarchy.uniqueName);
    }

    /** An MDX name in brackets, with ']' doubled. */
    static String quote(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }

    static Object proxy(String text, Answer answer, Class<?>... types) {
        return Proxy.newProxyInstance(OlapServer.class.getClassLoader(), types, new Handler(text, answer));
    }

    /** Answers the Object and wrapper methods of every proxy, and hands the others to its Answer. */
    static final class Handler implements InvocationHandler {
        final String text;
        final Answer answer;

        Handler(String text, Answer answer) {
            this.text = text;
            this.answer = answer;
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) throws Exception {
            Object[] a = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "equals":
                    return self == a[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return text;
                case "unwrap":
                    if (((Class<?>) a[0]).isInstance(self)) {
                        return self;
                    }
                    throw new OlapException(text + " does not wrap " + a[0]);
                default:
                    // Any method the Answer does not handle throws UnsupportedOperationException
                    // from unsupported, whereas real olap4j metadata objects implement their whole
                    // interfaces.
                    return answer.answer(method.getName(), a);
            }
        }
    }

    static <T> T proxy(Class<T> type, String text, Answer answer) {
        return type.cast(proxy(text, answer, type));
    }

    static UnsupportedOperationException unsupported(String type, String method) {
        return new UnsupportedOperationException(type + "." + method + " is not served by the stand-in OLAP server");
    }

    /** The proxies of the elements as an olap4j NamedList. */
    static Names names(Collection<OlapElement> elements) {
        Names names = new Names();
        for (OlapElement element : elements) {
            names.add(element.proxy());
        }
        return names;
    }

    static final class Names extends ArrayNamedListImpl<Object> {
        private static final long serialVersionUID = 1L;

        @Override
        public String getName(Object element) {
            return ((OlapElement) ((Handler) Proxy.getInvocationHandler(element)).answer).name;
        }
    }
}

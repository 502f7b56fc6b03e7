// Stand-in for the MDX engine of the XMLA server behind olap4j's XMLA driver: evaluates a query parsed by
// olap4j's own parser over the facts of one cube of the in-process OLAP server, and serves it as a CellSet.
package org.olap4j.driver.xmla;

import org.olap4j.Axis;
import org.olap4j.Cell;
import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapException;
import org.olap4j.Position;
import org.olap4j.mdx.AxisNode;
import org.olap4j.mdx.CallNode;
import org.olap4j.mdx.IdentifierNode;
import org.olap4j.mdx.IdentifierSegment;
import org.olap4j.mdx.LiteralNode;
import org.olap4j.mdx.ParseTreeNode;
import org.olap4j.mdx.Quoting;
import org.olap4j.mdx.SelectNode;
import org.olap4j.mdx.WithSetNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class MdxQuery {
    /** Trailing unquoted segments of an identifier that are functions rather than names. */
    private static final Set<String> FUNCTIONS = Set.of("members", "children", "nextmember", "prevmember",
            "firstsibling", "lastsibling", "currentmember", "parent", "name", "uniquename");

    private final OlapElement catalog;
    private OlapElement cube;
    private final Map<String, List<List<OlapElement>>> namedSets = new HashMap<>();
    /** The current member of each hierarchy, bound by Filter. */
    private Map<OlapElement, OlapElement> current = new HashMap<>();
    /** The WHERE tuples; one empty tuple when there is no slicer. */
    private List<List<OlapElement>> slicer = List.of(List.of());

    private MdxQuery(OlapElement catalog) {
        this.catalog = catalog;
    }

    static CellSet execute(OlapElement catalog, SelectNode select) throws OlapException {
        try {
            return new MdxQuery(catalog).run(select);
        } catch (RuntimeException e) {
            throw new OlapException("MDX failed: " + e.getMessage(), e);
        }
    }

    private CellSet run(SelectNode select) throws OlapException {
        cube = cube(select.getFrom());
        for (ParseTreeNode with : select.getWithList()) {
            // Only WITH SET definitions are evaluated; calculated members from WITH MEMBER, which
            // an MDX server accepts, make the whole query fail here.
            if (!(with instanceof WithSetNode)) {
                throw fail("only WITH SET is served: " + with);
            }
            WithSetNode set = (WithSetNode) with;
            List<IdentifierSegment> name = set.getIdentifier().getSegmentList();
            namedSets.put(name.get(name.size() - 1).getName().toLowerCase(Locale.ROOT), toSet(eval(set.getExpression())));
        }
        AxisNode where = select.getFilterAxis();
        if (where != null && where.getExpression() != null) {
            slicer = toSet(eval(where.getExpression()));
        }
        List<AxisNode> nodes = new ArrayList<>(select.getAxisList());
        nodes.sort(Comparator.comparingInt(node -> node.getAxis().axisOrdinal()));
        List<List<List<OlapElement>>> axes = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getAxis().axisOrdinal() != i) {
                throw fail("axis " + nodes.get(i).getAxis() + " given without the axes before it");
            }
            axes.add(toSet(eval(nodes.get(i).getExpression())));
        }
        for (int i = 0; i < axes.size(); i++) {
            if (nodes.get(i).isNonEmpty()) {
                List<List<OlapElement>> kept = new ArrayList<>();
                for (List<OlapElement> tuple : axes.get(i)) {
                    if (anyValue(axes, i, tuple, 0, new ArrayList<>())) {
                        kept.add(tuple);
                    }
                }
                axes.set(i, kept);
            }
        }
        return cellSet(nodes, axes);
    }

    private OlapElement cube(ParseTreeNode from) throws OlapException {
        List<IdentifierSegment> names = from instanceof IdentifierNode ? ((IdentifierNode) from).getSegmentList() : List.of();
        OlapElement found = names.isEmpty() || names.size() > 2 ? null
                : OlapElement.find(catalog.items, names.get(names.size() - 1).getName());
        if (found == null || names.size() == 2 && !catalog.name.equalsIgnoreCase(names.get(0).getName())) {
            throw fail("unknown cube " + from + " in catalog " + catalog.name);
        }
        return found;
    }

    // ---- evaluation: a value is an OlapElement, a set (List of tuples), a String, a Number, a Boolean or null

    private Object eval(ParseTreeNode node) throws OlapException {
        if (node instanceof IdentifierNode) {
            return resolve(((IdentifierNode) node).getSegmentList());
        }
        if (node instanceof LiteralNode) {
            return ((LiteralNode) node).getValue();
        }
        if (!(node instanceof CallNode)) {
            throw fail("unsupported MDX: " + node);
        }
        CallNode call = (CallNode) node;
        String op = call.getOperatorName();
        List<ParseTreeNode> args = call.getArgList();
        switch (call.getSyntax()) {
            case Braces:
                List<List<OlapElement>> union = new ArrayList<>();
                for (ParseTreeNode arg : args) {
                    union.addAll(toSet(eval(arg)));
                }
                return union;
            case Parentheses:
                return args.size() == 1 ? eval(args.get(0)) : crossJoin(args);
            case Property:
            case Method:
                return function(eval(args.get(0)), op);
            case Infix:
                return infix(op.toUpperCase(Locale.ROOT), eval(args.get(0)), eval(args.get(1)));
            case Prefix:
                if (op.equals("-")) {
                    return -number(eval(args.get(0)));
                }
                if (op.equalsIgnoreCase("NOT")) {
                    return !truth(eval(args.get(0)));
                }
                break;
            case Function:
                switch (op.toLowerCase(Locale.ROOT)) {
                    case "filter":
                        return filter(toSet(eval(args.get(0))), args.get(1));
                    case "instr":
                        return instr(args);
                    case "crossjoin":
                        return crossJoin(args);
                    case "except":
                        return except(toSet(eval(args.get(0))), toSet(eval(args.get(1))));
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Filter, Instr, CrossJoin and Except are the only named functions evaluated. Other MDX
        // functions that a full server provides, such as Union, Order, TopCount or Descendants,
        // end here with this error.
        throw fail("unknown MDX function " + op);
    }

    /** A bracketed path, then the functions named by trailing unquoted segments. */
    private Object resolve(List<IdentifierSegment> segments) throws OlapException {
        int n = 1;
        while (n < segments.size() && !isFunction(segments.get(n))) {
            n++;
        }
        String first = segments.get(0).getName();
        Object value = n == 1 ? namedSets.get(first.toLowerCase(Locale.ROOT)) : null;
        if (value == null) {
            OlapElement element = OlapElement.find(cube.items, first);
            if (element == null) {
                element = memberByUniqueName(OlapServer.quote(first));
            }
            for (int i = 1; i < n && element != null; i++) {
                element = step(element, segments.get(i).getName());
            }
            if (element == null) {
                throw fail("unknown member " + new IdentifierNode(segments.subList(0, n)) + " in cube " + cube.name);
            }
            value = element;
        }
        for (int i = n; i < segments.size(); i++) {
            value = function(value, segments.get(i).getName());
        }
        return value;
    }

    private static boolean isFunction(IdentifierSegment segment) {
        return segment.getQuoting() == Quoting.UNQUOTED && FUNCTIONS.contains(segment.getName().toLowerCase(Locale.ROOT));
    }

    private OlapElement memberByUniqueName(String uniqueName) {
        for (OlapElement dimension : cube.items) {
            for (OlapElement hierarchy : dimension.items) {
                for (OlapElement member : hierarchy.allMembers()) {
                    if (member.uniqueName.equalsIgnoreCase(uniqueName)) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    /** The element named below another: a hierarchy, a level (before a member of that name), a member, a child. */
    private static OlapElement step(OlapElement element, String name) {
        switch (element.kind) {
            case DIMENSION:
                OlapElement hierarchy = OlapElement.find(element.items, name);
                return hierarchy != null ? hierarchy : step(element.items.get(0), name);
            case HIERARCHY:
                OlapElement level = OlapElement.find(element.items, name);
                return level != null ? level : OlapElement.find(element.membersByLevel(), name);
            case LEVEL:
                return OlapElement.find(element.items, name);
            case MEMBER:
            case MEASURE:
                return OlapElement.find(element.children, name);
            default:
                return null;
        }
    }

    private Object function(Object value, String name) throws OlapException {
        String f = name.toLowerCase(Locale.ROOT);
        if (f.equals("members")) {
            OlapElement element = element(value, name);
            return tuples(element.kind == OlapElement.Kind.LEVEL ? element.items : element.allMembers());
        }
        if (f.equals("currentmember")) {
            OlapElement element = element(value, name);
            for (OlapElement h : element.kind == OlapElement.Kind.DIMENSION ? element.items : List.of(element.hierarchy())) {
                if (current.containsKey(h)) {
                    return current.get(h);
                }
            }
            return element.hierarchy().defaultMember();
        }
        if (f.equals("name") || f.equals("uniquename")) {
            OlapElement element = element(value, name);
            return f.equals("name") ? element.name : element.uniqueName;
        }
        OlapElement member = member(value, name);
        if (member == null) {
            return null;
        }
        List<OlapElement> level = member.owner.items;
        List<OlapElement> siblings = member.parent == null ? level : member.parent.children;
        int i = level.indexOf(member);
        switch (f) {
            case "children":
                return tuples(member.children);
            case "parent":
                return member.parent;
            case "nextmember":
                return i + 1 < level.size() ? level.get(i + 1) : null;
            case "prevmember":
                return i > 0 ? level.get(i - 1) : null;
            case "firstsibling":
                return siblings.get(0);
            case "lastsibling":
                return siblings.get(siblings.size() - 1);
            default:
                throw fail("unknown MDX function " + name);
        }
    }

    private Object infix(String op, Object left, Object right) throws OlapException {
        switch (op) {
            case ":":
                return range(member(left, op), member(right, op));
            case "AND":
                return truth(left) && truth(right);
            case "OR":
                return truth(left) || truth(right);
            case "=":
            case "<>":
            case "<":
            case ">":
            case "<=":
            case ">=":
                int c = compare(left, right);
                return op.equals("=") ? c == 0 : op.equals("<>") ? c != 0 : op.equals("<") ? c < 0
                        : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
            default:
                break;
        }
        if (isScalar(left) && isScalar(right)) {
            double a = number(left);
            double b = number(right);
            switch (op) {
                case "+":
                    return a + b;
                case "-":
                    return a - b;
                case "*":
                    return a * b;
                case "/":
                    return a / b;
                default:
                    break;
            }
        } else if (op.equals("-")) {
            return except(toSet(left), toSet(right));
        } else if (op.equals("+")) {
            // The + operator keeps every tuple of both sides, so duplicates stay. In MDX, + is
            // Union, which by default drops tuples that appear on both sides.
            List<List<OlapElement>> union = new ArrayList<>(toSet(left));
            union.addAll(toSet(right));
            return union;
        } else if (op.equals("*")) {
            return crossJoin(toSet(left), toSet(right));
        }
        throw fail("unknown MDX operator " + op);
    }

    private List<List<OlapElement>> filter(List<List<OlapElement>> set, ParseTreeNode condition) throws OlapException {
        List<List<OlapElement>> result = new ArrayList<>();
        Map<OlapElement, OlapElement> outer = current;
        try {
            for (List<OlapElement> tuple : set) {
                current = new HashMap<>(outer);
                for (OlapElement member : tuple) {
                    current.put(member.hierarchy(), member);
                }
                if (truth(eval(condition))) {
                    result.add(tuple);
                }
            }
        } finally {
            current = outer;
        }
        return result;
    }

    /** Instr([start,] text, search): the 1-based place of search in text, 0 when absent. */
    private Object instr(List<ParseTreeNode> args) throws OlapException {
        int start = args.size() > 2 ? (int) number(eval(args.get(0))) : 1;
        Object text = eval(args.get(args.size() - 2));
        Object search = eval(args.get(args.size() - 1));
        if (text == null || search == null) {
            return 0;
        }
        return text.toString().indexOf(search.toString(), Math.max(0, start - 1)) + 1;
    }

    private List<List<OlapElement>> crossJoin(List<ParseTreeNode> args) throws OlapException {
        List<List<OlapElement>> result = List.of(List.of());
        for (ParseTreeNode arg : args) {
            result = crossJoin(result, toSet(eval(arg)));
        }
        return result;
    }

    private static List<List<OlapElement>> crossJoin(List<List<OlapElement>> left, List<List<OlapElement>> right) {
        List<List<OlapElement>> result = new ArrayList<>();
        for (List<OlapElement> a : left) {
            for (List<OlapElement> b : right) {
                List<OlapElement> tuple = new ArrayList<>(a);
                tuple.addAll(b);
                result.add(tuple);
            }
        }
        return result;
    }

    private static List<List<OlapElement>> except(List<List<OlapElement>> left, List<List<OlapElement>> right) {
        Set<List<OlapElement>> result = new LinkedHashSet<>(left);
        result.removeAll(right);
        return new ArrayList<>(result);
    }

    private List<List<OlapElement>> range(OlapElement from, OlapElement to) throws OlapException {
        if (from == null || to == null) {
            return new ArrayList<>();
        }
        if (from.owner != to.owner) {
            throw fail("range ends on different levels: " + from.uniqueName + " : " + to.uniqueName);
        }
        List<OlapElement> level = from.owner.items;
        int a = level.indexOf(from);
        int b = level.indexOf(to);
        return tuples(level.subList(Math.min(a, b), Math.max(a, b) + 1));
    }

    // ---- conversions

    private List<List<OlapElement>> toSet(Object value) throws OlapException {
        if (value == null) {
            return new ArrayList<>();
        }
        if (value instanceof List) {
            @SuppressWarnings("unchecked")
            List<List<OlapElement>> set = (List<List<OlapElement>>) value;
            return set;
        }
        OlapElement element = element(value, "set");
        if (element.isMember()) {
            return tuples(List.of(element));
        }
        if (element.kind == OlapElement.Kind.LEVEL) {
            return tuples(element.items);
        }
        if (element.kind == OlapElement.Kind.HIERARCHY || element.kind == OlapElement.Kind.DIMENSION) {
            return tuples(element.setMembers());
        }
        throw fail(element.uniqueName + " is not a set");
    }

    private static List<List<OlapElement>> tuples(List<OlapElement> members) {
        List<List<OlapElement>> set = new ArrayList<>();
        for (OlapElement member : members) {
            set.add(List.of(member));
        }
        return set;
    }

    private static OlapElement element(Object value, String use) throws OlapException {
        if (!(value instanceof OlapElement)) {
            throw fail(use + " needs a member, level, hierarchy or dimension, not " + value);
        }
        return (OlapElement) value;
    }

    private static OlapElement member(Object value, String use) throws OlapException {
        if (value != null && !(value instanceof OlapElement && ((OlapElement) value).isMember())) {
            throw fail(use + " needs a member, not " + value);
        }
        return (OlapElement) value;
    }

    private static boolean isScalar(Object value) {
        return !(value instanceof List) && !(value instanceof OlapElement && ((OlapElement) value).kind != OlapElement.Kind.MEASURE);
    }

    /** A scalar; a measure is its value for the current members. */
    private Object scalar(Object value) throws OlapException {
        if (value instanceof OlapElement && ((OlapElement) value).kind == OlapElement.Kind.MEASURE) {
            List<OlapElement> coordinates = new ArrayList<>(current.values());
            coordinates.add((OlapElement) value);
            return value(coordinates);
        }
        if (value instanceof List || value instanceof OlapElement) {
            throw fail(value + " is not a value");
        }
        return value;
    }

    private double number(Object value) throws OlapException {
        Object scalar = scalar(value);
        if (scalar == null) {
            return 0;
        }
        if (scalar instanceof Number) {
            return ((Number) scalar).doubleValue();
        }
        throw fail(scalar + " is not a number");
    }

    private boolean truth(Object value) throws OlapException {
        Object scalar = scalar(value);
        return scalar instanceof Boolean ? (Boolean) scalar : scalar != null && number(scalar) != 0;
    }

    private int compare(Object left, Object right) throws OlapException {
        // A non-measure member compares as 0 only against the very same element and as 1 against
        // anything else. So = and <> test identity, and < or > between two different members is
        // always true only for >. An MDX server instead compares the cell values of the members.
        if (left instanceof OlapElement && !isScalar(left) || right instanceof OlapElement && !isScalar(right)) {
            return left == right ? 0 : 1;
        }
        Object a = scalar(left);
        Object b = scalar(right);
        if (a instanceof String || b instanceof String) {
            return String.valueOf(a == null ? "" : a).compareTo(String.valueOf(b == null ? "" : b));
        }
        return Double.compare(number(a), number(b));
    }

    // ---- cells

    /** Whether some cell along the other axes, with this tuple on its own axis, holds a value. */
    private boolean anyValue(List<List<List<OlapElement>>> axes, int axis, List<OlapElement> tuple, int i,
                             List<OlapElement> coordinates) {
        if (i == axes.size()) {
            return value(coordinates) != null;
        }
        for (List<OlapElement> t : i == axis ? List.of(tuple) : axes.get(i)) {
            List<OlapElement> next = new ArrayList<>(coordinates);
            next.addAll(t);
            if (anyValue(axes, axis, tuple, i + 1, next)) {
                return true;
            }
        }
        return false;
    }

    /** The measure summed over the facts under every coordinate and under some slicer tuple; null without facts. */
    private Double value(List<OlapElement> coordinates) {
        OlapElement measure = measure(coordinates);
        if (measure == null) {
            measure = measure(slicer.isEmpty() ? List.of() : slicer.get(0));
        }
        int index = measure == null ? 0 : measure.owner.items.indexOf(measure);
        double sum = 0;
        boolean any = false;
        for (int f = 0; f < cube.factMembers.size(); f++) {
            int fact = f;
            if (matches(fact, coordinates) && slicer.stream().anyMatch(tuple -> matches(fact, tuple))) {
                sum += cube.factValues.get(fact)[index];
                any = true;
            }
        }
        return any ? sum : null;
    }

    private static OlapElement measure(List<OlapElement> tuple) {
        OlapElement measure = null;
        for (OlapElement member : tuple) {
            if (member.kind == OlapElement.Kind.MEASURE) {
                measure = member;
            }
        }
        return measure;
    }

    private boolean matches(int fact, List<OlapElement> tuple) {
        for (OlapElement member : tuple) {
            int h = cube.factHierarchies.indexOf(member.hierarchy());
            if (member.kind != OlapElement.Kind.MEASURE && h >= 0 && !member.covers(cube.factMembers.get(fact)[h])) {
                return false;
            }
        }
        return true;
    }

    private CellSet cellSet(List<AxisNode> nodes, List<List<List<OlapElement>>> axes) {
        Map<Object, List<OlapElement>> tuples = new IdentityHashMap<>();
        List<CellSetAxis> axisList = new ArrayList<>();
        for (int i = 0; i < axes.size(); i++) {
            List<Position> list = new ArrayList<>();
            for (List<OlapElement> tuple : axes.get(i)) {
                List<Object> members = new ArrayList<>();
                tuple.forEach(member -> members.add(member.proxy()));
                int ordinal = list.size();
                Position position = OlapServer.proxy(Position.class, "Position " + tuple, (method, args) -> {
                    switch (method) {
                        case "getMembers":
                            return members;
                        case "getOrdinal":
                            return ordinal;
                        default:
                            throw OlapServer.unsupported("Position", method);
                    }
                });
                tuples.put(position, tuple);
                list.add(position);
            }
            Axis axis = nodes.get(i).getAxis();
            // Only getPositions, getPositionCount and iterator are answered. olap4j's CellSetAxis
            // also offers getAxisOrdinal, getCellSet, getAxisMetaData and listIterator, and these
            // throw here.
            axisList.add(OlapServer.proxy(CellSetAxis.class, axis.name(), (method, args) -> {
                switch (method) {
                    case "getPositions":
                        return list;
                    case "getPositionCount":
                        return list.size();
                    case "iterator":
                        return list.listIterator();
                    default:
                        throw OlapServer.unsupported("CellSetAxis", method);
                }
            }));
        }
        // Only getAxes and getCell with an array of positions are answered. olap4j's CellSet also
        // offers getCell by ordinal or by coordinate list, getFilterAxis, getMetaData and the
        // ResultSet methods, and this proxy does not serve them.
        return OlapServer.proxy(CellSet.class, "CellSet of " + cube.name, (method, args) -> {
            switch (method) {
                case "getAxes":
                    return axisList;
                case "getCell":
                    return cell(coordinates((Position[]) args[0], tuples));
                default:
                    throw OlapServer.unsupported("CellSet", method);
            }
        });
    }

    /** The members that getCell names by its positions. */
    private static List<OlapElement> coordinates(Position[] positions, Map<Object, List<OlapElement>> tuples) {
        List<OlapElement> coordinates = new ArrayList<>();
        for (Position position : positions) {
            coordinates.addAll(tuples.get(position));
        }
        return coordinates;
    }

    private Cell cell(List<OlapElement> coordinates) {
        Double value = value(coordinates);
        // The cell answers getValue only. olap4j's Cell also gives getFormattedValue, isNull,
        // getCoordinateList and cell properties, and these throw here.
        return OlapServer.proxy(Cell.class, "Cell " + value, (method, args) -> {
            if (method.equals("getValue")) {
                return value;
            }
            throw OlapServer.unsupported("Cell", method);
        });
    }

    private static OlapException fail(String message) {
        return new OlapException(message);
    }
}

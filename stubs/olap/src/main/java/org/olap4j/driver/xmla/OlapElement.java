// Stand-in for the metadata of the XMLA server behind olap4j's XMLA driver: one catalog, cube, dimension,
// hierarchy, level, member or measure of the in-process OLAP server, served to callers as an olap4j proxy.
package org.olap4j.driver.xmla;

import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OlapElement implements OlapServer.Answer {
    enum Kind { CATALOG, CUBE, DIMENSION, HIERARCHY, LEVEL, MEMBER, MEASURE }

    final Kind kind;
    final String name;
    final String uniqueName;
    /** The catalog of a cube, the cube of a dimension, and so on down to the level of a member. */
    final OlapElement owner;
    /** The parent member of a member; null at the top of its hierarchy. */
    final OlapElement parent;
    /** The cubes, dimensions, hierarchies, levels or members (of a level) that this element holds, in order. */
    final List<OlapElement> items = new ArrayList<>();
    final List<OlapElement> children = new ArrayList<>();

    // cubes only: how members are named, and the facts
    boolean outline;
    final List<OlapElement> factHierarchies = new ArrayList<>();
    final List<OlapElement[]> factMembers = new ArrayList<>();
    final List<double[]> factValues = new ArrayList<>();

    private Object proxy;

    OlapElement(Kind kind, String name, String uniqueName, OlapElement owner, OlapElement parent) {
        this.kind = kind;
        this.name = name;
        this.uniqueName = uniqueName;
        this.owner = owner;
        this.parent = parent;
    }

    OlapElement add(OlapElement item) {
        items.add(item);
        return item;
    }

    /** The element of that name, ignoring case as MDX does, or null. */
    static OlapElement find(List<OlapElement> elements, String name) {
        for (OlapElement element : elements) {
            if (element.name.equalsIgnoreCase(name)) {
                return element;
            }
        }
        return null;
    }

    boolean isMember() {
        return kind == Kind.MEMBER || kind == Kind.MEASURE;
    }

    boolean isAllLevel(int index) {
        return items.size() > index && "(All)".equals(items.get(index).name);
    }

    OlapElement measuresLevel() {
        return find(items, "Measures").items.get(0).items.get(0);
    }

    OlapElement hierarchy() {
        switch (kind) {
            case DIMENSION:
                return items.get(0);
            case HIERARCHY:
                return this;
            case LEVEL:
                return owner;
            default:
                return owner.owner;
        }
    }

    /** The level's place in its hierarchy, or the depth of a member's level. */
    int depth() {
        return kind == Kind.LEVEL ? owner.items.indexOf(this) : owner.depth();
    }

    /** The first member of a hierarchy: its All member, else its first top member. */
    OlapElement defaultMember() {
        return hierarchy().items.get(0).items.get(0);
    }

    /** The members of a hierarchy taken as a set: those of its first level below (All). */
    List<OlapElement> setMembers() {
        OlapElement h = hierarchy();
        return h.items.get(h.isAllLevel(0) && h.items.size() > 1 ? 1 : 0).items;
    }

    /** The members of a hierarchy, level after level. */
    List<OlapElement> membersByLevel() {
        List<OlapElement> result = new ArrayList<>();
        hierarchy().items.forEach(level -> result.addAll(level.items));
        return result;
    }

    /** Every member of a hierarchy, each followed by its descendants. */
    List<OlapElement> allMembers() {
        List<OlapElement> result = new ArrayList<>();
        addTree(hierarchy().items.get(0).items, result);
        return result;
    }

    private static void addTree(List<OlapElement> members, List<OlapElement> result) {
        for (OlapElement member : members) {
            result.add(member);
            addTree(member.children, result);
        }
    }

    /** Whether a member is this member or lies below it. */
    boolean covers(OlapElement member) {
        for (OlapElement m = member; m != null; m = m.parent) {
            if (m == this) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return uniqueName;
    }

    Object proxy() {
        if (proxy == null) {
            proxy = OlapServer.proxy(uniqueName, this, types());
        }
        return proxy;
    }

    private Class<?>[] types() {
        switch (kind) {
            case CATALOG:
                return new Class<?>[]{Catalog.class, Schema.class};
            case CUBE:
                return new Class<?>[]{Cube.class};
            case DIMENSION:
                return new Class<?>[]{Dimension.class};
            case HIERARCHY:
                return new Class<?>[]{Hierarchy.class};
            case LEVEL:
                return new Class<?>[]{Level.class};
            case MEASURE:
                return new Class<?>[]{Measure.class};
            default:
                return new Class<?>[]{Member.class};
        }
    }

    @Override
    public Object answer(String method, Object[] args) {
        switch (method) {
            case "getName":
                return name;
            case "getUniqueName":
                return uniqueName;
            case "getLevels":
                // an outline lists a hierarchy's levels from the leaves up, as Essbase numbers them (level 0: the leaves)
                if (owner.owner.outline) {
                    List<OlapElement> levels = new ArrayList<>(items);
                    Collections.reverse(levels);
                    return OlapServer.names(levels);
                }
                return OlapServer.names(items);
            case "getCubes":
            case "getDimensions":
            case "getHierarchies":
            case "getMembers":
                return OlapServer.names(items);
            case "getMeasures":
                return OlapServer.names(measuresLevel().items);
            case "getParentMember":
                return parent == null ? null : parent.proxy();
            case "getLevel":
                return owner.proxy();
            // Any other olap4j method, such as Member.getChildMembers or Level.getDepth, throws
            // here instead of answering.
            default:
                throw OlapServer.unsupported(kind.name(), method);
        }
    }
}

// Stand-in for the platform's query filter: "=" and "in" on a property path, compared as the database would.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        if (!"=".equals(cp) && !"in".equals(cp)) {
            throw new UnsupportedOperationException(cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** True when any value on the path matches; a path through an entry matches on any of its rows. */
    public boolean matches(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        collect(record, property, found);
        for (Object v : found) {
            if ("in".equals(cp) ? ((Collection<?>) value).stream().anyMatch(x -> same(v, x)) : same(v, value)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object obj, String path, List<Object> found) {
        if (obj instanceof Collection) {
            ((Collection<?>) obj).forEach(row -> collect(row, path, found));
        } else if (path == null) {
            found.add(obj instanceof DynamicObject ? ((DynamicObject) obj).getPkValue() : obj);
        } else if (obj instanceof DynamicObject) {
            int dot = path.indexOf('.');
            Object next = ((DynamicObject) obj).get(dot < 0 ? path : path.substring(0, dot));
            collect(next, dot < 0 ? null : path.substring(dot + 1), found);
        }
    }

    /** Values compare by their text, as a database column does: 55L matches "55". */
    private static boolean same(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }
}

// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served): an in-memory tree. A query: an order (keys by default, a child's value or the key; values
// in the real library's order: null < false < true < numbers < strings < objects, ties by
// key), range bounds and a limit, evaluated against the tree on every read and change.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    private static final int BY_KEY_DEFAULT = 0, BY_CHILD = 1, BY_KEY = 2;
    final FirebaseDatabase db;
    final List<String> path;
    private int orderBy = BY_KEY_DEFAULT;
    private List<String> orderChild;
    private boolean hasStart, hasEnd, startInclusive, endInclusive;
    private Object startValue, endValue;
    private int limit; // 0: none, n < 0: the last -n

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference getRef() { return new DatabaseReference(db, path); }

    public Task<DataSnapshot> get() {
        DatabaseError denied = db.checkRead(path);
        if (denied != null) return Tasks.forException(denied.toException());
        return Tasks.forResult(snapshot(evaluate(db.read(Collections.emptyList()))));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) { db.addListener(this, listener, true); }
    public void removeEventListener(ValueEventListener listener) { db.removeListener(this, listener); }

    // ---------------------------------------------------------------- building

    private Query copy() {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.startInclusive = startInclusive;
        q.endInclusive = endInclusive;
        q.startValue = startValue;
        q.endValue = endValue;
        q.limit = limit;
        return q;
    }

    /**
     * A second order call here replaces the first, whereas the real library throws
     * IllegalArgumentException when orderBy calls are combined.
     */
    private Query ordered(int by, String childPath) {
        Query q = copy();
        q.orderBy = by;
        q.orderChild = childPath == null ? null : FirebaseDatabase.parsePath(Collections.emptyList(), childPath);
        return q;
    }

    public Query orderByChild(String childPath) { return ordered(BY_CHILD, childPath); }
    public Query orderByKey() { return ordered(BY_KEY, null); }

    /**
     * No check on n here: n of 0 removes the limit and a later call replaces an earlier one,
     * whereas the real library throws IllegalArgumentException for a non-positive limit or a
     * second limit.
     */
    public Query limitToLast(int n) {
        Query q = copy();
        q.limit = -n;
        return q;
    }

    /**
     * A repeated start or end bound here overwrites the earlier one, whereas the real library
     * throws when startAt, endAt or equalTo sets a bound twice.
     */
    private Query bound(Object value, boolean start, boolean end, boolean inclusive) {
        Query q = copy();
        Object v = FirebaseDatabase.normalize(value, path, null, 0);
        if (start) {
            q.hasStart = true;
            q.startValue = v;
            q.startInclusive = inclusive;
        }
        if (end) {
            q.hasEnd = true;
            q.endValue = v;
            q.endInclusive = inclusive;
        }
        return q;
    }

    public Query startAt(String value) { return bound(value, true, false, true); }
    public Query startAt(double value) { return bound(value, true, false, true); }
    public Query startAfter(String value) { return bound(value, true, false, false); }
    public Query startAfter(double value) { return bound(value, true, false, false); }
    public Query endAt(String value) { return bound(value, false, true, true); }
    public Query endAt(double value) { return bound(value, false, true, true); }
    public Query endBefore(String value) { return bound(value, false, true, false); }
    public Query endBefore(double value) { return bound(value, false, true, false); }
    public Query equalTo(String value) { return bound(value, true, true, true); }
    public Query equalTo(double value) { return bound(value, true, true, true); }

    // ---------------------------------------------------------------- evaluation

    private Object sortValue(Map.Entry<String, Object> e) {
        return orderBy == BY_CHILD ? FirebaseDatabase.getAt(e.getValue(), orderChild) : null;
    }

    private Comparator<Map.Entry<String, Object>> order() {
        return (a, b) -> {
            int c = compareValues(sortValue(a), sortValue(b));
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        };
    }

    /** Position of a child relative to a range bound. */
    private int compareToBound(Map.Entry<String, Object> e, Object bound) {
        // With orderByKey, a numeric bound is compared as its string form here, whereas the real
        // library rejects non-string bounds for key ordering.
        if (orderBy == BY_KEY) return FirebaseDatabase.KEY_ORDER.compare(e.getKey(), String.valueOf(bound));
        return compareValues(sortValue(e), bound);
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    /** The node this query selects from the given tree root. */
    Object evaluate(Object root) {
        Object node = FirebaseDatabase.getAt(root, path);
        if (!hasStart && !hasEnd && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.castMap(node).entrySet()) {
            int s = hasStart ? compareToBound(e, startValue) : 1;
            int t = hasEnd ? compareToBound(e, endValue) : -1;
            if ((s > 0 || s == 0 && startInclusive) && (t < 0 || t == 0 && endInclusive)) kept.add(e);
        }
        kept.sort(order());
        if (limit < 0 && kept.size() > -limit) kept = kept.subList(kept.size() + limit, kept.size());
        TreeMap<String, Object> out = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<String, Object> e : kept) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    DataSnapshot snapshot(Object node) { return new DataSnapshot(getRef(), node, order()); }
}

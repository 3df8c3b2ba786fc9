// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served): an in-memory tree. An immutable copy of the data at a location (or a query's result);
// getValue(Class) maps it to app classes the way the real library does (CustomClassMapper).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final Comparator<Map.Entry<String, Object>> order;

    DataSnapshot(DatabaseReference ref, Object node, Comparator<Map.Entry<String, Object>> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public DatabaseReference getRef() { return ref; }
    public String getKey() { return ref.getKey(); }
    public boolean exists() { return node != null; }
    public Object getValue() { return export(node); }
    public <T> T getValue(Class<T> valueType) { return CustomClassMapper.convert(export(node), valueType); }

    public DataSnapshot child(String path) {
        List<String> relative = FirebaseDatabase.parsePath(Collections.emptyList(), path);
        return new DataSnapshot(ref.child(path), FirebaseDatabase.getAt(node, relative), null);
    }

    public boolean hasChild(String path) { return child(path).exists(); }
    public boolean hasChildren() { return node instanceof Map; }
    public long getChildrenCount() { return node instanceof Map ? ((Map<?, ?>) node).size() : 0; }

    /** Children in key order, or in the query's order for a query's snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) return Collections.emptyList();
        List<Map.Entry<String, Object>> entries = new ArrayList<>(FirebaseDatabase.castMap(node).entrySet());
        if (order != null) entries.sort(order);
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            out.add(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null));
        }
        return out;
    }

    /** Stored form -> what the real library returns: a map with keys 0..max (max < 2 x size) is a List. */
    static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = FirebaseDatabase.castMap(node);
        int maxKey = -1;
        for (String k : map.keySet()) {
            Integer i = FirebaseDatabase.intKey(k);
            if (i == null || i < 0) {
                maxKey = Integer.MAX_VALUE;
                break;
            }
            maxKey = Math.max(maxKey, i);
        }
        if (maxKey < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= maxKey; i++) list.add(export(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), export(e.getValue()));
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}

// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served): an in-memory tree. The data a transaction handler reads and changes.
package com.google.firebase.database;

import java.util.List;

public class MutableData {
    private final Object[] holder; // holder[0]: the transaction's whole value, in stored form
    private final List<String> path; // relative to the transaction's location

    MutableData(Object[] holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    public MutableData child(String pathString) {
        return new MutableData(holder, FirebaseDatabase.parsePath(path, pathString));
    }

    public Object getValue() { return DataSnapshot.export(FirebaseDatabase.getAt(holder[0], path)); }
    public <T> T getValue(Class<T> valueType) { return CustomClassMapper.convert(getValue(), valueType); }

    public void setValue(Object value) {
        long now = System.currentTimeMillis();
        Object node = FirebaseDatabase.normalize(CustomClassMapper.serialize(value), path, holder[0], now);
        holder[0] = FirebaseDatabase.setAt(holder[0], path, 0, node);
    }

    Object node() { return holder[0]; }
}

// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served): an in-memory tree. A location in the tree: child paths, push ids, writes (setValue,
// updateChildren with multi-path updates where null deletes, removeValue) and transactions.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) { super(db, path); }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.parsePath(path, pathString));
    }

    /** A child with a new unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() { return child(db.nextPushId()); }
    public String getKey() { return path.isEmpty() ? null : path.get(path.size() - 1); }

    @Override
    public DatabaseReference getRef() { return this; }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonList(path), Collections.singletonList(CustomClassMapper.serialize(value)));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() { return setValue(null); }

    /** Writes every relative path of the map in one atomic update; a null value deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(FirebaseDatabase.parsePath(path, e.getKey()));
            values.add(CustomClassMapper.serialize(e.getValue()));
        }
        db.write(paths, values);
        return Tasks.forResult(null);
    }

    /** Runs the handler against the current value and commits its result atomically. */
    public void runTransaction(Transaction.Handler handler) {
        DatabaseError denied = db.checkRead(path);
        if (denied != null) {
            FirebaseDatabase.postToMain(() -> handler.onComplete(denied, false, null));
            return;
        }
        synchronized (db) {
            MutableData data = new MutableData(new Object[] {db.read(path)}, Collections.emptyList());
            Transaction.Result result;
            try {
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                DatabaseError error = DatabaseError.fromException(e);
                FirebaseDatabase.postToMain(() -> handler.onComplete(error, false, null));
                return;
            }
            if (result.isSuccess()) db.write(Collections.singletonList(path), Collections.singletonList(result.data));
            DataSnapshot snapshot = new DataSnapshot(this, db.read(path), null);
            FirebaseDatabase.postToMain(() -> handler.onComplete(null, result.isSuccess(), snapshot));
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() { return path.hashCode(); }

    @Override
    public String toString() { return "https://stand-in.firebaseio.local/" + String.join("/", path); }
}

// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served): an in-memory JSON tree, one per process. This class holds the tree, the listeners and
// the read rules. Stand-in only: FirebaseDatabase.resetForTests() empties the tree and drops all
// listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Pattern BAD_PATH = Pattern.compile("[.#$\\[\\]]");
    private static final Pattern BAD_KEY = Pattern.compile("[/.#$\\[\\]]");
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");

    /** Keys: 32-bit integers first (numerically), then the other strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    // null, String, Long, Double, Boolean or TreeMap<String, Object>; replaced on write, never mutated
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private final int[] lastRandChars = new int[12];

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() { return INSTANCE; }
    public DatabaseReference getReference() { return new DatabaseReference(this, Collections.emptyList()); }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(Collections.emptyList(), path));
    }

    /** Stand-in only: empties the tree and removes every listener (for tests and tries). */
    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            for (Registration r : INSTANCE.registrations) r.active = false;
            INSTANCE.registrations.clear();
        }
    }

    // ---------------------------------------------------------------- paths and values

    static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches() || key.equals("-0")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    static List<String> parsePath(List<String> base, String path) {
        if (BAD_PATH.matcher(path).find()) {
            throw new DatabaseException("Invalid Firebase Database path: " + path
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
        List<String> out = new ArrayList<>(base);
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return Collections.unmodifiableList(out);
    }

    static Object getAt(Object node, List<String> path) {
        for (String k : path) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    /** A new tree with value at path; copies only the maps along the path; empty maps vanish. */
    static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll(castMap(node));
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i)); else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object o) { return (Map<String, Object>) o; }

    /**
     * Serialised value -> stored form: Long for integers, Double otherwise, String, Boolean,
     * TreeMap; lists become maps keyed "0", "1", ...; nulls and empty maps vanish; server values
     * are resolved against oldRoot.
     */
    static Object normalize(Object v, List<String> path, Object oldRoot, long now) {
        if (v instanceof List) {
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) m.put(String.valueOf(i), list.get(i));
            v = m;
        }
        if (v instanceof Map) {
            Map<String, Object> m = castMap(v);
            if (m.containsKey(".sv")) return resolveServerValue(m.get(".sv"), getAt(oldRoot, path), now);
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> e : m.entrySet()) {
                String k = e.getKey();
                if (k.isEmpty() || BAD_KEY.matcher(k).find()) {
                    throw new DatabaseException("Invalid key: " + k
                            + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                }
                List<String> p = new ArrayList<>(path);
                p.add(k);
                Object c = normalize(e.getValue(), p, oldRoot, now);
                if (c != null) out.put(k, c);
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof Integer || v instanceof Long) return ((Number) v).longValue();
        if (v instanceof Float || v instanceof Double) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        return v;
    }

    private static Object resolveServerValue(Object sv, Object current, long now) {
        if ("timestamp".equals(sv)) return now;
        Object n = sv instanceof Map ? castMap(sv).get("increment") : null;
        if (!(n instanceof Number)) throw new DatabaseException("Invalid server value: " + sv);
        if (!(current instanceof Number)) return normalize(n, Collections.emptyList(), null, now);
        if (current instanceof Long && n instanceof Long) {
            long a = (Long) current, b = (Long) n, s = a + b;
            if (((a ^ s) & (b ^ s)) >= 0) return s; // no overflow
        }
        double sum = ((Number) current).doubleValue() + ((Number) n).doubleValue();
        return normalize(sum, Collections.emptyList(), null, now);
    }

    // ---------------------------------------------------------------- engine

    synchronized Object read(List<String> path) { return getAt(root, path); }

    /** Applies all (path, serialised value) pairs as one atomic write, then notifies listeners. */
    synchronized void write(List<List<String>> paths, List<Object> values) {
        long now = System.currentTimeMillis();
        Object next = root;
        for (int i = 0; i < paths.size(); i++) {
            next = setAt(next, paths.get(i), 0, normalize(values.get(i), paths.get(i), root, now));
        }
        root = next;
        // Read rules are not checked again at this point, so a listener added while access was
        // allowed keeps receiving data after access ends; the real server would revoke it through
        // onCancelled.
        for (Registration r : registrations) {
            Object value = r.query.evaluate(root);
            if (!Objects.equals(value, r.last)) {
                r.last = value;
                deliver(r, value);
            }
        }
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        DatabaseError denied = checkRead(query.path);
        if (denied != null) {
            postToMain(() -> listener.onCancelled(denied));
            return;
        }
        Registration r = new Registration(query, listener);
        r.last = query.evaluate(root);
        if (!once) registrations.add(r);
        deliver(r, r.last);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            // Matching here uses the path alone, so the listener is dropped from every query on
            // that path; the real library removes it only from the query it was called on.
            if (r.listener == listener && r.query.path.equals(query.path)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    private static void deliver(Registration r, Object value) {
        DataSnapshot snapshot = r.query.snapshot(value);
        postToMain(() -> {
            if (r.active) r.listener.onDataChange(snapshot);
        });
    }

    static void postToMain(Runnable task) { new Handler(Looper.getMainLooper()).post(task); }

    /**
     * Read rules: signals_vip and gold_analyses/details (with what is below them, and the nodes
     * above them, which hold them) are readable only by a signed-in user whose users/{uid} node
     * shows an active plan as UserData.isVipActive defines it: planType PRO or ULTIMATE, role VIP,
     * ADMIN or MODERATOR, or vipUntil later than now.
     */
    synchronized DatabaseError checkRead(List<String> path) {
        // The rules here are hard-coded and apply only to reads, and no write in this class is
        // checked against them; the real server applies the project's own rules to both reads and
        // writes.
        if (!overlaps(path, Collections.singletonList("signals_vip"))
                && !overlaps(path, Arrays.asList("gold_analyses", "details"))) return null;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Object node = user == null ? null : getAt(root, Arrays.asList("users", user.getUid()));
        Map<String, Object> u = node instanceof Map ? castMap(node) : Collections.emptyMap();
        Object planType = u.containsKey("planType") ? u.get("planType") : "BASIC";
        Object role = u.containsKey("role") ? u.get("role") : "USER";
        Object vipUntil = u.get("vipUntil");
        boolean vip = user != null && (Arrays.asList("PRO", "ULTIMATE").contains(planType)
                || Arrays.asList("VIP", "ADMIN", "MODERATOR").contains(role)
                || vipUntil instanceof Number && ((Number) vipUntil).doubleValue() > System.currentTimeMillis());
        return vip ? null : DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED);
    }

    private static boolean overlaps(List<String> path, List<String> guarded) {
        int n = Math.min(path.size(), guarded.size());
        return path.subList(0, n).equals(guarded.subList(0, n));
    }

    // ---------------------------------------------------------------- push ids

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** 8 characters of time, then 12 random ones, incremented for ids made in the same millisecond. */
    synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandChars[i] = (int) (Math.random() * 64);
        } else {
            int i = 11;
            for (; i >= 0 && lastRandChars[i] == 63; i--) lastRandChars[i] = 0;
            if (i >= 0) lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandChars[i]);
        return new String(id);
    }
}

// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served): an in-memory tree. Maps app objects to stored values and back as the real library does:
// properties from public getters (getX / isX -> "x") and public fields, or @PropertyName on a
// getter, setter or field; read through setters or (even private) fields of those properties;
// a no-argument constructor; numbers widened/narrowed; Lists, Map<String, V>, nested objects.
package com.google.firebase.database;

import android.util.Log;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CustomClassMapper {
    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private static DatabaseException fail(String message) { return new DatabaseException(message); }

    // ---------------------------------------------------------------- object -> value

    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Integer || o instanceof Long || o instanceof Double || o instanceof Float) return o;
        if (o instanceof Number) {
            throw fail("Numbers of type " + o.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        }
        if (o instanceof Character) throw fail("Characters are not supported, please use Strings");
        if (o instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) throw fail("Maps with non-string keys are not supported");
                out.put((String) e.getKey(), serialize(e.getValue()));
            }
            return out;
        }
        if (o instanceof Collection && !(o instanceof List)) {
            throw fail("Serializing Collections is not supported, please use Lists instead");
        }
        if (o instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) o) out.add(serialize(e));
            return out;
        }
        if (o.getClass().isArray()) throw fail("Serializing Arrays is not supported, please use Lists instead");
        // Enums fall through to bean mapping here; the real library writes an enum as its
        // constant's name and reads it back from that name.
        return bean(o.getClass()).serialize(o);
    }

    // ---------------------------------------------------------------- value -> object

    @SuppressWarnings("unchecked")
    static <T> T convert(Object o, Class<T> type) { return (T) deserialize(o, type); }

    private static Type bound(Type t) {
        if (t instanceof WildcardType) return ((WildcardType) t).getUpperBounds()[0];
        return t instanceof TypeVariable ? Object.class : t;
    }

    private static Object deserialize(Object o, Type type) {
        type = bound(type);
        if (o == null) return null;
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (List.class.isAssignableFrom(raw)) {
                if (!(o instanceof List)) throw fail("Expected a List while deserializing, but got a " + o.getClass());
                List<Object> out = new ArrayList<>();
                for (Object e : (List<?>) o) out.add(deserialize(e, args[0]));
                return out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (bound(args[0]) != String.class && bound(args[0]) != Object.class) {
                    throw fail("Only Maps with string keys are supported, but found Map with key type " + args[0]);
                }
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : expectMap(o).entrySet()) {
                    out.put(e.getKey(), deserialize(e.getValue(), args[1]));
                }
                return out;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                throw fail("Collections are not supported, please use Lists instead");
            }
            type = raw;
        }
        if (!(type instanceof Class)) throw fail("Generic Arrays are not supported, please use Lists instead");
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return o;
        if (c.isArray()) throw fail("Converting to Arrays is not supported, please use Lists instead");
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (o instanceof String && c == String.class || o instanceof Boolean && c != String.class) return o;
            String target = c == String.class ? "String" : "boolean";
            throw fail("Failed to convert value of type " + o.getClass().getName() + " to " + target);
        }
        if (c == Integer.class || c == int.class) {
            double d = number(o, "int");
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw fail("Numeric value out of 32-bit integer range: " + d
                        + ". Did you mean to use a long or double instead of an int?");
            }
            return ((Number) o).intValue();
        }
        if (c == Long.class || c == long.class) {
            double d = number(o, "long");
            if (d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                throw fail("Numeric value out of 64-bit long range: " + d
                        + ". Did you mean to use a double instead of a long?");
            }
            return ((Number) o).longValue();
        }
        if (c == Double.class || c == double.class) return number(o, "double");
        if (c == Float.class || c == float.class) return (float) number(o, "float");
        if (c.isPrimitive() || c == Short.class || c == Byte.class || c == Character.class) {
            throw fail("Deserializing values to " + c.getSimpleName() + " is not supported");
        }
        if (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) {
            throw fail("Class " + c.getName()
                    + " has generic type parameters, please use GenericTypeIndicator instead");
        }
        return bean(c).deserialize(expectMap(o));
    }

    private static double number(Object o, String target) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        throw fail("Failed to convert a value of type " + o.getClass().getName() + " to " + target);
    }

    private static Map<String, Object> expectMap(Object o) {
        if (o instanceof Map) return FirebaseDatabase.castMap(o);
        throw fail("Expected a Map while deserializing, but got a " + o.getClass());
    }

    // ---------------------------------------------------------------- beans

    private static Bean bean(Class<?> c) { return BEANS.computeIfAbsent(c, Bean::new); }

    /** @PropertyName, else the field's name, else the method's name without get/set/is, lower-cased up front. */
    private static String propertyName(AccessibleObject member) {
        PropertyName p = member.getAnnotation(PropertyName.class);
        String name = ((Member) member).getName();
        if (p != null || member instanceof Field) return p != null ? p.value() : name;
        char[] chars = name.substring(name.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static boolean isGetter(Method m) {
        String n = m.getName();
        return (n.startsWith("get") && n.length() > 3 || n.startsWith("is") && n.length() > 2)
                && m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())
                && m.getReturnType() != void.class && m.getParameterTypes().length == 0 && !m.isBridge();
    }

    private static boolean isSetter(Method m) {
        return m.getName().startsWith("set") && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()
                && m.getReturnType() == void.class && m.getParameterTypes().length == 1;
    }

    private static final class Bean {
        final Class<?> type;
        final Constructor<?> constructor;
        final Map<String, String> properties = new HashMap<>(); // lower case -> name
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> type) {
            this.type = type;
            Constructor<?> ctor = null;
            try {
                ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
                // reported when an instance is needed
            }
            constructor = ctor;
            for (Method m : type.getMethods()) {
                // No @Exclude check is made here, so excluded getters and fields are still mapped;
                // the real library skips members marked @Exclude.
                if (isGetter(m)) getters.putIfAbsent(addProperty(m), m);
            }
            for (Field f : type.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) addProperty(f);
            }
            if (properties.isEmpty()) throw fail("No properties to serialize found on class " + type.getName());
            for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Method m : k.getDeclaredMethods()) {
                    String name = isSetter(m) ? propertyName(m) : null;
                    if (name != null && name.equals(properties.get(name.toLowerCase(Locale.US)))) {
                        m.setAccessible(true);
                        setters.putIfAbsent(name, m);
                    }
                }
                for (Field f : k.getDeclaredFields()) {
                    String name = propertyName(f);
                    if (!Modifier.isStatic(f.getModifiers()) && properties.containsKey(name.toLowerCase(Locale.US))) {
                        f.setAccessible(true);
                        fields.putIfAbsent(name, f);
                    }
                }
            }
        }

        private String addProperty(AccessibleObject member) {
            String name = propertyName(member);
            // A second member whose name differs only in case silently replaces this entry here;
            // the real library throws a DatabaseException for such a conflict.
            properties.put(name.toLowerCase(Locale.US), name);
            return name;
        }

        Map<String, Object> serialize(Object o) {
            Map<String, Object> out = new HashMap<>();
            try {
                for (String name : properties.values()) {
                    Method getter = getters.get(name);
                    Object value = getter != null ? getter.invoke(o) : fields.get(name).get(o);
                    out.put(name, CustomClassMapper.serialize(value));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to serialize " + type.getName(), e);
            }
            return out;
        }

        Object deserialize(Map<String, Object> values) {
            if (constructor == null) {
                throw fail("Class " + type.getName() + " does not define a no-argument constructor. "
                        + "If you are using ProGuard, make sure these constructors are not stripped.");
            }
            try {
                Object instance = constructor.newInstance();
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    Method setter = setters.get(e.getKey());
                    Field field = fields.get(e.getKey());
                    if (setter != null) {
                        Type t = setter.getGenericParameterTypes()[0];
                        setter.invoke(instance, CustomClassMapper.deserialize(e.getValue(), t));
                    } else if (field != null) {
                        field.set(instance, CustomClassMapper.deserialize(e.getValue(), field.getGenericType()));
                    } else if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                        Log.w("ClassMapper", "No setter/field for " + e.getKey() + " found on class " + type.getName());
                    }
                }
                return instance;
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                throw new DatabaseException(String.valueOf(e.getCause()), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to deserialize " + type.getName(), e);
            }
        }
    }
}

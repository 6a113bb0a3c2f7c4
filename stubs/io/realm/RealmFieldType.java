// Stand-in for Realm Java's io.realm.RealmFieldType: the stored column types, each with its default and the
// boxed form its values are kept in.
package io.realm;

public enum RealmFieldType {
    INTEGER(0L), BOOLEAN(false), STRING(""), FLOAT(0f), DOUBLE(0d);

    final Object zero;

    RealmFieldType(Object zero) { this.zero = zero; }

    static RealmFieldType of(Class<?> c) {
        if (c == int.class || c == Integer.class || c == long.class || c == Long.class) return INTEGER;
        if (c == boolean.class || c == Boolean.class) return BOOLEAN;
        if (c == String.class) return STRING;
        if (c == float.class || c == Float.class) return FLOAT;
        if (c == double.class || c == Double.class) return DOUBLE;
        throw new IllegalArgumentException("Realm doesn't support this field type: " + c);
    }

    Object norm(Object v) {
        if (v == null) return null;
        switch (this) {
            case INTEGER: return ((Number) v).longValue();
            case FLOAT: return ((Number) v).floatValue();
            case DOUBLE: return ((Number) v).doubleValue();
            case BOOLEAN: return (Boolean) v;
            default: return (String) v;
        }
    }
}

// Stand-in for Realm Java's io.realm.RealmQuery: filters (equalTo, in, between) over a class's stored objects,
// then sort and distinct in the order they were called.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class RealmQuery<E> {
    private final Supplier<List<E>> source;
    private final BiFunction<E, String, Object> value;
    private final Consumer<String> checkField;
    private final List<Predicate<E>> filters = new ArrayList<>();
    private final List<UnaryOperator<List<E>>> order = new ArrayList<>();

    RealmQuery(Supplier<List<E>> source, BiFunction<E, String, Object> value, Consumer<String> checkField) {
        this.source = source;
        this.value = value;
        this.checkField = checkField;
    }

    public RealmQuery<E> equalTo(String field, String v) { return filter(field, x -> cmp(x, v) == 0); }

    public RealmQuery<E> equalTo(String field, Integer v) { return filter(field, x -> cmp(x, v) == 0); }

    public RealmQuery<E> equalTo(String field, Boolean v) { return filter(field, x -> cmp(x, v) == 0); }

    public RealmQuery<E> in(String field, Integer[] values) {
        return filter(field, x -> {
            for (Integer v : values) if (cmp(x, v) == 0) return true;
            return false;
        });
    }

    public RealmQuery<E> between(String field, long from, long to) {
        return filter(field, x -> cmp(x, from) >= 0 && cmp(x, to) <= 0);
    }

    public RealmQuery<E> sort(String field) { return sort(field, Sort.ASCENDING); }

    public RealmQuery<E> sort(String field, Sort sort) {
        checkField.accept(field);
        Comparator<E> c = (a, b) -> cmp(value.apply(a, field), value.apply(b, field));
        order.add(l -> {
            l.sort(sort == Sort.ASCENDING ? c : c.reversed());
            return l;
        });
        return this;
    }

    public RealmQuery<E> distinct(String field) {
        checkField.accept(field);
        order.add(l -> {
            List<E> out = new ArrayList<>();
            List<Object> seen = new ArrayList<>();
            for (E e : l) {
                Object v = value.apply(e, field);
                if (seen.stream().noneMatch(s -> cmp(s, v) == 0)) {
                    seen.add(v);
                    out.add(e);
                }
            }
            return out;
        });
        return this;
    }

    /**
     * The results are a list fixed at this call, unlike Realm, whose RealmResults are
     * auto-updating and follow later committed changes.
     */
    public RealmResults<E> findAll() {
        List<E> l = source.get();
        l.removeIf(e -> !filters.stream().allMatch(f -> f.test(e)));
        for (UnaryOperator<List<E>> o : order) l = o.apply(l);
        return new RealmResults<>(l);
    }

    public E findFirst() {
        List<E> l = findAll();
        return l.isEmpty() ? null : l.get(0);
    }

    public long count() { return findAll().size(); }

    private RealmQuery<E> filter(String field, Predicate<Object> test) {
        checkField.accept(field);
        filters.add(e -> test.test(value.apply(e, field)));
        return this;
    }

    @SuppressWarnings("unchecked")
    static int cmp(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            boolean real = a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double;
            return real ? Double.compare(x.doubleValue(), y.doubleValue()) : Long.compare(x.longValue(), y.longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}

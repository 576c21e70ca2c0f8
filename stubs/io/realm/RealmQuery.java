// Replacement for Realm's io.realm.RealmQuery (the native Realm runtime can't load on a desktop
// JVM). Conditions name model fields, read by reflection; and() is implied and or() starts a new
// group of conditions, so AND binds tighter than OR, as in Realm.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final Realm realm;
    private final Supplier<List<E>> source;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Supplier<List<E>> source) {
        this.realm = realm;
        this.source = source;
        groups.add(new ArrayList<>());
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        groups.get(groups.size() - 1).add(object -> test.test(RealmStore.read(object, fieldName)));
        return this;
    }

    private RealmQuery<E> same(String fieldName, Object value) {
        return add(fieldName, field -> field == null || value == null ? field == value : compare(field, value) == 0);
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        @SuppressWarnings("unchecked") Comparable<Object> comparable = (Comparable<Object>) a;
        return comparable.compareTo(b);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return same(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        if (casing == Case.SENSITIVE || value == null) return same(fieldName, value);
        return add(fieldName, field -> value.equalsIgnoreCase((String) field));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return same(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return same(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return same(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return same(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, field -> !(field == null || value == null ? field == value : field.equals(value)));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, field -> !(field == null || value == null ? field == value : compare(field, value) == 0));
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return add(fieldName, field -> field != null && compare(field, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, field -> field != null && compare(field, value) >= 0);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, field -> field == null);
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    /** Nulls come first in ascending order, as in Realm. */
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            Comparator<Object> byField = Comparator.comparing(object -> RealmStore.read(object, fieldName),
                    Comparator.nullsFirst(RealmQuery::compare));
            if (sortOrders[i] == Sort.DESCENDING) byField = byField.reversed();
            order = order == null ? byField : order.thenComparing(byField);
        }
        return this;
    }

    private List<E> matches() {
        List<E> found = new ArrayList<>();
        for (E object : source.get()) {
            for (List<Predicate<Object>> group : groups) {
                if (group.stream().allMatch(test -> test.test(object))) {
                    found.add(object);
                    break;
                }
            }
        }
        if (order != null) found.sort(order);
        return found;
    }

    public long count() {
        return matches().size();
    }

    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The results are the matches found at this call and stay fixed, unlike Realm's results, which
     * update themselves after later commits on a looper thread.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, matches());
    }

    public Date minimumDate(String fieldName) {
        Date minimum = null;
        for (E object : matches()) {
            Date date = (Date) RealmStore.read(object, fieldName);
            if (date != null && (minimum == null || date.before(minimum))) minimum = date;
        }
        return minimum;
    }

    /** The largest value of a number field, a Long or a Double as in Realm; null when none. */
    public Number max(String fieldName) {
        Number maximum = null;
        for (E object : matches()) {
            Number value = (Number) RealmStore.read(object, fieldName);
            if (value != null && (maximum == null || compare(value, maximum) > 0)) maximum = value;
        }
        if (maximum == null) return null;
        return maximum instanceof Double || maximum instanceof Float ? (Number) maximum.doubleValue() : (Number) maximum.longValue();
    }
}

package androidx.core.util;

import java.util.Objects;

public interface Predicate<T> {
    static <T> Predicate<T> isEqual(Object targetRef) {
        // A null target matches only null, since calling equals on a null reference would throw.
        if (targetRef == null) {
            return Objects::isNull;
        }
        return obj -> targetRef.equals(obj);
    }

    static <T> Predicate<T> not(Predicate<? super T> target) {
        Objects.requireNonNull(target);
        return (Predicate<T>) target.negate();
    }

    default Predicate<T> and(Predicate<? super T> other) {
        Objects.requireNonNull(other);
        // Short-circuits, so other is never tested once this predicate returns false.
        return obj -> test(obj) && other.test(obj);
    }

    default Predicate<T> negate() {
        return obj -> !test(obj);
    }

    default Predicate<T> or(Predicate<? super T> other) {
        Objects.requireNonNull(other);
        return obj -> test(obj) || other.test(obj);
    }

    boolean test(T t);
}

/*
 * Small functional helpers: interfaces for functions of zero, one or two arguments and for a void
 * consumer, a two-value tuple, and map helpers that apply a function to each item and collect the
 * results in input order.
 */
package com.garretor.segurapp.guard.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class F {

    public interface Function0<R> {
        R apply();
    }

    public interface Function1<R, S> {
        R apply(S receiver);
    }

    public interface Function<S> {
        void apply(S receiver);
    }

    /**
     * Immutable pair; both fields are final and set only by the constructor.
     */
    public static class Tuple<K, V> {
        public final K _1;
        public final V _2;

        public Tuple(K key, V value) {
            this._1 = key;
            this._2 = value;
        }
    }

    public interface Function2<R, S, T> {
        R apply(S a, T b);
    }

    /**
     * Concatenates the lists the function returns, in order; for example, [1, 2] with x -> [x, x]
     * gives [1, 1, 2, 2]. The input size is only a starting capacity.
     */
    public static <R, S> List<R> flatMap(Collection<S> items, Function1<List<R>, S> fun) {
        final List<R> retList = new ArrayList<>(items.size());
        for (S item : items) {
            final List<R> innerList = fun.apply(item);
            retList.addAll(innerList);
        }
        return retList;
    }

    public static <R, S> R map(S item, Function1<R, S> fun) {
        return fun.apply(item);
    }

    /**
     * Result list has one element per input item, in iteration order.
     */
    public static <R, S> List<R> mapAll(Collection<S> items, Function1<R, S> fun) {
        final List<R> retList = new ArrayList<>(items.size());
        for (S item : items) {
            R element = fun.apply(item);
            retList.add(element);
        }
        return retList;
    }
}

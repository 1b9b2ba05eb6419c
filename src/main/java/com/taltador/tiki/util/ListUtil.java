/*
 * Wraps one item in an ArrayList, unlike Collections.singletonList, so callers can add or remove
 * items.
 */
package com.taltador.tiki.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {
    public static <T> List<T> modifiableSingletonList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}

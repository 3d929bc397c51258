/*
 * Null-tolerant helpers for collections, maps and arrays: emptiness tests that treat null as
 * empty, a typed copy of a collection, an order-free comparison of lists and log-friendly text
 * forms. Every method is static and keeps no state, and the lists method builds on isEmpty.
 */
package com.bralador.asq.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Static utility methods related to collections, maps and arrays. Cannot be
 * instantiated, but used accross the application to test and convert
 * collections.
 *
 */
public class CollectionUtils {

  /**
   * Printed instead of a bracketed form when the list or map itself is null.
   */
  private static final String NULL_VALUE = "null";
  private static final String SEPARATOR = ", ";

  /**
   * Throwing here also defeats instantiation through reflection, which the private constructor
   * alone does not stop.
   */
  private CollectionUtils() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * Indicate if a collection is null or has no element.
   *
   * @param collection the collection to test
   * @return boolean, null or empty
   */
  public static boolean isEmpty(final Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  /**
   * Indicate if a map is null or has no entry.
   *
   * @param map the map to test
   * @return boolean, null or empty
   */
  public static boolean isEmpty(final Map<?, ?> map) {
    return map == null || map.isEmpty();
  }

  /**
   * Indicate if an array is null or has no element.
   *
   * @param array the array to test
   * @return boolean, null or empty
   */
  public static boolean isEmpty(final Object[] array) {
    return array == null || array.length == 0;
  }

  /**
   * Copies the elements of a collection into a new list of the given element
   * type; each element is cast to that type, in the iteration order of the
   * source. A null source gives an empty list.
   *
   * @param source the collection to convert
   * @param clazz the element type of the result
   * @param <T> the element type of the result
   * @return List of the cast elements
   * @throws ClassCastException if an element is not of the given type
   */
  public static <T> List<T> castCollection(final Collection<?> source, final Class<T> clazz) {
    // A new list is always returned, never the source, so the caller may change it freely.
    List<T> result = new ArrayList<>();
    if (source != null) {
      for (Object element : source) {
        // Class.cast passes null elements through as null and throws ClassCastException at the
        // first element of another type.
        result.add(clazz.cast(element));
      }
    }
    return result;
  }

  /**
   * Indicate if two lists hold the same elements, regardless of their order.
   * A null list equals an empty one.
   *
   * @param list1 the first list
   * @param list2 the second list
   * @return boolean, same elements
   */
  public static boolean areListsEqual(final List<?> list1, final List<?> list2) {
    // Null and empty count as the same: if either list is empty, the result is true only when both
    // are.
    if (isEmpty(list1) || isEmpty(list2)) {
      return isEmpty(list1) && isEmpty(list2);
    }
    // The size is checked first, then containment both ways; for example [1, 2] against [2, 1]
    // gives true and [1, 2] against [1, 3] gives false, with elements compared by equals.
    return list1.size() == list2.size() && list1.containsAll(list2) && list2.containsAll(list1);
  }

  /**
   * Readable form of a list for logs, e.g. {@code [1, 2, 3]}.
   *
   * @param list the list to print
   * @return String representation
   */
  public static String listPrettyPrint(final List<?> list) {
    // A null list gives the bare text null, while an empty list gives [].
    if (list == null) {
      return NULL_VALUE;
    }
    // String.valueOf turns null elements into null, so [1, null] prints as [1, null].
    return list.stream()
        .map(String::valueOf)
        .collect(Collectors.joining(SEPARATOR, "[", "]"));
  }

  /**
   * Readable form of a map for logs, e.g. {@code {1: 0.5, 2: 1.25}}.
   *
   * @param map the map to print
   * @return String representation
   */
  public static String mapPrettyPrint(final Map<?, ?> map) {
    // A null map gives the bare text null; entries follow the map's own iteration order.
    if (map == null) {
      return NULL_VALUE;
    }
    return map.entrySet().stream()
        .map(entry -> entry.getKey() + ": " + entry.getValue())
        .collect(Collectors.joining(SEPARATOR, "{", "}"));
  }

}

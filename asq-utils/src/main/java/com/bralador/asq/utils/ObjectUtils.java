package com.bralador.asq.utils;

import java.util.Objects;

/**
 * Static utility methods related to objects use. Cannot be instantiated, but
 * used accross the application to handle objects tests (equivalency, etc ...).
 *
 */
public class ObjectUtils {

  private ObjectUtils() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * Indicate if all objects provided as parameter, are null.
   *
   * @param objects varargs objects to tests
   * @return boolean, all objects are null
   */
  public static boolean allAreNull(final Object... objects) {
    // With no arguments the loop never runs and the result stays true.
    boolean result = true; // NOSONAR explicit value

    for (Object object : objects) {
      // Stops at the first non-null argument, leaving false.
      result = object == null;

      if (!result) {
        break;
      }

    }

    return result;
  }

  /**
   * Indicate if at least one object provided as parameter, is null.
   *
   * @param objects varargs objects to tests
   * @return boolean, at least one object is null
   */
  public static boolean atLeastOneIsNull(final Object... objects) {
    // An empty argument list also counts as true, as it does in allAreNull.
    if (objects.length == 0) {
      return true;
    }

    for (Object object : objects) {
      if (object == null) {
        return true;
      }
    }

    return false;
  }

  /**
   * Indicate if first object is equal to second one or if both are NULL (works
   * for any object type). Result equivalent to
   * {@code Objects.equals(object1, object2)}.
   *
   * @param o1 the first object
   * @param o2 the second object
   * @return boolean : are equal
   */
  public static boolean isEqual(final Object o1, final Object o2) {
    return Objects.equals(o1, o2);
  }

  /**
   * Indicate if a particular value is contained in a Varargs object list.
   *
   * @param value (to find)
   * @param objectList (Varargs)
   * @return boolean (is found)
   */
  public static boolean isValueIn(final Object value, final Object... objectList) {
    boolean result = false;

    for (Object object : objectList) {
      // Calls equals on each list element, so list elements must be non-null; a null element
      // throws NullPointerException.
      if (object.equals(value)) {
        result = true;
        break;
      }
    }

    return result;
  }

}

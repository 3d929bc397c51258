package com.bralador.asq.client.ui.component;

/**
 * Format an object to a string.
 *
 */
@FunctionalInterface
public interface StringFormatter<T>
{

    /**
     * Returns the display text for one value; usable as a lambda.
     */
    String format(T value);
}

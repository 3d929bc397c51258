/*
 * Callback that takes one value of type T and returns nothing.
 */
package com.bralador.asq.client.model;

@FunctionalInterface
public interface InvocableMethod<T> {
    void invoke(T t);
}

/*
 * Single-method contract for releasing held content; a lambda can implement it.
 */
package com.bralador.asq.client.ui;

@FunctionalInterface
public interface DisposableContainer
{
    void dispose();
}

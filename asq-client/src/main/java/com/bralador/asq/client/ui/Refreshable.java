/*
 * Functional contract for anything that reloads its state on request.
 */
package com.bralador.asq.client.ui;

@FunctionalInterface
public interface Refreshable
{
    void refresh();
}

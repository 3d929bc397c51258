/*
 * Contract for components that expand and collapse on request.
 */
package com.bralador.asq.client.ui;

public interface Expandable
{
    void expand();
    
    void collapse();
}

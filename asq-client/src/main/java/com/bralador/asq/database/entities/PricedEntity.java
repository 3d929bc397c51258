package com.bralador.asq.database.entities;

/**
 * Contract for entities whose Price can be read and replaced through accessors.
 */
public interface PricedEntity {

    Price getPrice();

    void setPrice(Price price);
}

/*
 * Serializable REST data holder pairing a metadata category name with a time stamp; Lombok
 * supplies accessors and both constructors, taking name before ts.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Publication time stamp of one metadata category (USER_INTERFACE, BUSINESS_DATA,
 * PRICE_LIST, DEALER_PRICE_LIST, BINARY_DATA, CUSTOM_NOTIFICATIONS).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "name")
public class PublishRestModel implements Serializable {

    /**
     * Equality uses name only, so a set keeps one entry per category whatever its ts is.
     */
    private static final long serialVersionUID = -2551661904778714472L;

    protected String name;
    protected Date ts;
}

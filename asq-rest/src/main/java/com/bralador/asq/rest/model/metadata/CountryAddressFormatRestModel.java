package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The Class CountryAddressFormatRestModel. This is a DTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = { "countryId", "addressFormatId" })
public class CountryAddressFormatRestModel implements Serializable {

    // Equality and hash use the countryId and addressFormatId pair together, since there is no
    // single id.
    private static final long serialVersionUID = 4149309251497793715L;

    /** the country id. */
    protected Integer countryId;

    /** the addressFormatId. */
    protected Integer addressFormatId;
}

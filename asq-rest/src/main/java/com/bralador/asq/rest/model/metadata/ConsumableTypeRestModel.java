package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The Class ConsumableTypeRestModel. This is a DTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = { "id" })
public class ConsumableTypeRestModel implements Serializable {

    // Fixed serialVersionUID keeps serialized instances readable. Equality and hash use only id,
    // so a null id matches every other null id. The nested entity type is kept out of JSON and
    // toString, so only its id travels.
    private static final long serialVersionUID = -4546318706005650876L;

    /** The consumable type id. */
    protected Integer id;

    /** The language id. to be filled if you want only one language */
    @JsonIgnore
    protected Integer languageId;

    /** The translation key id. */
    protected Integer translationKeyId;

    /** The translation. To be filled if you want only one translation */
    @JsonIgnore
    protected String translation;

    /** The consumableEntityType id. */
    protected Integer consumableEntityTypeId;

    /** The consumableEntityType object. */
    @JsonIgnore
    @ToString.Exclude
    protected ConsumableEntityTypeRestModel consumableEntityType;

}

/*
 * Describes a consumable entity type with a name and a translation key; equals and hashCode use
 * only id, and Jackson leaves out languageId and translation.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ConsumableEntityTypeRestModel implements Serializable {

    private static final long serialVersionUID = -9087048860953236264L;

    /**
     * Two instances with the same id are equal even if names or translations differ, and two with
     * null ids are equal as well.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected String typeName;

    @JsonIgnore
    protected Integer languageId;

    protected Integer translationKeyId;

    @JsonIgnore
    protected String translation;

}

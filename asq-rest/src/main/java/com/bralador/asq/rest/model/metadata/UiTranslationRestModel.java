/*
 * Holds one translation entry as a Lombok-generated serializable bean with equality keyed on id
 * alone.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = { "id" })
public class UiTranslationRestModel implements Serializable {

    private static final long serialVersionUID = -639112974385723471L;

    // Instances sharing an id are equal even when key or value text differs; two with null ids are
    // also equal.
    protected Integer         id;

    protected Integer         languageId;

    protected String          translationKey;

    protected String          translationValue;

    protected String          defaultValue;

}

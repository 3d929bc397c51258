/*
 * Carries a model-to-type link as a Lombok-generated bean whose equals and hashCode use only
 * modelId and typeId, so two links to the same pair count as duplicates whatever their order or
 * names.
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
@EqualsAndHashCode(of = { "modelId", "typeId" })
public class Type2ModelRestModel implements Serializable {

    private static final long serialVersionUID = -839905019071423494L;

    protected Integer modelId;

    // Jackson skips this field and typeName both when writing and reading JSON.
    @JsonIgnore
    protected String  modelName;

    protected Integer typeId;

    @JsonIgnore
    protected String  typeName;

    protected Integer modelOrder;

}

/*
 * Holds one support-contract-type translation row as a Lombok-generated serializable bean, with
 * equals and hashCode based only on id.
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
public class VmsSupportContractTypeRestModel implements Serializable {

    private static final long serialVersionUID = 5701900842289430786L;

    protected Integer         id;

    protected Integer         languageId;

    protected Integer         translationKeyId;

    protected String          translation;

    // A Boolean wrapper, so it may be null besides true and false.
    protected Boolean         defaultContractType;

}

/*
 * Bundles a Token, visit, data, quotation, group and sub-system identifiers, one component and one
 * service task into a single serializable parameter object, with Lombok generating accessors,
 * builder and both constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.mobile.MobileComponentRestModel;
import com.bralador.asq.rest.model.mobile.MobileServiceTaskRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpdateServiceTask implements Serializable {
    private static final long serialVersionUID = 1299563505410995570L;

    private Token token;
    /**
     * The identifiers are boxed Integers, so an unset id stays null and is not confused with zero.
     */
    private Integer visitId;
    private Integer dataId;
    private Integer quotationId;
    private String quotationInstallationId;
    private String visitInstallationId;
    private Integer groupId;
    private Integer subSystemId;
    private MobileComponentRestModel component;
    private MobileServiceTaskRestModel serviceTask;
}

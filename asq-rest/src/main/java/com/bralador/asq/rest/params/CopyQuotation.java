/*
 * Serializable parameter object pairing a Token with a quotation id and a copy count; Lombok
 * supplies accessors, equals, hashCode, a builder and both constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class CopyQuotation implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 166194010022035290L;

    private Token token;

    private Integer quotationId;

    private Integer copies;
}

/*
 * Serializable parameter object holding a Token and one consumable id; Lombok generates accessors,
 * equals, hashCode, toString, a builder and constructors.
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
public class GetConsumable implements Serializable {

    private static final long serialVersionUID = 6560916872046075841L;

    private Token token;

    private Integer consumableId;
}

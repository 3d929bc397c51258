/*
 * Link from a parent part to a child part with a quantity; equality compares only the two ids, so
 * links that differ only in quantity are equal.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(exclude = "quantity")
@NoArgsConstructor
public class PartPart implements Serializable {

    private static final long serialVersionUID = -3861363669724888039L;
    private Long parentPartId;
    private Long childPartId;
    private int quantity;
}

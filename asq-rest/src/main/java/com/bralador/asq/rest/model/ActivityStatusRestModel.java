/*
 * Identity-only model: equals and hashCode use just the id, so instances with the same id are
 * equal, and two null ids also compare equal.
 */
package com.bralador.asq.rest.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Activity status of metadata rows; status id 1 means active.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ActivityStatusRestModel implements Serializable {

    private static final long serialVersionUID = -7599701803658429924L;

    @EqualsAndHashCode.Include
    protected Integer id;
}

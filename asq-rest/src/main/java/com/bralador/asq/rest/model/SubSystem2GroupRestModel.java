/*
 * Pairs a subsystem with a group, carrying both names and the group's order; equality and hash use
 * the subSystemId and groupId together.
 */
package com.bralador.asq.rest.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SubSystem2GroupRestModel implements Serializable
{
    private static final long serialVersionUID = 6538197003608268851L;
    
    @EqualsAndHashCode.Include
    protected Integer subSystemId;
    /**
     * Names and order are left out of equality, so two objects for the same pairing compare equal
     * even when those fields differ.
     */
    protected String subSystemName;
    @EqualsAndHashCode.Include
    protected Integer groupId;
    protected String groupName;
    protected Integer groupOrder;
}

/*
 * Holds one queued event row as a Lombok bean compared by id only: its type, a user, up to two
 * entity ids and a processed flag.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(of = { "id" })
public class LocalEventQueueRestModel implements Serializable {
    
    private static final long serialVersionUID = 7253597639911393407L;
    
    protected Integer id;
    protected Integer eventType;
    protected Integer userId;
    protected Integer entity1Id;
    // Primitive, so a no-args instance starts unprocessed rather than null.
    protected boolean processed;
    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;
    protected Integer entity2Id;

}

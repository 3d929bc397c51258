/*
 * Serializable REST data holder for a backup: its own id, the id of the customer it belongs to and
 * its creation Date, with Lombok accessors and constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A stored backup of a customer, identified by id and shown by its creation time.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class BackupRestModel implements Serializable {

    private static final long serialVersionUID = 3679432403274071793L;

    /**
     * Only id decides equals and hashCode, so backups of different customers differ only by their
     * id.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer customerId;
    protected Date created;
}

/*
 * Serializable Lombok data holder linking a customer and its installation to a user and team, with
 * a migrated flag and the new user's id and name.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CustomerMigrationRestModel implements Serializable {

    private static final long serialVersionUID = -1891767459553125709L;

    private Integer customerId;

    private String customerName;

    private String installationId;

    private Integer userId;

    private Integer teamId;

    private boolean migrated;

    private Integer newUserId;

    private String newUserName;

}

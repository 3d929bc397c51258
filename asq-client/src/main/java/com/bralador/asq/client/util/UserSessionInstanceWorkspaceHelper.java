/*
 * Chooses between the session's two workspaces by customer id.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.Workspace;
import com.bralador.asq.database.entities.Customer;

import java.util.Objects;

public class UserSessionInstanceWorkspaceHelper {

    private UserSessionInstanceWorkspaceHelper() {
    }

    public static Workspace getCurrentWorkspace(Long customerId) {
        UserSession instance = UserSession.getInstance();
        // The first workspace wins when its active customer id equals the given id, and two nulls
        // also match through Objects.equals. Otherwise the second workspace is returned.
        return Objects.equals(instance.getWorkspace().getActiveCustomer().getId(), customerId) ?
                instance.getWorkspace() : instance.getWorkspace2();
    }

    public static Workspace getCurrentWorkspace(Customer customer) {
        return getCurrentWorkspace(customer.getId());
    }
}

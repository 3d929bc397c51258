/*
 * Pairs a DashboardDealer with a ResourceBundle so dealer cells can show a display name and a
 * localised details line. Both strings are rebuilt from the dealer on each call, while ordering,
 * equality and hashing go to the wrapped dealer alone.
 */
package com.bralador.asq.client.ui.controller.dashboard;

import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.utils.StringUtils;

import java.util.Objects;
import java.util.ResourceBundle;

/**
 * Wraps the {@link DashboardDealer} with internationalized details.
 */
public class DashboardDealerWrapper implements Comparable<DashboardDealerWrapper> {

    private final DashboardDealer dashboardDealer;
    private final ResourceBundle resourceBundle;

    public DashboardDealerWrapper(DashboardDealer dashboardDealer, ResourceBundle resourceBundle) {
        this.dashboardDealer = dashboardDealer;
        this.resourceBundle = resourceBundle;
    }

    public DashboardDealer getDashboardDealer() {
        return dashboardDealer;
    }

    /**
     * Gets a string representation of the combined first and last name of this dealer.
     *
     * @return a string representation of the combined first and last name of this dealer.
     */
    public final String getFullName() {
            // The first name is followed by a space only when present: first A and last B give "A
            // B", first only gives "A ", last only gives "B", and neither gives an empty string.
            StringBuilder sb = new StringBuilder(100);
            if (!StringUtils.isEmpty(dashboardDealer.getFirstName())) {
                sb.append(dashboardDealer.getFirstName()).append(' ');
            }
            if (!StringUtils.isEmpty(dashboardDealer.getLastName())) {
                sb.append(dashboardDealer.getLastName());
            }
            return sb.toString();
    }

    /**
     * Gets a string representation of this dealer's details.
     *
     * @return a string representation of this dealer's details.
     */
    public final String getDashboardDealerDetails() {
        StringBuilder sb = new StringBuilder(100);
        // The username leads and each later part adds a ", " prefix, so username u with main phone
        // p gives "u, <main phone label>: p".
        if (!StringUtils.isEmpty(dashboardDealer.getUsername())) {
            sb.append(dashboardDealer.getUsername());
        }
        if (!StringUtils.isEmpty(dashboardDealer.getMainPhone())) {
            // getString throws MissingResourceException if the bundle lacks this key.
            sb.append(", ").append(resourceBundle.getString("teamUser.mainPhone")).append(": ").append(dashboardDealer.getMainPhone());
        }
        if (!StringUtils.isEmpty(dashboardDealer.getMobilePhone())) {
            sb.append(", ").append(resourceBundle.getString("teamUser.mobilePhone")).append(": ").append(dashboardDealer.getMobilePhone());
        }
        // The country is only null-checked and is appended by its string form.
        if (dashboardDealer.getCountry() != null) {
            sb.append(", ").append(dashboardDealer.getCountry());
        }
        return sb.toString();
    }

    @Override
    public int compareTo(DashboardDealerWrapper obj) {
        return dashboardDealer.compareTo(obj.dashboardDealer);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DashboardDealerWrapper other = (DashboardDealerWrapper) obj;
        // Only the dealer is compared, so wrappers holding different bundles are still equal.
        return Objects.equals(this.dashboardDealer, other.dashboardDealer);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // With 7 as the seed this is 287 plus the dealer's hash, or 287 for a null dealer.
        hash = 41 * hash + Objects.hashCode(this.dashboardDealer);
        return hash;
    }

}

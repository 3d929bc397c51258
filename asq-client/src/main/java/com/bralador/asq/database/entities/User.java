/*
 * Holds a user account record: identity and contact fields, country and dealership links, assigned
 * countries and suppliers, and a set of role and permission flags. Lombok generates most
 * accessors. The hand-written methods combine the flags into access checks, and
 * isServiceTechnicianOnly builds on allowMyCustomers. setCountry keeps countryId in step with the
 * Country object it is given, and the custom toString keeps both password fields out of its text.
 */
package com.bralador.asq.database.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Lombok skips any method written by hand here, so setCountry and toString below replace the
 * generated versions; equals and hashCode compare only id, so two users whose id is still null
 * compare equal.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class User {

    @Getter
    @EqualsAndHashCode.Include
    private Long id;

    @Getter
    private String username;

    @Getter
    private String password;

    @Getter
    private String firstName;

    @Getter
    private String lastName;

    @Getter
    private String email;

    @Getter
    private Date lastSyncDate;

    @Getter
    private Boolean agreementAccepted;

    @Getter
    private Long countryId;

    @Getter
    private Country country;

    @Getter
    @Setter
    private Country centralCountry;

    @Getter
    private Long dealershipId;

    @Getter
    private Integer userOrigin;

    @Getter
    private Dealership dealership;

    /**
     * Starts empty rather than null, as does suppliers, so callers can add to the list the getter
     * returns without a null check.
     */
    @Getter
    private List<Country> countries = new ArrayList<>();

    @Getter
    private List<UserSupplier> suppliers = new ArrayList<>();

    @Getter
    private boolean localPrices;

    @Getter
    private boolean localPricesPublish;

    @Getter
    private boolean localAssortment;

    @Getter
    private boolean localUser;

    @Getter
    private boolean localAdmin;

    @Getter
    private boolean localDealerUser;

    @Getter
    private boolean localDealerAdmin;

    @Getter
    private boolean dealerGroupAdmin;

    @Getter
    private boolean dashboardAdministrator;

    @Getter
    private boolean globalAdministrator;

    @Getter
    private boolean linerGuideUser;

    @Getter
    private boolean countryAdministrator;

    @Getter
    private boolean regionalManager;

    @Getter
    private boolean districtManager;

    @Getter
    private String regionList;

    @Getter
    private String districtList;

    @Getter
    private boolean serviceTechnician;

    /**
     * Leaves id, countryId, the Country and Dealership fields, lastSyncDate and agreementAccepted
     * null and both lists empty. Many booleans sit side by side in an order unlike the field
     * order, so a swapped pair still compiles; callers must follow the signature exactly.
     */
    public User(String username, String password, String firstName, String lastName, String email, Integer userOrigin,
                boolean localPrices, boolean localPricesPublish, boolean localAssortment, boolean dashboardAdministrator,
                boolean globalAdministrator, boolean countryAdministrator, boolean regionalManager, boolean districtManager,
                String regionList, String districtList, boolean localUser, boolean localAdmin, boolean localDealerUser,
                boolean localDealerAdmin, boolean linerGuideUser, boolean dealerGroupAdmin, boolean serviceTechnician) {
        this.username = username;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.userOrigin = userOrigin;
        this.localPrices = localPrices;
        this.localPricesPublish = localPricesPublish;
        this.localAssortment = localAssortment;
        this.localUser = localUser;
        this.localAdmin = localAdmin;
        this.localDealerUser = localDealerUser;
        this.localDealerAdmin = localDealerAdmin;
        this.dealerGroupAdmin = dealerGroupAdmin;
        this.dashboardAdministrator = dashboardAdministrator;
        this.globalAdministrator = globalAdministrator;
        this.countryAdministrator = countryAdministrator;
        this.regionalManager = regionalManager;
        this.districtManager = districtManager;
        this.regionList = regionList;
        this.districtList = districtList;
        this.linerGuideUser = linerGuideUser;
        this.serviceTechnician = serviceTechnician;
    }

    /**
     * A null country clears the object but leaves the previous countryId as it was.
     */
    public void setCountry(Country country) {
        this.country = country;
        if (country != null) {
            setCountryId(country.getCountryId());
        }
    }

    /**
     * Only local dealer users and admins get the dealer icon.
     */
    public boolean allowDealerIcon() {
        return localDealerUser || localDealerAdmin;
    }

    /**
     * User checks for allowing to access my customers icon to user role
     */
    public boolean allowMyCustomers() {
        // True if any of eleven role flags is set; serviceTechnician and the local price and
        // assortment flags are not part of this check, which isServiceTechnicianOnly relies on.
        return localUser || localAdmin || localDealerUser || localDealerAdmin || dealerGroupAdmin || globalAdministrator || countryAdministrator || dashboardAdministrator || regionalManager || districtManager || linerGuideUser;
    }

    public boolean isServiceTechnicianOnly() {
        // A user with only serviceTechnician set gets true; also setting localUser makes
        // allowMyCustomers true and this false, while localPrices changes nothing.
        return serviceTechnician && !allowMyCustomers();
    }

    @Getter
    @Setter
    private String encryptedPassword;

    /**
     * Defaults to false and is never set by the constructor; toString prints it under the label
     * setRememberMe.
     */
    @Getter
    @Setter
    private boolean rememberMe;

    @Override
    public String toString() {
        // Prints the scalar fields only, leaving out password, encryptedPassword, the Country and
        // Dealership objects and both lists.
        return "User [id=" + this.id + ", username=" + this.username + ", firstName="
                + this.firstName + ", lastName=" + this.lastName + ", email=" + this.email + ", lastSyncDate=" + this.lastSyncDate
                + ", agreementAccepted=" + this.agreementAccepted
                + ", countryId=" + this.countryId
                + ", dealershipId=" + this.dealershipId + ", userOrigin=" + this.userOrigin
                + ", localPrices=" + localPrices + ", localPricesPublish=" + localPricesPublish
                + ", localAssortment=" + localAssortment + ", localUser=" + localUser + ", localAdmin=" + localAdmin
                + ", localDealerUser=" + localDealerUser + ", localDealerAdmin=" + localDealerAdmin
                + ", dealerGroupAdmin=" + dealerGroupAdmin
                + ", dashboardAdministrator=" + dashboardAdministrator + ", globalAdministrator=" + globalAdministrator + ", countryAdministrator=" + countryAdministrator
                + ", regionalManager=" + regionalManager + ", districtManager=" + districtManager
                + ", regionList=" + regionList + ", districtList=" + districtList 
                + ", linerGuideUser=" + linerGuideUser
                + ", serviceTechnician=" + serviceTechnician
                + ", setRememberMe=" + rememberMe + "]";
    }
}

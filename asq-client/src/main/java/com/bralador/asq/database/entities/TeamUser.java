/*
 * Serializable profile of a team member: ids, name, contact and country details, supplier details,
 * login and backup timestamps, and count figures. Identity and ordering depend only on username.
 * equals and hashCode compare username, and compareTo orders first by the locale-lowercased
 * username and then by the exact username. Timestamps pass through TemporalUtils on get and set.
 * The other fields are plain values with no checks.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Objects;

/**
 *
 * User
 *
 */
public class TeamUser implements Serializable, Comparable<TeamUser> {

    private static final long serialVersionUID = -7027705255656826472L;

    /**
     * userId and teamId are set by the constructor but take no part in equals, hashCode or
     * compareTo.
     */
    private Long userId;
    private Long teamId;
    
    /**
     * The only field used by equals, hashCode and compareTo. compareTo needs it to be non-null on
     * both objects or it throws NullPointerException.
     */
    private String username;
    private String firstName;
    private String lastName;
    
    private String email;
    
    private Long countryId;
    /**
     * Kept alongside countryId. Each has its own setter, and nothing here keeps the two in step.
     */
    private Country country;
    
    private String companyName;
    private String mainPhone;
    private String mobilePhone;
    
    private Timestamp lastLoginTimestamp;
    private Timestamp lastBackupTimestamp;

    /**
     * A Boolean wrapper that may be null. isActive returns it unchanged, so unboxing it to boolean
     * when unset throws NullPointerException.
     */
    private Boolean active;
    
    //The user's number of customers
    private Integer customersCount;
    
    /**
     * Like customersCount and systemsCount, this stays null until its setter is called. The getter
     * does not supply a default.
     */
    private Integer contractsCount;
    
    private Integer systemsCount;

    /**
     * The supplier fields are plain strings with no validation, and only toString reads them.
     */
    private String supplierCompanyName; 
    private String supplierRegNumber;
    private String supplierAddress;
    private String supplierMainPhone;
    private String supplierMobilePhone;


    /**
     * Delegates to the two-argument constructor, so userId and teamId start as null.
     */
    public TeamUser() {
        this(null, null);
    }

    public TeamUser(Long userId, Long teamId) {
        this.userId = userId;
        this.teamId = teamId;
    }
    
    public final Long getUserId() {
        return userId;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final Long getCountryId() {
        return countryId;
    }

    public final void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public final Country getCountry() {
        return country;
    }

    public final void setCountry(Country country) {
        this.country = country;
    }

    public final String getCompanyName() {
        return companyName;
    }

    public final void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public final String getMainPhone() {
        return mainPhone;
    }

    public final void setMainPhone(String mainPhone) {
        this.mainPhone = mainPhone;
    }

    public final String getMobilePhone() {
        return mobilePhone;
    }

    public final void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public final Long getTeamId() {
        return teamId;
    }

    public final void setTeamId(Long teamId) {
        this.teamId = teamId;
    }

    public final Timestamp getLastLoginTimestamp() {
        return TemporalUtils.safeCopyOfTimestamp( lastLoginTimestamp );
    }

    public final void setLastLoginTimestamp(Timestamp lastLoginTimestamp) {
        this.lastLoginTimestamp = TemporalUtils.safeCopyOfTimestamp( lastLoginTimestamp );
    }

    public final Timestamp getLastBackupTimestamp() {
        return TemporalUtils.safeCopyOfTimestamp( lastBackupTimestamp );
    }

    public final void setLastBackupTimestamp(Timestamp lastBackupTimestamp) {
        this.lastBackupTimestamp = TemporalUtils.safeCopyOfTimestamp( lastBackupTimestamp );
    }

    public final Integer getCustomersCount() {
        return customersCount;
    }

    public final Integer getSystemsCount() {
        return systemsCount;
    }

    public final Integer getContractsCount() {
        return contractsCount;
    }
    
    public String getSupplierCompanyName() {
        return supplierCompanyName;
    }

    public void setSupplierCompanyName(String supplierCompanyName) {
        this.supplierCompanyName = supplierCompanyName;
    }

    public String getSupplierRegNumber() {
        return supplierRegNumber;
    }

    public void setSupplierRegNumber(String supplierRegNumber) {
        this.supplierRegNumber = supplierRegNumber;
    }

    public String getSupplierAddress() {
        return supplierAddress;
    }

    public void setSupplierAddress(String supplierAddress) {
        this.supplierAddress = supplierAddress;
    }

    public String getSupplierMainPhone() {
        return supplierMainPhone;
    }

    public void setSupplierMainPhone(String supplierMainPhone) {
        this.supplierMainPhone = supplierMainPhone;
    }

    public String getSupplierMobilePhone() {
        return supplierMobilePhone;
    }

    public void setSupplierMobilePhone(String supplierMobilePhone) {
        this.supplierMobilePhone = supplierMobilePhone;
    }

    /**
     * Returns the wrapper as stored: null if setActive was never called.
     */
    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setCustomersCount(Integer customersCount) {
        this.customersCount = customersCount;
    }

    public void setContractsCount(Integer contractsCount) {
        this.contractsCount = contractsCount;
    }

    public void setSystemsCount(Integer systemsCount) {
        this.systemsCount = systemsCount;
    }

    public String getFullName(){
        // Builds "first last", so "Ann" and "Lee" give "Ann Lee". Throws NullPointerException if
        // either name is null, because concat is called on firstName and receives lastName as its
        // argument.
        return firstName.concat(" ").concat(lastName);
    }

    @Override
    public int compareTo(TeamUser obj) {

        // The user locale is fetched on every comparison, so the lowercasing, and therefore the
        // sort order, follows whatever AsqLocale returns at that moment.
        Locale locale = AsqLocale.getUserLocale();
        
        int comparison = 0;

        // Equal usernames return 0 at once. If obj is null, equals returns false and the next step
        // throws NullPointerException.
        if (this.equals(obj)) {
            
            return comparison;
        }

        // Case-insensitive first pass. "alice" sorts before "Bob" because "alice" < "bob",
        // although a plain compare would put the uppercase "B" (66) before "a" (97).
        comparison = username.toLowerCase(locale).compareTo(obj.getUsername().toLowerCase(locale));

        if (comparison != 0) {
            
            return comparison;
        }

        // Breaks ties between usernames that differ only in case. "Bob" sorts before "bob" because
        // 'B' is 66 and 'b' is 98.
        comparison = username.compareTo(obj.getUsername());

        if (comparison != 0) {
            return comparison;
        }
        
        return 0;    
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // A null username gives 37 * 7 = 259.
        hash = 37 * hash + Objects.hashCode(this.username);
        return hash;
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
        final TeamUser other = (TeamUser) obj;
        // Users with the same username are equal even when their userId or teamId differ. This
        // matches compareTo returning 0 for them.
        return Objects.equals(this.username, other.username);
    }

    @Override
    public String toString() {
        // Prints every field, including the nested country through its own toString and the raw
        // timestamp fields.
        return "TeamUser{" +
                "userId=" +userId+ 
                ", teamId=" +teamId+ 
                ", username=" +username+ 
                ", firstName="+firstName+ 
                ", lastName="+lastName+ 
                ", email=" +email+ 
                ", countryId="+countryId+ 
                ", country="+country+ 
                ", companyName="+companyName+ 
                ", mainPhone="+mainPhone+ 
                ", mobilePhone="+mobilePhone+ 
                ", lastLoginTimestamp="+lastLoginTimestamp+ 
                ", lastBackupTimestamp="+lastBackupTimestamp+ 
                ", active="+active+
                ", customersCount="+customersCount+
                ", contractsCount="+contractsCount+
                ", systemsCount="+systemsCount+

                ", supplierCompanyName="+supplierCompanyName+ 
                ", supplierRegNumber="+supplierRegNumber+ 
                ", supplierAddress="+supplierAddress+ 
                ", supplierMainPhone="+supplierMainPhone+ 
                ", supplierMobilePhone="+supplierMobilePhone+       
                '}';
    }


}

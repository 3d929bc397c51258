/*
 * Carries one dealer's contact data, its customer, quotation and contract counts, its group id and
 * its country for the dashboard. Equality, hashCode and getPrimaryKey all rest on id alone, while
 * compareTo orders dealers by username in the locale AsqLocale reports for the user.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.internationalization.AsqLocale;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

/**
 * A dealer shown on the dashboard with the counts of its customers, quotations and contracts.
 */
public class DashboardDealer implements Serializable, Comparable<DashboardDealer>, GenericEntity {

	private static final long serialVersionUID = 896338428971427417L;

	private Long id;
	private String username;
	private String firstName;
	private String lastName;
	private String email;
	private String mainPhone;
	private String mobilePhone;
	/**
	 * The counts are boxed, so a dealer whose counts were never set holds null rather than 0.
	 */
	private Integer customerCount;
	private Integer quotationCount;
	private Integer contractCount;
	private Long dashboardDealerGroupId;
	/**
	 * countryId and country are separate fields; setting one leaves the other unchanged, so
	 * callers that need both must set both.
	 */
	private Long countryId;
	private Country country;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMainPhone() {
		return mainPhone;
	}

	public void setMainPhone(String mainPhone) {
		this.mainPhone = mainPhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public Integer getCustomerCount() {
		return customerCount;
	}

	public void setCustomerCount(Integer customerCount) {
		this.customerCount = customerCount;
	}

	public Integer getQuotationCount() {
		return quotationCount;
	}

	public void setQuotationCount(Integer quotationCount) {
		this.quotationCount = quotationCount;
	}

	public Integer getContractCount() {
		return contractCount;
	}

	public void setContractCount(Integer contractCount) {
		this.contractCount = contractCount;
	}

	public Long getDashboardDealerGroupId() {
		return dashboardDealerGroupId;
	}

	public void setDashboardDealerGroupId(Long dashboardDealerGroupId) {
		this.dashboardDealerGroupId = dashboardDealerGroupId;
	}

	public Long getCountryId() {
		return countryId;
	}

	public void setCountryId(Long countryId) {
		this.countryId = countryId;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	/**
	 * Orders by username, case-insensitive in the user's locale first, then case-sensitive. Equal
	 * dealers give 0 and a null username sorts first.
	 */
	@Override
	public int compareTo(DashboardDealer obj) {
		// A shared id, including two null ids, returns 0 before any username is read, so two
		// objects for one dealer rank equal even with different usernames. A null argument fails
		// this check and then throws NullPointerException at obj.getUsername().
		if (this.equals(obj)) {
			return 0;
		}
		// The locale is read on every call, so a change of user locale takes effect on the next
		// comparison.
		final Locale locale = AsqLocale.getUserLocale();
		// Example: "anna" and "Anna" lower-case to the same key, so natural order breaks the tie
		// and "Anna" comes first because 'A' precedes 'a'. A null username sorts before any name,
		// and two null usernames compare as 0.
		final Comparator<String> byName = Comparator.nullsFirst(Comparator.comparing((String s) -> s.toLowerCase(locale))
				.thenComparing(Comparator.naturalOrder()));
		return byName.compare(username, obj.getUsername());
	}

	@Override
	public Object getPrimaryKey() {
		return this.id;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// With id 5 the result is 31 * 7 + 5 = 222; a null id gives 217.
		hash = 31 * hash + Objects.hashCode(this.id);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// DashboardDealer, even with the same id.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final DashboardDealer other = (DashboardDealer) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public String toString() {
		// The phone numbers and the linked Country object are not printed; only countryId is.
		return "DashboardDealer{" + "id=" + id + ", username=" + username + ", firstName=" + firstName
				+ ", lastName=" + lastName + ", email=" + email + ", customerCount=" + customerCount
				+ ", quotationCount=" + quotationCount + ", contractCount=" + contractCount
				+ ", dashboardDealerGroupId=" + dashboardDealerGroupId + ", countryId=" + countryId
				+ '}';
	}

}

/*
 * Builds the caption-and-value strings shown in a report's header section for the quotation, its
 * customer, farm and barn, and the supplier company behind the quotation. `setQuotation` must run
 * first: it caches the customer, farm and barn from the quotation and resolves `userSupplier`. The
 * getters then read those cached fields, the session user captured at construction, and the
 * inherited `resourceBundle` and `locale`. Most getters pair a localized caption with a value
 * through `ReportUtils.formatCaption`, and fall back to the caption-only form or an empty value
 * when the source is null. The address getters instead return the bare formatted address or "".
 */
package com.bralador.asq.client.report.beans;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.service.UserSupplierService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserSupplier;
import com.bralador.asq.utils.StringUtils;

import java.time.LocalDate;
import java.util.List;

import lombok.Getter;

public class ReportHeader extends ReportElement {

    protected static final int VALUE_PRECISION = 0;

    /**
     * Active user of the current session.
     */
    protected final User user = UserSession.getInstance().getActiveUser();

    /**
     * Copied from the quotation by `setQuotation`; stays null until then, or when the quotation
     * lacks it, which is why the customer getters null-check it.
     */
    protected Customer customer;
    /**
     * Set alongside `customer`; the farm getters treat null as "no farm".
     */
    protected Farm farm;
    /**
     * Set alongside `customer`; read only by `getBarnName`.
     */
    protected Barn barn;
    @Getter
    protected QuotationModel quotation;
    /**
     * Resolved by `setUserSupplier`; it remains null when no lookup succeeds and the active user
     * has no dealership, and the `getUser*` company getters then print empty values.
     */
    protected UserSupplier userSupplier;

    /**
     * The quotation must be non-null, since its customer, farm and barn are read immediately.
     */
    public void setQuotation(QuotationModel quotation) {
        this.quotation = quotation;

        customer = quotation.getCustomer();
        farm = quotation.getFarm();
        barn = quotation.getBarn();
        // Queries the supplier services each time a quotation is set.
        setUserSupplier(quotation);
    }

    @Override
    public String getParameterName() {
        return "header";
    }

    public String getQuotationName() {
        // Returns the bare name with no caption, or "" when there is no quotation or it has no
        // name.
        return (quotation != null) && (quotation.getName() != null) ? quotation.getName() : "";
    }

    /**
     * Formats the named quotation parameter, captioned with its localized name.
     */
    public String getQuotationParameter(String paramName) {
        // Unlike the caption overloads below, this returns "" with no caption when no quotation is
        // set; otherwise the caption is the parameter model's name localized with the inherited
        // `locale`.
        if (quotation != null) {
            ParameterModel param = quotation.getParameterModel(paramName);
            return ReportUtils.formatCaption(
                    param.getName(locale),
                    StringUtils.convertBigDecimalToReport(quotation.getParameterValue(paramName)));
        }

        return "";
    }

    /**
     * Uses the caller's caption instead of the parameter's own name; with no quotation, it still
     * emits the caption alone so the header layout keeps the row.
     */
    public String getQuotationParameter(String caption, String paramName) {
        if (quotation != null) {
            return ReportUtils.formatCaption(
                    caption,
                    StringUtils.convertBigDecimalToReport(quotation.getParameterValue(paramName)));
        }

        return ReportUtils.formatCaption(caption);
    }

    /**
     * Same as the two-argument form, but passes an explicit number of decimal places to the report
     * conversion.
     */
    public String getQuotationParameter(String caption, String paramName, int precision) {
        if (quotation != null) {
            return ReportUtils.formatCaption(
                    caption,
                    StringUtils.convertBigDecimalToReport(quotation.getParameterValue(paramName), precision));
        }

        return ReportUtils.formatCaption(caption);
    }

    /**
     * Expects a quotation to be set; with no installation date, only the caption is emitted.
     */
    public String getInstallationDate() {
        return quotation.getPlantInstallationDate() == null
            ? ReportUtils.formatCaption(resourceBundle.getString("summaryReport.installationDate"))
            : ReportUtils.formatCaption(
                resourceBundle.getString("summaryReport.installationDate"),
                ExtendedStringUtils.convertLocalDate(quotation.getPlantInstallationDate()));
    }

    /**
     * For a voluntary quotation, the date comes from the first VMS instance, and `getFirst` throws
     * `NoSuchElementException` if that list is empty; otherwise the quotation's own date is used.
     */
    public String getAgreedDateOfFirstService() {
        LocalDate agreedFirstServiceDate = null;

        if (quotation.isVoluntary()) {
            VmsInstanceModel vmsInstance = quotation.getVmsInstances().getFirst();

            if (vmsInstance.getAgreedFirstServiceDate() != null) {
                agreedFirstServiceDate = vmsInstance.getAgreedFirstServiceDate();
            }
        } else {
            agreedFirstServiceDate = quotation.getAgreedFirstServiceDate();
        }

        return agreedFirstServiceDate == null
            ? ReportUtils.formatCaption(resourceBundle.getString("summaryReport.agreedDate"))
            : ReportUtils.formatCaption(
                resourceBundle.getString("summaryReport.agreedDate"),
                ExtendedStringUtils.convertLocalDate(agreedFirstServiceDate));
    }

    /**
     * Uncaptioned date text, or "" when there is no start date.
     */
    public String getContractStartDate() {
        return quotation.getContractStartDate() == null
            ? ""
            : ExtendedStringUtils.convertLocalDate(quotation.getContractStartDate());
    }

    /**
     * Uncaptioned date text, or "" when there is no end date.
     */
    public String getContractEndDate() {
        return quotation.getContractEndDate() == null
            ? ""
            : ExtendedStringUtils.convertLocalDate(quotation.getContractEndDate());
    }

    /**
     * The same "summaryReport.name" caption is reused for customer, barn, farm and user names.
     */
    public String getCustomerName() {
        String name = customer != null ? customer.getCustomerName() : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.name"), name);
    }

    /**
     * The contact is written as first name, space, last name; with no customer or no first
     * contact, only the caption is emitted.
     */
    public String getCustomerContact() {
        if (customer != null && customer.getFirstContact() != null) {
            String contact = customer.getFirstContact().getContactFirstName() + " " + customer.getFirstContact().getContactLastName();
            return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.contact"), contact);
        }
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.contact"));
    }

    public String getCustomerId() {
        // `customer.getId()` is assumed non-null whenever a customer is present.
        String id = customer != null ? customer.getId().toString() : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.customerID"), id);
    }

    public String getCustomerOrganisationCode() {
        String organisationCode = (customer != null && customer.getOrganisationCode() != null) ? customer.getOrganisationCode() : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.customerOrganisationCode"), organisationCode);
    }

    public String getCustomerVatNo() {
        String vatNo = (customer != null && customer.getCustomerVatNo() != null) ? customer.getCustomerVatNo() : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.customerVatNo"), vatNo);
    }

    public String getCustomerEmail() {
        String email = (customer != null && customer.getCustomerEmail() != null) ? customer.getCustomerEmail() : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.customerEmail"), email);
    }

    /**
     * Formatting is delegated to the `AddressService` bean. The result carries no caption, and is
     * "" both with no customer and when the service judges the formatted text empty.
     */
    public String getCustomerAddress() {
        if (customer == null) {
            return "";
        }

        AddressService service = ApplicationContext.getBean(AddressService.class);
        String formattedAddress = service.getFormattedAddress(customer.getAddress());
        boolean formattedAddressEmpty = service.isFormattedAddressEmpty(formattedAddress);

        if (formattedAddressEmpty) {
            return "";
        } else {
            return formattedAddress;
        }
    }

    /**
     * With no customer, only the caption is shown; a missing phone number gives the caption with
     * an empty value.
     */
    public String getCustomerPhone() {
        if (customer == null) {
            return ReportUtils.formatCaption(getMainPhoneTitle());
        }

        String phone = customer.getCustomerMainPhone() != null ? customer.getCustomerMainPhone() : "";
        return ReportUtils.formatCaption(getMainPhoneTitle(), phone);
    }

    public String getCustomerMobile() {
        if (customer == null) {
            return ReportUtils.formatCaption(getMobilePhoneTitle());
        }

        String phone = customer.getCustomerMobilePhone() != null ? customer.getCustomerMobilePhone() : "";
        return ReportUtils.formatCaption(getMobilePhoneTitle(), phone);
    }

    /**
     * The barn name is "" when no barn is set.
     */
    public String getBarnName() {
        String name = barn != null ? barn.getBarnName() : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.name"), name);
    }

    public String getFarmName() {
        String name = farm != null ? farm.getFarmName() : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.name"), name);
    }

    /**
     * `farm.getId()` is assumed non-null whenever a farm is present.
     */
    public String getFarmId() {
        String id = farm != null ? farm.getId().toString() : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.farmID"), id);
    }

    /**
     * Follows the same rules as `getCustomerAddress`, but for the farm's address.
     */
    public String getFarmAddress() {
        if (farm == null) {
            return "";
        }

        AddressService service = ApplicationContext.getBean(AddressService.class);
        String formattedAddress = service.getFormattedAddress(farm.getAddress());
        boolean formattedAddressEmpty = service.isFormattedAddressEmpty(formattedAddress);

        if (formattedAddressEmpty) {
            return "";
        } else {
            return formattedAddress;
        }
    }

    /**
     * Emits the caption alone when there is no farm or the farm has no first contact.
     */
    public String getFarmContact() {
        if (farm == null || farm.getFirstContact() == null) {
            return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.contact"));
        }

        String contact = farm.getFirstContact().getContactFirstName() + " " + farm.getFirstContact().getContactLastName();

        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.contact"), contact);
    }

    public String getFarmPhone() {
        if (farm == null) {
            return ReportUtils.formatCaption(getMainPhoneTitle());
        }

        String phone = farm.getFarmMainPhone() != null ? farm.getFarmMainPhone() : "";
        return ReportUtils.formatCaption(getMainPhoneTitle(), phone);
    }

    public String getFarmMobile() {
        if (farm == null) {
            return ReportUtils.formatCaption(getMobilePhoneTitle());
        }

        String phone = farm.getFarmMobilePhone() != null ? farm.getFarmMobilePhone() : "";
        return ReportUtils.formatCaption(getMobilePhoneTitle(), phone);
    }

    /**
     * Uses the session user captured at construction, not anything from the quotation.
     */
    public String getUserName() {
        String name = user != null ? user.getFirstName() + " " + user.getLastName() : "";
        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.name"), name);
    }

    /**
     * When the dealership fallback in `setUserSupplier` was used, this prints the dealership name.
     */
    public String getUserCompany() {
        String supplierCompanyName = null;
        if (userSupplier != null) {
            supplierCompanyName = userSupplier.getCompanyName();
        }

        supplierCompanyName = supplierCompanyName != null ? supplierCompanyName : "";

        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.company"), supplierCompanyName);
    }

    public String getUserCompanyRegNo() {
        String supplierCompanyRegNo = null;
        if (userSupplier != null) {
            supplierCompanyRegNo = userSupplier.getCompanyRegNumber();
        }

        supplierCompanyRegNo = supplierCompanyRegNo != null ? supplierCompanyRegNo : "";

        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.companyRegNo"), supplierCompanyRegNo);
    }

    /**
     * The supplier address is printed as stored, without going through `AddressService`.
     */
    public String getUserAddress() {
        String supplierCompanyAddress = null;
        if (userSupplier != null) {
            supplierCompanyAddress = userSupplier.getAddress();
        }

        supplierCompanyAddress = supplierCompanyAddress != null ? supplierCompanyAddress : "";

        return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.address"), supplierCompanyAddress);
    }

    public String getUserPhone() {
        String supplierCompanyPhone = null;
        if (userSupplier != null) {
            supplierCompanyPhone = userSupplier.getMainPhone();
        }

        supplierCompanyPhone = supplierCompanyPhone != null ? supplierCompanyPhone : "";

        return ReportUtils.formatCaption(getMainPhoneTitle(), supplierCompanyPhone);
    }

    public String getUserMobile() {
        String supplierCompanyMobile = null;
        if (userSupplier != null) {
            supplierCompanyMobile = userSupplier.getMobilePhone();
        }

        supplierCompanyMobile = supplierCompanyMobile != null ? supplierCompanyMobile : "";

        return ReportUtils.formatCaption(getMobilePhoneTitle(), supplierCompanyMobile);
    }

    /**
     * These caption keys are shared by the customer, farm and supplier phone rows.
     */
    private String getMainPhoneTitle() {
        return resourceBundle.getString("summaryReport.mainPhone");
    }

    private String getMobilePhoneTitle() {
        return resourceBundle.getString("summaryReport.mobilePhone");
    }

    /**
     * Expects a quotation to be set; with no reference number, only the caption is emitted.
     */
    public String getASQRef() {
        return quotation.getSystemReferenceNumber() == null
            ? ReportUtils.formatCaption(resourceBundle.getString("summaryReport.ASQReference"))
            : ReportUtils.formatCaption(resourceBundle.getString("summaryReport.ASQReference"), quotation.getSystemReferenceNumber());
    }

    public void setUserSupplier(QuotationModel quotation) {
        UserSupplierService userSupplierService = ApplicationContext.getBean(UserSupplierService.class);
        if (quotation.getUserSupplierId() != null) {
            userSupplier = userSupplierService.findById(quotation.getUserSupplierId());
        } else if (quotation.getCustomer() != null && quotation.getCustomer().getUserId() != null) {
            // The customer's user id is converted to `int` for the lookup, and an empty result
            // leaves `userSupplier` unset so the fallback can apply.
            List<UserSupplier> suppliers = userSupplierService.findByUserId(quotation.getCustomer().getUserId().intValue());
            if (!suppliers.isEmpty()) {
                userSupplier = suppliers.getFirst();
            }
        }

        // Fall back to the active user's dealership as supplier company
        if (userSupplier == null && user != null && user.getDealership() != null) {
            // Only the company name is filled in on this new instance.
            userSupplier = new UserSupplier();
            userSupplier.setCompanyName(user.getDealership().getName());
        }
    }

}

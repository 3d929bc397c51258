/*
 * Central persistence contract for Quotation records and the data attached to them. Quotations are
 * fetched under a Customer, Farm or Barn, can be narrowed to a QuotationSystemGroup and shaped by
 * QuotationMetaData, and can be moved or regrouped between those owners. Each child collection of
 * a quotation (assets, parts, SFCs, animal types, groups, dosages, visits, discounts, detergents)
 * has its own getter. Insert and update come in two forms: the full ones declare ServiceException,
 * while the Itself variants declare nothing.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.service.quotation.QuotationMetaData;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAnimalType;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.Visit;

import java.util.List;

public interface QuotationDao extends BackupRestoreDao<Quotation>, EntityWithSequenceDao<Quotation> {

    Long insert(Quotation quotation) throws ServiceException;

    List<Quotation> fetchCustomerQuotations(Customer customer, QuotationMetaData quotationMetaData);

    List<Quotation> fetchCustomerQuotations(Customer customer);

    /**
     * The fullest customer overload adds a QuotationSystemGroup filter and a boolean asc to the
     * customer and metadata arguments.
     */
    List<Quotation> fetchCustomerQuotations(Customer customer, QuotationSystemGroup quotationSystemGroup, QuotationMetaData quotationMetaData, boolean asc);

    List<Quotation> fetchCustomerOldQuotations(Customer customer);

    List<QuotationSystemGroup> fetchCustomerQuotationSystemGroups(Customer customer);

    List<Quotation> fetchFarmQuotations(Farm farm, QuotationMetaData quotationMetaData);

    List<Quotation> fetchFarmQuotations(Farm farm, QuotationSystemGroup quotationSystemGroup, QuotationMetaData quotationMetaData);

    List<QuotationSystemGroup> fetchFarmQuotationSystemGroups(Farm farm);

    List<Quotation> fetchBarnQuotations(Barn barn, QuotationMetaData quotationMetaData);

    List<Quotation> fetchBarnQuotations(Barn barn, QuotationSystemGroup quotationSystemGroup, QuotationMetaData quotationMetaData);

    List<QuotationSystemGroup> fetchBarnQuotationSystemGroups(Barn barn);

    Quotation fetchQuotation(Long quotationId, QuotationMetaData quotationMetaData);

    Quotation fetchQuotation(Long quotationId);

    /**
     * Looks a quotation up by the same kind of Long value that updateTransferId below writes
     * against a quotation id.
     */
    Quotation fetchByTransferId(Long transferId);

    int update(Quotation quotation) throws ServiceException;

    void updateTransferId(Long id, Long transferId);

    /**
     * Takes the source Barn and the target Farm; moveQuotationsToCustomer below does the same from
     * a Farm to a Customer.
     */
    void moveQuotationsToFarm(Barn barn, Farm farm);

    void moveQuotationsToCustomer(Farm farm, Customer customer);

    /**
     * System lookups: a list of top-level QuotationSystem entries, and one system by id, whose
     * reference string updateSystemReferenceNumber can later write.
     */
    List<QuotationSystem> getTopLevelSystems();

    QuotationSystem getSystem(Long systemId);

    Long insertQuotationItself(Quotation quotation);

    int updateQuotationItself(Quotation quotation);

    void reloadQuotationDetails(Quotation quotation);

    List<Asset> getAssets(Quotation quotation);

    List<QuotationPart> getQuotationParts(Quotation quotation);

    List<QuotationSfc> getQuotationSfcs(Quotation quotation);

    List<QuotationAnimalType> getQuotationAnimalTypes(Quotation quotation);

    List<QuotationGroup> getQuotationGroups(Quotation quotation);

    List<Dosage> getDosages(Quotation quotation);

    List<Visit> getVisits(Quotation quotation);

    List<DiscountInterest> getDiscounts(Quotation quotation);

    List<QuotationDetergent> getQuotationDetergents(Quotation quotation);

    void updateSystemReferenceNumber(Long systemId, String referenceNumber);

    /**
     * The parameter named customerId is a Customer object, not an id, and sort is a
     * QuotationMetaData.
     */
    List<Quotation> findAllUngroupedCustomerQuotations(Customer customerId, QuotationMetaData sort);

    /**
     * Reassigns the quotations listed by id to the given group, so the caller supplies Long ids
     * rather than Quotation objects.
     */
    void changeQuotationSystemGroup(QuotationSystemGroup quotationSystemGroup, List<Long> quotationIds);

    /**
     * Takes the from-side Customer, Farm and Barn together with the ids of the quotations to move.
     */
    void switchQuotationParent(Customer fromCustomer, Farm fromFarm, Barn fromBarn, List<Long> quotationIds);

    void removeQuotationsFromQuotationSystemGroup(QuotationSystemGroup systemGroup);

    /**
     * Returns the Long keys of the quotations in a group, while
     * removeQuotationsFromQuotationSystemGroup above takes only the group itself.
     */
    List<Long> getGroupedQuotationPks(QuotationSystemGroup systemGroup);

    void updateQuotationSAPResponse(Quotation quotation);

    /**
     * As in findAllUngroupedCustomerQuotations, customerId is a Customer; quotationIds lists the
     * original quotations whose renewals are searched.
     */
    List<Quotation> findRenewalQuotationsByOriginalQuotations(Customer customerId, List<Long> quotationIds, QuotationMetaData sort);

    List<Quotation> fetchQuotations(QuotationSystemGroup quotationSystemGroup);

}

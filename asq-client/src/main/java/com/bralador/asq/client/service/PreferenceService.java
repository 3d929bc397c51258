package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationPreferenceEnum;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum;
import com.bralador.asq.client.web.service.ServiceException;

import java.sql.Timestamp;

/**
 * Service which manages user preferences for the application
 */
public interface PreferenceService {

    /**
     * Loads all user preferences
     */
    void loadPreferences();

    /**
     * Returns the user preference associated with the provided key
     *
     * @param key
     * @return
     * @throws ServiceException
     */
    String load(ApplicationPreferenceEnum key) throws ServiceException;

    /**
     * Returns the user preference associated with the provided key as long
     *
     * @param key
     * @return
     * @throws ServiceException
     */
    Long loadAsLong(ApplicationPreferenceEnum key) throws ServiceException;

    /**
     * This is the Timestamp counterpart of save(key, Timestamp).
     */
    Timestamp loadAsTimestamp(ApplicationPreferenceEnum key) throws ServiceException;
    /**
     * Saves the user preference associated with the provided key
     * @param key
     * @param value
     * @throws ServiceException
     */
    void save(ApplicationPreferenceEnum key, Long value) throws ServiceException;
    /**
     * The save overloads differ only by value type, so a bare null literal does not compile as
     * ambiguous and must be cast to the intended type.
     */
    void save(ApplicationPreferenceEnum key, Integer value) throws ServiceException;
    void save(ApplicationPreferenceEnum key, Timestamp value) throws ServiceException;
    void save(ApplicationPreferenceEnum key, String value) throws ServiceException;
    void save(ApplicationPreferenceEnum key, Boolean value) throws ServiceException;

    void save(ApplicationPreferenceEnum key, Double value) throws ServiceException;

    /**
     * This stores an enum option under the key rather than a plain value.
     */
    void save(ApplicationPreferenceEnum key, AgreedMaintenancePlanReportDetailsOptionEnum option) throws ServiceException;
    /**
     * Removes the user preference associated with the provided key
     * @param key
     * @throws ServiceException
     */
    void reset(ApplicationPreferenceEnum key) throws ServiceException;


    //***************************************************************************************************************
    // Specific group saving methods
    //***************************************************************************************************************

    void saveMeasurementPreferences() throws ServiceException;

    /**
     * The group savers take no arguments, so the values they write come from the implementation
     * rather than from the caller.
     */
    void saveInvestmentSummaryOptions() throws ServiceException;

    void saveDateFormatPreference() throws ServiceException;

    void saveRunDataExportPreference() throws ServiceException;

    void saveOnlineFirstRunPreference() throws ServiceException;

    void saveDecimalSeparatorIdPreference() throws ServiceException;

    void saveDeliveryOverviewItemOptionPreference() throws ServiceException;

    void saveDeliveryOverviewContractOptionPreference() throws ServiceException;

    void saveDeliveryOverviewIncludeAdditionalArticlesOptionPreference() throws ServiceException;

    void saveDeliveryOverviewTotalForAllCustomersOptionPreference() throws ServiceException;

    void saveDeliveryOverviewContractTotalOptionPreference() throws ServiceException;

    void saveDeliveryOverviewTotalForEachContractOptionPreference() throws ServiceException;

    void saveDeliveryOverviewMonthlyScheduleCustomerOptionPreference() throws ServiceException;

    void saveDeliveryOverviewMonthlyScheduleContractOptionPreference() throws ServiceException;

    void saveEnableTaskSpecificQrCodesOptionPreference() throws ServiceException;

    void saveExpirationStatusOverMonthsPreference() throws ServiceException;

    void saveExpirationStatusUnderMonthsPreference() throws ServiceException;
}

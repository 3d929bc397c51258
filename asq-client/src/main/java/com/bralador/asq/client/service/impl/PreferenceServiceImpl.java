/*
 * Keeps the application preferences as id, name and value text rows through the preference DAO,
 * and copies them into the UserSession singleton. loadPreferences walks every
 * ApplicationPreferenceEnum constant and inserts a default row for any constant that has no row
 * yet. It then parses each value into its session field, and after the loop it resolves the pieces
 * unit and the current team user. The load methods read single rows back as text, Long or
 * Timestamp, while the save overloads turn a typed value into text and upsert it by enum id. The
 * save...Preference and save...Options methods copy session fields into those overloads inside a
 * Spring transaction; several dereference session objects, so they rely on the session having been
 * filled first, as loadPreferences does.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.ApplicationPreferenceEnum;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportContractOptionEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.TeamService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.AppPreferenceDao;
import com.bralador.asq.database.dao.MeasurementDao;
import com.bralador.asq.database.entities.AppPreference;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.utils.StringUtils;

import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name preferenceService; DependsOn makes Spring create the beans named
 * preferenceDao, measurementDao and teamService before this one, so loadPreferences can use them
 * as soon as this bean exists.
 */
@Service("preferenceService")
@DependsOn(value = { "preferenceDao", "measurementDao", "teamService" })
public class PreferenceServiceImpl implements PreferenceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PreferenceServiceImpl.class);

    // All reads and writes of preference rows in this class go through this DAO, either directly
    // or through the save overloads.
    @Autowired
    private AppPreferenceDao preferenceDao;

    // Turns the ids stored as preference values into the measurement system and the unit objects
    // that the session holds.
    @Autowired
    private MeasurementDao measurementDao;

    // Used only once, at the end of loadPreferences, to turn the stored user id and team id into a
    // TeamUser.
    @Autowired
    private TeamService teamService;

    // The three collaborators are field-injected after construction, so they are still null while
    // this constructor runs.
    public PreferenceServiceImpl() {
    }

    // Rebuilds the session from the database in one pass. Nothing here is caught, so a stored
    // value that fails to parse (for example "abc" for a Long-valued preference) throws out of the
    // method and leaves the session partly filled.
    @Override
    public void loadPreferences() {
        LOGGER.debug("loadPreferences()");
        
        // Fetched once and searched in memory for each enum constant, so the cost is constants
        // times rows; rows whose id matches no constant are never read.
        List<AppPreference> storedPreferences = this.preferenceDao.getAppPreferences();
        // Collected during the loop and used only after it, because the team user needs both ids
        // and the two preferences may come in either enum order.
        Long userId = null;
        Long teamId = null;
        AppPreference preference = null;
        // The same singleton is filled for every constant; the two lines after the loop call
        // getInstance again and reach the same session.
        UserSession instance = UserSession.getInstance();
        for (ApplicationPreferenceEnum applicationPreferenceEnum : ApplicationPreferenceEnum.values()) {
            // Reset for each constant; without it, a constant with no stored row would reuse the
            // previous constant's row, skip the default insert and be mapped with the wrong value.
            preference = null;
            for (AppPreference storedPreference : storedPreferences) {
                // The first row with an equal id wins, so with duplicate ids any later row is
                // ignored.
                if (storedPreference.getId().equals(applicationPreferenceEnum.getId())) {
                    preference = storedPreference;
                    break;
                }
            }
            // Preferences not yet stored are created with their default value
            if (preference == null) {
                preference = new AppPreference();
                preference.setId(applicationPreferenceEnum.getId());
                preference.setName(applicationPreferenceEnum.getName());
                preference.setValue(applicationPreferenceEnum.getDefaultValue());
                // The new row is written at once, so the next start finds it, and the branches
                // below read the default exactly as they would read a stored value.
                preferenceDao.insert(preference);
            }
            // The branches below are separate if statements tested against the same id; each maps
            // one preference to its session field, and a constant that matches no branch is stored
            // but not copied into the session.
            if (ApplicationPreferenceEnum.MEASUREMENT_SYSTEM.equalsId(preference.getId())) {
                // The value is a measurement system id in text, e.g. "2" parses to 2L; a null or
                // non-numeric value throws NumberFormatException, which this method does not
                // catch.
                MeasurementSystem measurementSystem = this.measurementDao.getMeasurementSystem(Long.parseLong(preference.getValue()));
                instance.setMeasurementSystem(measurementSystem);
            }
            if (ApplicationPreferenceEnum.MEASUREMENT_LENGTH_UNIT.equalsId(preference.getId())) {
                // The length, weight, volume and density units are all looked up by id through
                // findMeasurementUnitById in the same way, each going to its own session setter.
                MeasurementUnit measurementUnit = this.measurementDao.findMeasurementUnitById(Long.parseLong(preference.getValue()));
                instance.setLengthUnit(measurementUnit);
            }
            if (ApplicationPreferenceEnum.MEASUREMENT_WEIGHT_UNIT.equalsId(preference.getId())) {
                MeasurementUnit measurementUnit = this.measurementDao.findMeasurementUnitById(Long.parseLong(preference.getValue()));
                instance.setWeightUnit(measurementUnit);
            }
            if (ApplicationPreferenceEnum.MEASUREMENT_VOLUME_UNIT.equalsId(preference.getId())) {
                MeasurementUnit measurementUnit = this.measurementDao.findMeasurementUnitById(Long.parseLong(preference.getValue()));
                instance.setVolumeUnit(measurementUnit);
            }
            if (ApplicationPreferenceEnum.MEASUREMENT_DENSITY_UNIT.equalsId(preference.getId())) {
                MeasurementUnit measurementUnit = this.measurementDao.findMeasurementUnitById(Long.parseLong(preference.getValue()));
                instance.setDensityUnit(measurementUnit);
            }
            if (ApplicationPreferenceEnum.CURRENT_USER_ID.equalsId(preference.getId())) {
                // Kept only in a local variable; the session later receives the TeamUser built
                // from this id, not the id itself.
                userId = Long.parseLong(preference.getValue());
            }
            if (ApplicationPreferenceEnum.CURRENT_TEAM_ID.equalsId(preference.getId())) {
                teamId = Long.parseLong(preference.getValue());
            }
            if (ApplicationPreferenceEnum.TEAM_LEADER.equalsId(preference.getId())) {
                // AppPreference.isSet turns the row into the flag; the same call is used for every
                // on/off preference below.
                instance.setTeamLeader(preference.isSet());
            }
            if (ApplicationPreferenceEnum.SYNC_ENABLED.equalsId(preference.getId())) {
            	instance.setTeamSynchronizationEnabled(preference.isSet());
            }
            if (ApplicationPreferenceEnum.TEAM_SYNC_TIMESTAMP.equalsId(preference.getId())) {
            	// Empty text means no timestamp has been stored yet, and it clears the session
            	// field instead of reaching Timestamp.valueOf, which would reject it.
            	if (!StringUtils.isEmpty(preference.getValue())) {
                	// Timestamp.valueOf expects the form yyyy-[m]m-[d]d hh:mm:ss[.f...], which is
                	// what Timestamp.toString writes in the Timestamp save overload, so saved
                	// values read back unchanged; the three other timestamp branches below follow
                	// the same rule.
                	Timestamp ts = Timestamp.valueOf(preference.getValue());
                	instance.setTeamSyncTimestamp(ts);
            	}
            	else {
            		instance.setTeamSyncTimestamp(null);
            	}
            }
            if (ApplicationPreferenceEnum.LAST_SYNC_TIMESTAMP.equalsId(preference.getId())) {
            	if (!StringUtils.isEmpty(preference.getValue())) {
                	Timestamp ts = Timestamp.valueOf(preference.getValue());
                	instance.setLastSyncTimestamp(ts);
            	}
            	else {
            		instance.setLastSyncTimestamp(null);
            	}
            }
            if (ApplicationPreferenceEnum.TEAM_TAB_SPLIT_POS.equalsId(preference.getId())) {
                // Parsed to a double, e.g. "0.35" gives 0.35, while the dashboard split position a
                // few lines below is passed on as raw text.
                instance.setTeamTabSplitPos(Double.parseDouble(preference.getValue()));
            }
            if (ApplicationPreferenceEnum.ASQ_VERSION.equalsId(preference.getId())) {
               instance.setAsqVersion(preference.getValue());
            }            
            if (ApplicationPreferenceEnum.ASQ_RELEASE_VERSION.equalsId(preference.getId())) {
                instance.setAsqReleaseVersion(preference.getValue());
             }
            if (ApplicationPreferenceEnum.DASHBOARD_TAB_SPLIT_POS.equalsId(preference.getId())) {
                instance.setDashboardTabSplitPos(preference.getValue());
             }
            if (ApplicationPreferenceEnum.LOCAL_DATA_EXPORT_TIMESTAMP.equalsId(preference.getId())) {
            	if (!StringUtils.isEmpty(preference.getValue())) {
                	Timestamp ts = Timestamp.valueOf(preference.getValue());
                	instance.setLocalDataExportTimestamp(ts);
            	}
            	else {
            		instance.setLocalDataExportTimestamp(null);
            	}
             }
            if (ApplicationPreferenceEnum.LAST_DASHBOARD_SYNC_TIMESTAMP.equalsId(preference.getId())) {
            	if (!StringUtils.isEmpty(preference.getValue())) {
                	Timestamp ts = Timestamp.valueOf(preference.getValue());
                	instance.setLastDashboardSyncTimestamp(ts);
               	}
               	else {
               		instance.setLastDashboardSyncTimestamp(null);
               	}
             }
            
            if (ApplicationPreferenceEnum.AUTO_BACKUP.equalsId(preference.getId())) {
            	instance.setAutoBackup(preference.isSet());
            }
            
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_SERVICES_DETAILS.equalsId(preference.getId())) {
            	// Enum valueOf needs the exact constant name, as written by the enum save overload
            	// through name(); any other text throws IllegalArgumentException and a null value
            	// throws NullPointerException.
            	instance.setInvestmentOptionServicesDetails(AgreedMaintenancePlanReportDetailsOptionEnum.valueOf(preference.getValue()));
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_LINERS_TUBES_DETAILS.equalsId(preference.getId())) {
            	instance.setInvestmentOptionLinersTubesDetails(AgreedMaintenancePlanReportDetailsOptionEnum.valueOf(preference.getValue()));
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_CONSUMABLES_DETAILS.equalsId(preference.getId())) {
            	instance.setInvestmentOptionConsumablesDetails(AgreedMaintenancePlanReportDetailsOptionEnum.valueOf(preference.getValue()));
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_COW.equalsId(preference.getId())) {
            	instance.setInvestmentOptionShowPerCow(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_MILKING_UNIT.equalsId(preference.getId())) {
            	instance.setInvestmentOptionShowPerMilkingUnit(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_DAY.equalsId(preference.getId())) {
            	instance.setInvestmentOptionShowPerDay(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_MONTH.equalsId(preference.getId())) {
            	instance.setInvestmentOptionShowPerMonth(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_YEAR.equalsId(preference.getId())) {
            	instance.setInvestmentOptionShowPerYear(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_KG_OF_MILK.equalsId(preference.getId())) {
            	instance.setInvestmentOptionShowPerKgOfMilk(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_WORKING_HOURS.equalsId(preference.getId())) {
            	instance.setInvestmentOptionShowPerWorkingHours(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_SPLIT_PAYMENT.equalsId(preference.getId())) {
            	instance.setInvestmentOptionShowSplitPayment(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_COW.equalsId(preference.getId())) {
            	instance.setInvestmentOptionReplaceTotalPerCow(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_MILKING_UNIT.equalsId(preference.getId())) {
            	instance.setInvestmentOptionReplaceTotalPerMilkingUnit(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_DAY.equalsId(preference.getId())) {
            	instance.setInvestmentOptionReplaceTotalPerDay(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_MONTH.equalsId(preference.getId())) {
            	instance.setInvestmentOptionReplaceTotalPerMonth(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_YEAR.equalsId(preference.getId())) {
            	instance.setInvestmentOptionReplaceTotalPerYear(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_KG_OF_MILK.equalsId(preference.getId())) {
            	instance.setInvestmentOptionReplaceTotalPerKgOfMilk(preference.isSet());
            }
            if (ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_WORKING_HOURS.equalsId(preference.getId())) {
            	instance.setInvestmentOptionReplaceTotalPerWorkingHours(preference.isSet());
            }
            if (ApplicationPreferenceEnum.DATE_FORMAT.equalsId(preference.getId())) {
                instance.setDateFormat(preference.getValue());
            }
            if (ApplicationPreferenceEnum.RUN_DATA_EXPORT.equalsId(preference.getId())) {
                instance.setRunDataExport(preference.isSet());
            }
            if (ApplicationPreferenceEnum.ONLINE_FIRST_RUN.equalsId(preference.getId())) {
                instance.setOnlineFirstRun(preference.isSet());
            }
            if (ApplicationPreferenceEnum.DECIMAL_SEPARATOR_ID.equalsId(preference.getId())) {
                // Parsed as an int, e.g. "1" gives 1; the session keeps this id, not a separator
                // character.
                instance.setDecimalSeparatorId(Integer.parseInt(preference.getValue()));
            }
            if (ApplicationPreferenceEnum.DELIVERY_OVERVIEW_ITEM_OPTION.equalsId(preference.getId())) {
                // Unlike the investment options, these two delivery options go through
                // fromNameOrDefault rather than valueOf; their save methods write name() through
                // the String overload.
                instance.setDeliveryOverviewItemOption(DeliveryOverviewReportItemOptionEnum.fromNameOrDefault(preference.getValue()));
            }
            if (ApplicationPreferenceEnum.DELIVERY_OVERVIEW_CONTRACT_OPTION.equalsId(preference.getId())) {
                instance.setDeliveryOverviewContractOption(DeliveryOverviewReportContractOptionEnum.fromNameOrDefault(preference.getValue()));
            }
            if (ApplicationPreferenceEnum.DELIVERY_OVERVIEW_INCLUDE_ADDITIONAL_ARTICLES_OPTION.equalsId(preference.getId())) {
                instance.setDeliveryOverviewIncludeAdditionalArticlesOption(preference.isSet());
            }
            if (ApplicationPreferenceEnum.DELIVERY_OVERVIEW_TOTAL_FOR_ALL_CUSTOMERS_OPTION.equalsId(preference.getId())) {
                instance.setDeliveryOverviewTotalForAllCustomersOption(preference.isSet());
            }
            if (ApplicationPreferenceEnum.DELIVERY_OVERVIEW_CONTRACT_TOTAL_OPTION.equalsId(preference.getId())) {
                instance.setDeliveryOverviewContractTotalOption(preference.isSet());
            }
            if (ApplicationPreferenceEnum.DELIVERY_OVERVIEW_TOTAL_FOR_EACH_CONTRACT_OPTION.equalsId(preference.getId())) {
                instance.setDeliveryOverviewTotalForEachContractOption(preference.isSet());
            }
            if (ApplicationPreferenceEnum.DELIVERY_OVERVIEW_MONTHLY_SCHEDULE_CUSTOMER_OPTION.equalsId(preference.getId())) {
                instance.setDeliveryOverviewMonthlyScheduleCustomerOption(preference.isSet());
            }
            if (ApplicationPreferenceEnum.DELIVERY_OVERVIEW_MONTHLY_SCHEDULE_CONTRACT_OPTION.equalsId(preference.getId())) {
                instance.setDeliveryOverviewMonthlyScheduleContractOption(preference.isSet());
            }
            if (ApplicationPreferenceEnum.ENABLE_TASK_SPECIFIC_QR_CODES.equalsId(preference.getId())) {
                instance.setEnableTaskSpecificQrCodes(preference.isSet());
            }
            if (ApplicationPreferenceEnum.EXPIRATION_STATUS_OVER_MONTHS.equalsId(preference.getId())) {
                // The over and under month counts are parsed independently of each other; nothing
                // in this class checks how the two relate.
                instance.setExpirationStatusOverMonths(Integer.parseInt(preference.getValue()));
            }
            if (ApplicationPreferenceEnum.EXPIRATION_STATUS_UNDER_MONTHS.equalsId(preference.getId())) {
                instance.setExpirationStatusUnderMonths(Integer.parseInt(preference.getValue()));
            }
        }
        
        // Runs after the loop on every call, independent of any stored preference; the unit id
        // comes from Utils for the given label.
        MeasurementUnit piecesUnit = this.measurementDao.findMeasurementUnitById(Utils.getInstanceId("Measurement Unit Pieces"));
        UserSession.getInstance().setPiecesUnit(piecesUnit);
        
        // The team user is resolved only here, once the loop has parsed both ids, and whatever
        // teamService returns is stored in the session as it is.
        if (userId != null && teamId != null) {
            TeamUser currentUser = this.teamService.getTeamUser(userId, teamId);
            UserSession.getInstance().setTeamUser(currentUser);
        }
    }
    
    // Reads one row straight from the DAO, not from the session. A missing row or empty value
    // gives null, "42" gives 42L, and any failure, a parse error included, is wrapped by
    // ExceptionFactory into a ServiceException.
    @Override
    public Long loadAsLong(ApplicationPreferenceEnum applicationPreferenceEnum) throws ServiceException {
        try {
            AppPreference preference = this.preferenceDao.findById(applicationPreferenceEnum.getId().longValue());
            if (preference == null) return null;
            if (StringUtils.isEmpty(preference.getValue())) return null;
            return Long.parseLong(preference.getValue());
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }
    
    // Returns the stored text as it is, so an empty value comes back empty instead of null, unlike
    // loadAsLong and loadAsTimestamp.
    @Override
    public String load(ApplicationPreferenceEnum applicationPreferenceEnum) throws ServiceException {
        try {
            AppPreference preference = this.preferenceDao.findById(applicationPreferenceEnum.getId().longValue());
            if (preference == null) return null;
            return preference.getValue();
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }
    
    // Same null rules as loadAsLong; the text must be in the form Timestamp.valueOf accepts,
    // otherwise its IllegalArgumentException is wrapped into a ServiceException.
    @Override
    public Timestamp loadAsTimestamp(ApplicationPreferenceEnum applicationPreferenceEnum) throws ServiceException {
        try {
            AppPreference preference = this.preferenceDao.findById(applicationPreferenceEnum.getId().longValue());
            if (preference == null) return null;
            if (StringUtils.isEmpty(preference.getValue())) return null;
            return Timestamp.valueOf(preference.getValue());
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }
    
    // Upsert by enum id: a new row object always carries the enum name and the value text, and
    // findById decides between insert and update, e.g. 3L is stored as "3". A null value fails in
    // toString inside the try block and so surfaces as a ServiceException.
    @Override
    public void save(ApplicationPreferenceEnum applicationPreferenceEnum, Long value) throws ServiceException {
        try {
            AppPreference appPreference = new AppPreference();
            appPreference.setId(applicationPreferenceEnum.getId());
            appPreference.setName(applicationPreferenceEnum.getName());
            appPreference.setValue(value.toString());
            // The lookup result serves only as an existence test; on update the freshly built
            // object is written, so the row's name is set back to the enum name as well.
            if (this.preferenceDao.findById(appPreference.getId().longValue()) == null) {
                this.preferenceDao.insert(appPreference);
            }
            else {
                this.preferenceDao.update(appPreference);
            }        
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }
    
    // Same upsert as the Long overload, e.g. 1 is stored as "1", which Integer.parseInt in
    // loadPreferences reads back.
    @Override
    public void save(ApplicationPreferenceEnum applicationPreferenceEnum, Integer value) throws ServiceException {
        try {
            AppPreference appPreference = new AppPreference();
            appPreference.setId(applicationPreferenceEnum.getId());
            appPreference.setName(applicationPreferenceEnum.getName());
            appPreference.setValue(value.toString());
            if (this.preferenceDao.findById(appPreference.getId().longValue()) == null) {
                this.preferenceDao.insert(appPreference);
            }
            else {
                this.preferenceDao.update(appPreference);
            }        
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }
    
    // Besides the String overload, the only one here that accepts null; a null timestamp is stored
    // as a null value to mean that no timestamp is set.
    @Override
    public void save(ApplicationPreferenceEnum applicationPreferenceEnum, Timestamp value) throws ServiceException {
        try {
            AppPreference appPreference = new AppPreference();
            appPreference.setId(applicationPreferenceEnum.getId());
            appPreference.setName(applicationPreferenceEnum.getName());
            // toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form that Timestamp.valueOf parses
            // back on load.
            appPreference.setValue(value != null ? value.toString() : null);
            if (this.preferenceDao.findById(appPreference.getId().longValue()) == null) {
                this.preferenceDao.insert(appPreference);
            }
            else {
                this.preferenceDao.update(appPreference);
            }        
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }
    
    // The text is stored verbatim, null included, with no conversion; the two delivery option
    // enums are saved through this overload as their name() text.
    @Override
    public void save(ApplicationPreferenceEnum applicationPreferenceEnum, String value) throws ServiceException {
        try {
            AppPreference appPreference = new AppPreference();
            appPreference.setId(applicationPreferenceEnum.getId());
            appPreference.setName(applicationPreferenceEnum.getName());
            appPreference.setValue(value);
            if (this.preferenceDao.findById(appPreference.getId().longValue()) == null) {
                this.preferenceDao.insert(appPreference);
            }
            else {
                this.preferenceDao.update(appPreference);
            }        
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }

    // Stores "true" or "false"; loadPreferences turns the row back into a flag through
    // AppPreference.isSet.
    @Override
    public void save(ApplicationPreferenceEnum applicationPreferenceEnum, Boolean value) throws ServiceException {
        try {
            AppPreference appPreference = new AppPreference();
            appPreference.setId(applicationPreferenceEnum.getId());
            appPreference.setName(applicationPreferenceEnum.getName());
            appPreference.setValue(value.toString());
            if (this.preferenceDao.findById(appPreference.getId().longValue()) == null) {
                this.preferenceDao.insert(appPreference);
            }
            else {
                this.preferenceDao.update(appPreference);
            }        
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }
    
    // Stores Double.toString text, e.g. 0.35 becomes "0.35", which Double.parseDouble in
    // loadPreferences reads back as the same value.
    @Override
    public void save(ApplicationPreferenceEnum applicationPreferenceEnum, Double value) throws ServiceException {
        try {
            AppPreference appPreference = new AppPreference();
            appPreference.setId(applicationPreferenceEnum.getId());
            appPreference.setName(applicationPreferenceEnum.getName());
            appPreference.setValue(value.toString());
            if (this.preferenceDao.findById(appPreference.getId().longValue()) == null) {
                this.preferenceDao.insert(appPreference);
            }
            else {
                this.preferenceDao.update(appPreference);
            }        
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }
    
    // Writes the constant's name(), the exact text that
    // AgreedMaintenancePlanReportDetailsOptionEnum.valueOf expects on load; a null value fails
    // inside the try block and is wrapped as a ServiceException.
    @Override
    public void save(ApplicationPreferenceEnum applicationPreferenceEnum, AgreedMaintenancePlanReportDetailsOptionEnum value) throws ServiceException {
        try {
            AppPreference appPreference = new AppPreference();
            appPreference.setId(applicationPreferenceEnum.getId());
            appPreference.setName(applicationPreferenceEnum.getName());
            appPreference.setValue(value.name());
            if (this.preferenceDao.findById(appPreference.getId().longValue()) == null) {
                this.preferenceDao.insert(appPreference);
            }
            else {
                this.preferenceDao.update(appPreference);
            }        
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }
    
    // Writes the enum default through the same upsert, leaving the row as loadPreferences would
    // create it for a missing preference. The session is not touched, so it keeps the old value
    // until the next load.
    @Override
    public void reset(ApplicationPreferenceEnum applicationPreferenceEnum) throws ServiceException {
        try {
            AppPreference appPreference = new AppPreference();
            appPreference.setId(applicationPreferenceEnum.getId());
            appPreference.setName(applicationPreferenceEnum.getName());
            appPreference.setValue(applicationPreferenceEnum.getDefaultValue());
            if (this.preferenceDao.findById(appPreference.getId().longValue()) == null) {
                this.preferenceDao.insert(appPreference);
            }
            else {
                this.preferenceDao.update(appPreference);
            }        
        } catch(Exception ex) {
            throw ExceptionFactory.createServiceException(ex);
        }
    }    
    
    // Runs the five saves in one transaction with a timeout of 1800 seconds (30 * 60). Each save
    // wraps its failures as ServiceException, and listing that type in rollbackFor makes Spring
    // roll the transaction back instead of committing the earlier writes. The save calls go
    // through this rather than the Spring proxy, so they join this transaction.
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveMeasurementPreferences() throws ServiceException {
        
        LOGGER.debug("saveMeasurementPreferences()");
        
        // Every getter result is dereferenced, so a session without a measurement system or any of
        // the four units throws NullPointerException before or between the writes; that exception
        // is unchecked, and Spring rolls back on it by default.
        this.save(ApplicationPreferenceEnum.MEASUREMENT_SYSTEM, UserSession.getInstance().getMeasurementSystem().getMeasurementSystemId());
        this.save(ApplicationPreferenceEnum.MEASUREMENT_LENGTH_UNIT, UserSession.getInstance().getLengthUnit().getMeasurementUnitId());
        this.save(ApplicationPreferenceEnum.MEASUREMENT_WEIGHT_UNIT, UserSession.getInstance().getWeightUnit().getMeasurementUnitId());
        this.save(ApplicationPreferenceEnum.MEASUREMENT_VOLUME_UNIT, UserSession.getInstance().getVolumeUnit().getMeasurementUnitId());
        this.save(ApplicationPreferenceEnum.MEASUREMENT_DENSITY_UNIT, UserSession.getInstance().getDensityUnit().getMeasurementUnitId());

        LOGGER.debug("Preferences saved...");
    }    
    
    // Saves eighteen investment options in one transaction, with the same timeout and rollback
    // rule, so a ServiceException midway rolls the transaction back rather than committing the
    // earlier saves.
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveInvestmentSummaryOptions() throws ServiceException {
        
        LOGGER.debug("saveInvestmentSummaryOptions()");
        
        UserSession instance = UserSession.getInstance();
        // The three detail options use the enum overload and are read back with valueOf; the
        // fifteen flags that follow are stored as on/off values that loadPreferences reads back
        // with isSet.
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_SERVICES_DETAILS, instance.getInvestmentOptionServicesDetails());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_LINERS_TUBES_DETAILS, instance.getInvestmentOptionLinersTubesDetails());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_CONSUMABLES_DETAILS, instance.getInvestmentOptionConsumablesDetails());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_COW, instance.isInvestmentOptionShowPerCow());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_MILKING_UNIT, instance.isInvestmentOptionShowPerMilkingUnit());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_DAY, instance.isInvestmentOptionShowPerDay());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_MONTH, instance.isInvestmentOptionShowPerMonth());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_YEAR, instance.isInvestmentOptionShowPerYear());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_KG_OF_MILK, instance.isInvestmentOptionShowPerKgOfMilk());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_PER_WORKING_HOURS, instance.isInvestmentOptionShowPerWorkingHours());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_SHOW_SPLIT_PAYMENT, instance.isInvestmentOptionShowSplitPayment());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_COW, instance.isInvestmentOptionReplaceTotalPerCow());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_MILKING_UNIT, instance.isInvestmentOptionReplaceTotalPerMilkingUnit());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_DAY, instance.isInvestmentOptionReplaceTotalPerDay());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_MONTH, instance.isInvestmentOptionReplaceTotalPerMonth());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_YEAR, instance.isInvestmentOptionReplaceTotalPerYear());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_KG_OF_MILK, instance.isInvestmentOptionReplaceTotalPerKgOfMilk());
        this.save(ApplicationPreferenceEnum.INVESTMENT_OPTION_REPLACE_TOTAL_PER_WORKING_HOURS, instance.isInvestmentOptionReplaceTotalPerWorkingHours());

        LOGGER.debug("Options saved...");        
    }

    // Each single-preference saver from here to the end has one shape: read one field from the
    // session, pass it to the matching save overload, and run in its own transaction with the same
    // timeout and rollback rule.
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDateFormatPreference() throws ServiceException {
        LOGGER.debug("saveDateFormatPreference()");     
        // The stored text is what loadPreferences passes back unchanged to setDateFormat on the
        // next start.
        this.save(ApplicationPreferenceEnum.DATE_FORMAT, UserSession.getInstance().getDateFormat());
        LOGGER.debug("Date Format Preference saved...");
    }

    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveRunDataExportPreference() throws ServiceException {
        LOGGER.debug("saveRunDataExportPreference()");     
        // Restored on load with isSet into setRunDataExport.
        this.save(ApplicationPreferenceEnum.RUN_DATA_EXPORT, UserSession.getInstance().isRunDataExport());
        LOGGER.debug("Run data export Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveOnlineFirstRunPreference() throws ServiceException {
        LOGGER.debug("saveOnlineFirstRunPreference()");     
        // Restored on load with isSet into setOnlineFirstRun.
        this.save(ApplicationPreferenceEnum.ONLINE_FIRST_RUN, UserSession.getInstance().isOnlineFirstRun());
        LOGGER.debug("Online first run Preference saved...");
    }

    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDecimalSeparatorIdPreference() throws ServiceException {
        LOGGER.debug("saveDecimalSeparatorIdPreference()");     
        // Written back as text; loadPreferences parses it with Integer.parseInt, so the value must
        // stay a whole number.
        this.save(ApplicationPreferenceEnum.DECIMAL_SEPARATOR_ID, UserSession.getInstance().getDecimalSeparatorId());
        LOGGER.debug("Decimal Separator Id Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDeliveryOverviewItemOptionPreference() throws ServiceException {
        LOGGER.debug("saveDeliveryOverviewItemOptionPreference()");     
        // name() stores the constant name, which fromNameOrDefault reads back on the next load; a
        // null option throws NullPointerException here, before save is called and outside its try
        // block, so it is not wrapped.
        this.save(ApplicationPreferenceEnum.DELIVERY_OVERVIEW_ITEM_OPTION, UserSession.getInstance().getDeliveryOverviewItemOption().name());
        LOGGER.debug("Delivery Overview Item Option Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDeliveryOverviewContractOptionPreference() throws ServiceException {
        LOGGER.debug("saveDeliveryOverviewContractOptionPreference()");     
        // Same name() round trip as the item option, paired with
        // DeliveryOverviewReportContractOptionEnum.fromNameOrDefault on load, and with the same
        // null behaviour.
        this.save(ApplicationPreferenceEnum.DELIVERY_OVERVIEW_CONTRACT_OPTION, UserSession.getInstance().getDeliveryOverviewContractOption().name());
        LOGGER.debug("Delivery Overview Contract Option Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDeliveryOverviewIncludeAdditionalArticlesOptionPreference() throws ServiceException {
        LOGGER.debug("saveDeliveryOverviewIncludeAdditionalArticlesOptionPreference()");     
        // This saver and the next four delivery overview savers store on/off flags that
        // loadPreferences reads back with isSet into the matching session setters.
        this.save(ApplicationPreferenceEnum.DELIVERY_OVERVIEW_INCLUDE_ADDITIONAL_ARTICLES_OPTION, UserSession.getInstance().isDeliveryOverviewIncludeAdditionalArticlesOption());
        LOGGER.debug("Delivery Overview Include Additional Articles Option Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDeliveryOverviewTotalForAllCustomersOptionPreference() throws ServiceException {
        LOGGER.debug("saveDeliveryOverviewTotalForAllCustomersOptionPreference()");     
        this.save(ApplicationPreferenceEnum.DELIVERY_OVERVIEW_TOTAL_FOR_ALL_CUSTOMERS_OPTION, UserSession.getInstance().isDeliveryOverviewTotalForAllCustomersOption());
        LOGGER.debug("Delivery Overview Total For All Customers Option Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDeliveryOverviewContractTotalOptionPreference() throws ServiceException {
        LOGGER.debug("saveDeliveryOverviewContractTotalOptionPreference()");     
        this.save(ApplicationPreferenceEnum.DELIVERY_OVERVIEW_CONTRACT_TOTAL_OPTION, UserSession.getInstance().isDeliveryOverviewContractTotalOption());
        LOGGER.debug("Delivery Overview Contract Total Option Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDeliveryOverviewTotalForEachContractOptionPreference() throws ServiceException {
        LOGGER.debug("saveDeliveryOverviewTotalForEachContractOptionPreference()");     
        this.save(ApplicationPreferenceEnum.DELIVERY_OVERVIEW_TOTAL_FOR_EACH_CONTRACT_OPTION, UserSession.getInstance().isDeliveryOverviewTotalForEachContractOption());
        LOGGER.debug("Delivery Overview Total For Each Contract Option Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDeliveryOverviewMonthlyScheduleCustomerOptionPreference() throws ServiceException {
        LOGGER.debug("saveDeliveryOverviewMonthlyScheduleCustomerOptionPreference()");     
        this.save(ApplicationPreferenceEnum.DELIVERY_OVERVIEW_MONTHLY_SCHEDULE_CUSTOMER_OPTION, UserSession.getInstance().isDeliveryOverviewMonthlyScheduleCustomerOption());
        LOGGER.debug("Delivery Overview Monthly Schedule Customer Option Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveDeliveryOverviewMonthlyScheduleContractOptionPreference() throws ServiceException {
        LOGGER.debug("saveDeliveryOverviewMonthlyScheduleContractOptionPreference()");     
        this.save(ApplicationPreferenceEnum.DELIVERY_OVERVIEW_MONTHLY_SCHEDULE_CONTRACT_OPTION, UserSession.getInstance().isDeliveryOverviewMonthlyScheduleContractOption());
        LOGGER.debug("Delivery Overview Monthly Schedule Contract Option Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveEnableTaskSpecificQrCodesOptionPreference() throws ServiceException {
        LOGGER.debug("saveEnableTaskSpecificQrCodesOptionPreference()");     
        // Stored as a flag that loadPreferences restores with isSet into
        // setEnableTaskSpecificQrCodes.
        this.save(ApplicationPreferenceEnum.ENABLE_TASK_SPECIFIC_QR_CODES, UserSession.getInstance().isEnableTaskSpecificQrCodes());
        LOGGER.debug("Enable Task Specific QR Codes Option Preference saved...");
    }

    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveExpirationStatusOverMonthsPreference() throws ServiceException {
        LOGGER.debug("saveExpirationStatusOverMonthsPreference()");     
        // Written back as text and read with Integer.parseInt on the next load, so a non-numeric
        // value would make loadPreferences throw.
        this.save(ApplicationPreferenceEnum.EXPIRATION_STATUS_OVER_MONTHS, UserSession.getInstance().getExpirationStatusOverMonths());
        LOGGER.debug("Expiration Status Over Months Preference saved...");
    }
    
    @Override
    @Transactional(timeout = 30 * 60, rollbackFor = {ServiceException.class})
    public void saveExpirationStatusUnderMonthsPreference() throws ServiceException {
        LOGGER.debug("saveExpirationStatusUnderMonthsPreference()");     
        // Saved independently of the over-months value; nothing in this class keeps the two values
        // consistent.
        this.save(ApplicationPreferenceEnum.EXPIRATION_STATUS_UNDER_MONTHS, UserSession.getInstance().getExpirationStatusUnderMonths());
        LOGGER.debug("Expiration Status Under Months Preference saved...");
    }
}

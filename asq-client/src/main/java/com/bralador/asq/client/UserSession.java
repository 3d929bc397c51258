package com.bralador.asq.client;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum;
import com.bralador.asq.client.model.enumeration.DateFormatEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportContractOptionEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.database.entities.Installation;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.user.CustomerInfoRestModel;
import com.bralador.asq.utils.TemporalUtils;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import lombok.Generated;

/** Singleton container for the user specific session data */
public final class UserSession {
  private static final UserSession INSTANCE = new UserSession();

  private static final String DATE_TIME_FORMAT_TXT = "{0} HH:mm:ss";
  private static final String TIME_FORMAT = "HH:mm";
  private static final double DEFAULT_TAB_SPLIT_RATIO = 0.5d;

  private User activeUser;
  private AsqLocale activeLocale;
  private Workspace workspace;
  private Workspace workspace2;
  private Currency activeCurrency;
  private Token sessionToken = new Token();
  private Installation installation;
  private UserRestModel remoteUser;
  private String preferredLanguageCode;
  private boolean online;
  private Map<String, String> derbyCredentials = new HashMap<>();

  private MeasurementSystem measurementSystem;
  private MeasurementUnit lengthUnit;
  private MeasurementUnit weightUnit;
  private MeasurementUnit volumeUnit;
  private MeasurementUnit densityUnit;
  private MeasurementUnit piecesUnit;

  private TeamUser teamUser;
  private boolean teamSynchronizationEnabled;
  private boolean teamLeader;
  private Timestamp teamSyncTimestamp;
  private Timestamp lastSyncTimestamp;
  private Timestamp localDataExportTimestamp;
  private Timestamp lastDashboardSyncTimestamp;

  private double teamTabSplitPos = DEFAULT_TAB_SPLIT_RATIO;
  private String dashboardTabSplitPos = "0.5;0.3;0.6";
  private String asqVersion;
  private String asqReleaseVersion;
  private boolean teamSynchronizationAllowed = true;
  private boolean autoBackup = true;
  private boolean superUserAccess;
  private User superUser;

  private AgreedMaintenancePlanReportDetailsOptionEnum investmentOptionServicesDetails;
  private AgreedMaintenancePlanReportDetailsOptionEnum investmentOptionLinersTubesDetails;
  private AgreedMaintenancePlanReportDetailsOptionEnum investmentOptionConsumablesDetails;

  private boolean investmentOptionShowPerCow;
  private boolean investmentOptionShowPerMilkingUnit;
  private boolean investmentOptionShowPerDay;
  private boolean investmentOptionShowPerMonth;
  private boolean investmentOptionShowPerYear;
  private boolean investmentOptionShowPerKgOfMilk;
  private boolean investmentOptionShowPerWorkingHours;

  private boolean investmentOptionShowSplitPayment;

  private String dateFormat;
  private String asqTeamLead;
  private boolean runDataExport;
  private boolean onlineFirstRun;

  private boolean investmentOptionReplaceTotalPerCow;
  private boolean investmentOptionReplaceTotalPerMilkingUnit;
  private boolean investmentOptionReplaceTotalPerDay;
  private boolean investmentOptionReplaceTotalPerMonth;
  private boolean investmentOptionReplaceTotalPerYear;
  private boolean investmentOptionReplaceTotalPerKgOfMilk;
  private boolean investmentOptionReplaceTotalPerWorkingHours;

  private Integer decimalSeparatorId;

  //Delivery overview report options
  private DeliveryOverviewReportItemOptionEnum deliveryOverviewItemOption;
  private DeliveryOverviewReportContractOptionEnum deliveryOverviewContractOption;
  private boolean deliveryOverviewIncludeAdditionalArticlesOption;
  private boolean deliveryOverviewTotalForAllCustomersOption;
  private boolean deliveryOverviewContractTotalOption;
  private boolean deliveryOverviewTotalForEachContractOption;
  private boolean deliveryOverviewMonthlyScheduleCustomerOption;
  private boolean deliveryOverviewMonthlyScheduleContractOption;
  private boolean enableTaskSpecificQrCodes;

  private Integer expirationStatusOverMonths;
  private Integer expirationStatusUnderMonths;

  private Map<Integer, CustomerInfoRestModel> customerInfo = new HashMap<>();

  private boolean requireUpgrade;
  private String remoteVersion;

  /** Hidden constructor */
  private UserSession() {
    // hide public constructor
  }

  /**
   * Gets a reference to the singleton container for the user related session data.
   *
   * @return would be the default instance
   */
  public static UserSession getInstance() {
    return INSTANCE;
  }

  public String getDateTimeFormat() {
    return MessageFormat.format(DATE_TIME_FORMAT_TXT, getDateFormat());
  }

  public Token getSessionToken() {
    return sessionToken;
  }

  public void setSessionToken(Token sessionToken) {
    this.sessionToken = sessionToken;
  }

  public Installation getInstallation() {
    return installation;
  }

  public void setInstallation(Installation installation) {
    this.installation = installation;
  }

  public UserRestModel getRemoteUser() {
    return remoteUser;
  }

  public void setRemoteUser(UserRestModel remoteUser) {
    this.remoteUser = remoteUser;
  }

  public User getActiveUser() {
    return activeUser;
  }

  public void setActiveUser(User activeUser) {
    this.activeUser = activeUser;
  }

  public AsqLocale getActiveLocale() {
    return activeLocale;
  }

  public void setActiveLocale(AsqLocale activeLocale) {
    this.activeLocale = activeLocale;
  }

  public Workspace getWorkspace() {
    return workspace;
  }

  public void setWorkspace(Workspace workspace) {
    this.workspace = workspace;
  }

  public Workspace getWorkspace2() {
    return workspace2;
  }

  public void setWorkspace2(Workspace workspace2) {
    this.workspace2 = workspace2;
  }

  public String getDateFormat() {
    if (dateFormat != null) {
      return dateFormat;
    } else {
      return DateFormatEnum.YYYY_MM_DD.getFormat();
    }
  }

  public void setDateFormat(String dateFormat) {
    this.dateFormat = dateFormat;
  }

  public String getAsqTeamLead() {
    if (asqTeamLead != null) {
      return asqTeamLead;
    } else {
      return " ";
    }
  }

  public void setAsqTeamLead(String asqTeamLead) {
    this.asqTeamLead = asqTeamLead;
  }

  public String getTimeFormat() {
    return TIME_FORMAT;
  }

  public String getBigDecimalFormat() {
    String format = "";

    return format;
  }

  public MeasurementSystem getMeasurementSystem() {
    return measurementSystem;
  }

  public void setMeasurementSystem(MeasurementSystem measurementSystem) {
    this.measurementSystem = measurementSystem;
  }

  public MeasurementUnit getLengthUnit() {
    return lengthUnit;
  }

  public void setLengthUnit(MeasurementUnit lengthUnit) {
    this.lengthUnit = lengthUnit;
  }

  public MeasurementUnit getWeightUnit() {
    return weightUnit;
  }

  public void setWeightUnit(MeasurementUnit weightUnit) {
    this.weightUnit = weightUnit;
  }

  public MeasurementUnit getVolumeUnit() {
    return volumeUnit;
  }

  public void setVolumeUnit(MeasurementUnit volumeUnit) {
    this.volumeUnit = volumeUnit;
  }

  public MeasurementUnit getDensityUnit() {
    return densityUnit;
  }

  public void setDensityUnit(MeasurementUnit densityUnit) {
    this.densityUnit = densityUnit;
  }

  public MeasurementUnit getPiecesUnit() {
    return piecesUnit;
  }

  public void setPiecesUnit(MeasurementUnit piecesUnit) {
    this.piecesUnit = piecesUnit;
  }

  public Currency getActiveCurrency() {
    return activeCurrency;
  }

  public void setActiveCurrency(Currency activeCurrency) {
    this.activeCurrency = activeCurrency;
  }

  public Map<String, String> getDerbyCredentials() {
    return derbyCredentials;
  }

  public void setDerbyCredentials(Map<String, String> derbyCredentials) {
    this.derbyCredentials = derbyCredentials;
  }

  public boolean isOnline() {
    return online;
  }

  public void setOnline(boolean online) {
    this.online = online;
  }

  public String getPreferredLanguageCode() {
    return preferredLanguageCode;
  }

  public void setPreferredLanguageCode(String preferredLanguageCode) {
    this.preferredLanguageCode = preferredLanguageCode;
  }

  public TeamUser getTeamUser() {
    return teamUser;
  }

  public void setTeamUser(TeamUser teamUser) {
    this.teamUser = teamUser;
  }

  public boolean isTeamLeader() {
    return teamLeader;
  }

  public void setTeamLeader(boolean teamLeader) {
    this.teamLeader = teamLeader;
  }

  public boolean isTeamSynchronizationEnabled() {
    return teamSynchronizationEnabled;
  }

  public void setTeamSynchronizationEnabled(boolean teamSynchronizationEnabled) {
    this.teamSynchronizationEnabled = teamSynchronizationEnabled;
  }

  public boolean isTeamSynchronizationAllowed() {
    return teamSynchronizationAllowed;
  }

  public void setTeamSynchronizationAllowed(boolean teamSynchronizationAllowed) {
    this.teamSynchronizationAllowed = teamSynchronizationAllowed;
  }

  public Timestamp getTeamSyncTimestamp() {
    return TemporalUtils.safeCopyOfTimestamp(teamSyncTimestamp);
  }

  public void setTeamSyncTimestamp(Timestamp teamSyncTimestamp) {
    this.teamSyncTimestamp = TemporalUtils.safeCopyOfTimestamp(teamSyncTimestamp);
  }

  public Timestamp getLastSyncTimestamp() {
    return TemporalUtils.safeCopyOfTimestamp(lastSyncTimestamp);
  }

  public void setLastSyncTimestamp(Timestamp lastSyncTimestamp) {
    this.lastSyncTimestamp = TemporalUtils.safeCopyOfTimestamp(lastSyncTimestamp);
  }

  public Timestamp getLocalDataExportTimestamp() {
    return TemporalUtils.safeCopyOfTimestamp(localDataExportTimestamp);
  }

  public void setLocalDataExportTimestamp(Timestamp localDataExportTimestamp) {
    this.localDataExportTimestamp = TemporalUtils.safeCopyOfTimestamp(localDataExportTimestamp);
  }

  public double getTeamTabSplitPos() {
    return teamTabSplitPos;
  }

  public void setTeamTabSplitPos(double teamTabSplitPos) {
    this.teamTabSplitPos = teamTabSplitPos;
  }

  public String getAsqVersion() {
    return asqVersion;
  }

  public void setAsqVersion(String asqVersion) {
    this.asqVersion = asqVersion;
  }

  public String getAsqReleaseVersion() {
    return asqReleaseVersion;
  }

  public void setAsqReleaseVersion(String asqReleaseVersion) {
    this.asqReleaseVersion = asqReleaseVersion;
  }

  public String getDashboardTabSplitPos() {
    return dashboardTabSplitPos;
  }

  public void setDashboardTabSplitPos(String dashboardTabSplitPos) {
    this.dashboardTabSplitPos = dashboardTabSplitPos;
  }

  public Timestamp getLastDashboardSyncTimestamp() {
    return TemporalUtils.safeCopyOfTimestamp(lastDashboardSyncTimestamp);
  }

  public void setLastDashboardSyncTimestamp(Timestamp lastDashboardSyncTimestamp) {
    this.lastDashboardSyncTimestamp = TemporalUtils.safeCopyOfTimestamp(lastDashboardSyncTimestamp);
  }

  public boolean isAutoBackup() {
    return autoBackup;
  }

  public void setAutoBackup(boolean autoBackup) {
    this.autoBackup = autoBackup;
  }

  public boolean isSuperUserAccess() {
    return superUserAccess;
  }

  public void setSuperUserAccess(boolean superUserAccess) {
    this.superUserAccess = superUserAccess;
  }

  public User getSuperUser() {
    return superUser;
  }

  public void setSuperUser(User superUser) {
    this.superUser = superUser;
  }

  public AgreedMaintenancePlanReportDetailsOptionEnum getInvestmentOptionServicesDetails() {
    return investmentOptionServicesDetails;
  }

  public void setInvestmentOptionServicesDetails(AgreedMaintenancePlanReportDetailsOptionEnum investmentOptionServicesDetails) {
    this.investmentOptionServicesDetails = investmentOptionServicesDetails;
  }

  public AgreedMaintenancePlanReportDetailsOptionEnum getInvestmentOptionLinersTubesDetails() {
    return investmentOptionLinersTubesDetails;
  }

  public void setInvestmentOptionLinersTubesDetails(AgreedMaintenancePlanReportDetailsOptionEnum investmentOptionLinersTubesDetails) {
    this.investmentOptionLinersTubesDetails = investmentOptionLinersTubesDetails;
  }

  public AgreedMaintenancePlanReportDetailsOptionEnum getInvestmentOptionConsumablesDetails() {
    return investmentOptionConsumablesDetails;
  }

  public void setInvestmentOptionConsumablesDetails(AgreedMaintenancePlanReportDetailsOptionEnum investmentOptionConsumablesDetails) {
    this.investmentOptionConsumablesDetails = investmentOptionConsumablesDetails;
  }

  public boolean isInvestmentOptionShowPerCow() {
    return investmentOptionShowPerCow;
  }

  public void setInvestmentOptionShowPerCow(boolean investmentOptionShowPerCow) {
    this.investmentOptionShowPerCow = investmentOptionShowPerCow;
  }

  public boolean isInvestmentOptionShowPerMilkingUnit() {
    return investmentOptionShowPerMilkingUnit;
  }

  public void setInvestmentOptionShowPerMilkingUnit(boolean investmentOptionShowPerMilkingUnit) {
    this.investmentOptionShowPerMilkingUnit = investmentOptionShowPerMilkingUnit;
  }

  public boolean isInvestmentOptionShowPerDay() {
    return investmentOptionShowPerDay;
  }

  public void setInvestmentOptionShowPerDay(boolean investmentOptionShowPerDay) {
    this.investmentOptionShowPerDay = investmentOptionShowPerDay;
  }

  public boolean isInvestmentOptionShowPerMonth() {
    return investmentOptionShowPerMonth;
  }

  public void setInvestmentOptionShowPerMonth(boolean investmentOptionShowPerMonth) {
    this.investmentOptionShowPerMonth = investmentOptionShowPerMonth;
  }

  public boolean isInvestmentOptionShowPerYear() {
    return investmentOptionShowPerYear;
  }

  public void setInvestmentOptionShowPerYear(boolean investmentOptionShowPerYear) {
    this.investmentOptionShowPerYear = investmentOptionShowPerYear;
  }

  public boolean isInvestmentOptionShowPerKgOfMilk() {
    return investmentOptionShowPerKgOfMilk;
  }

  public void setInvestmentOptionShowPerKgOfMilk(boolean investmentOptionShowPerKgOfMilk) {
    this.investmentOptionShowPerKgOfMilk = investmentOptionShowPerKgOfMilk;
  }

  public boolean isInvestmentOptionShowPerWorkingHours() {
    return investmentOptionShowPerWorkingHours;
  }

  public void setInvestmentOptionShowPerWorkingHours(boolean investmentOptionShowPerWorkingHours) {
    this.investmentOptionShowPerWorkingHours = investmentOptionShowPerWorkingHours;
  }

  public boolean isInvestmentOptionShowSplitPayment() {
    return investmentOptionShowSplitPayment;
  }

  public void setInvestmentOptionShowSplitPayment(boolean investmentOptionShowSplitPayment) {
    this.investmentOptionShowSplitPayment = investmentOptionShowSplitPayment;
  }

  public boolean isRunDataExport() {
    return runDataExport;
  }

  public void setRunDataExport(boolean runDataExport) {
    this.runDataExport = runDataExport;
  }

  public boolean isOnlineFirstRun() {
    return onlineFirstRun;
  }

  public void setOnlineFirstRun(boolean onlineFirstRun) {
    this.onlineFirstRun = onlineFirstRun;
  }

  public boolean isReadyForDataExport() {
    return this.runDataExport && this.activeUser != null && activeUser.getLastSyncDate() != null;
  }

  public boolean isInvestmentOptionReplaceTotalPerCow() {
    return investmentOptionReplaceTotalPerCow;
  }

  public void setInvestmentOptionReplaceTotalPerCow(boolean investmentOptionReplaceTotalPerCow) {
    this.investmentOptionReplaceTotalPerCow = investmentOptionReplaceTotalPerCow;
  }

  public boolean isInvestmentOptionReplaceTotalPerMilkingUnit() {
    return investmentOptionReplaceTotalPerMilkingUnit;
  }

  public void setInvestmentOptionReplaceTotalPerMilkingUnit(boolean investmentOptionReplaceTotalPerMilkingUnit) {
    this.investmentOptionReplaceTotalPerMilkingUnit = investmentOptionReplaceTotalPerMilkingUnit;
  }

  public boolean isInvestmentOptionReplaceTotalPerDay() {
    return investmentOptionReplaceTotalPerDay;
  }

  public void setInvestmentOptionReplaceTotalPerDay(boolean investmentOptionReplaceTotalPerDay) {
    this.investmentOptionReplaceTotalPerDay = investmentOptionReplaceTotalPerDay;
  }

  public boolean isInvestmentOptionReplaceTotalPerMonth() {
    return investmentOptionReplaceTotalPerMonth;
  }

  public void setInvestmentOptionReplaceTotalPerMonth(boolean investmentOptionReplaceTotalPerMonth) {
    this.investmentOptionReplaceTotalPerMonth = investmentOptionReplaceTotalPerMonth;
  }

  public boolean isInvestmentOptionReplaceTotalPerYear() {
    return investmentOptionReplaceTotalPerYear;
  }

  public void setInvestmentOptionReplaceTotalPerYear(boolean investmentOptionReplaceTotalPerYear) {
    this.investmentOptionReplaceTotalPerYear = investmentOptionReplaceTotalPerYear;
  }

  public boolean isInvestmentOptionReplaceTotalPerKgOfMilk() {
    return investmentOptionReplaceTotalPerKgOfMilk;
  }

  public void setInvestmentOptionReplaceTotalPerKgOfMilk(boolean investmentOptionReplaceTotalPerKgOfMilk) {
    this.investmentOptionReplaceTotalPerKgOfMilk = investmentOptionReplaceTotalPerKgOfMilk;
  }

  public boolean isInvestmentOptionReplaceTotalPerWorkingHours() {
    return investmentOptionReplaceTotalPerWorkingHours;
  }

  public void setInvestmentOptionReplaceTotalPerWorkingHours(boolean investmentOptionReplaceTotalPerWorkingHours) {
    this.investmentOptionReplaceTotalPerWorkingHours = investmentOptionReplaceTotalPerWorkingHours;
  }

  public Integer getDecimalSeparatorId() {
    return decimalSeparatorId;
  }

  public void setDecimalSeparatorId(Integer decimalSeparatorId) {
    this.decimalSeparatorId = decimalSeparatorId;
  }

  public DeliveryOverviewReportItemOptionEnum getDeliveryOverviewItemOption() {
    return deliveryOverviewItemOption;
  }

  public void setDeliveryOverviewItemOption(DeliveryOverviewReportItemOptionEnum deliveryOverviewItemOption) {
    this.deliveryOverviewItemOption = deliveryOverviewItemOption;
  }

  public DeliveryOverviewReportContractOptionEnum getDeliveryOverviewContractOption() {
    return deliveryOverviewContractOption;
  }

  public void setDeliveryOverviewContractOption(DeliveryOverviewReportContractOptionEnum deliveryOverviewContractOption) {
    this.deliveryOverviewContractOption = deliveryOverviewContractOption;
  }

  public boolean isDeliveryOverviewIncludeAdditionalArticlesOption() {
    return deliveryOverviewIncludeAdditionalArticlesOption;
  }

  public void setDeliveryOverviewIncludeAdditionalArticlesOption(boolean deliveryOverviewIncludeAdditionalArticlesOption) {
    this.deliveryOverviewIncludeAdditionalArticlesOption = deliveryOverviewIncludeAdditionalArticlesOption;
  }

  public boolean isDeliveryOverviewTotalForAllCustomersOption() {
    return deliveryOverviewTotalForAllCustomersOption;
  }

  public void setDeliveryOverviewTotalForAllCustomersOption(boolean deliveryOverviewTotalForAllCustomersOption) {
    this.deliveryOverviewTotalForAllCustomersOption = deliveryOverviewTotalForAllCustomersOption;
  }

  public boolean isDeliveryOverviewContractTotalOption() {
    return deliveryOverviewContractTotalOption;
  }

  public void setDeliveryOverviewContractTotalOption(boolean deliveryOverviewContractTotalOption) {
    this.deliveryOverviewContractTotalOption = deliveryOverviewContractTotalOption;
  }

  public boolean isDeliveryOverviewTotalForEachContractOption() {
    return deliveryOverviewTotalForEachContractOption;
  }

  public void setDeliveryOverviewTotalForEachContractOption(boolean deliveryOverviewTotalForEachContractOption) {
    this.deliveryOverviewTotalForEachContractOption = deliveryOverviewTotalForEachContractOption;
  }

  public boolean isDeliveryOverviewMonthlyScheduleCustomerOption() {
    return deliveryOverviewMonthlyScheduleCustomerOption;
  }

  public void setDeliveryOverviewMonthlyScheduleCustomerOption(boolean deliveryOverviewMonthlyScheduleCustomerOption) {
    this.deliveryOverviewMonthlyScheduleCustomerOption = deliveryOverviewMonthlyScheduleCustomerOption;
  }

  public boolean isDeliveryOverviewMonthlyScheduleContractOption() {
    return deliveryOverviewMonthlyScheduleContractOption;
  }

  public void setDeliveryOverviewMonthlyScheduleContractOption(boolean deliveryOverviewMonthlyScheduleContractOption) {
    this.deliveryOverviewMonthlyScheduleContractOption = deliveryOverviewMonthlyScheduleContractOption;
  }

  public boolean isEnableTaskSpecificQrCodes() {
    return enableTaskSpecificQrCodes;
  }

  public void setEnableTaskSpecificQrCodes(boolean enableTaskSpecificQrCodes) {
    this.enableTaskSpecificQrCodes = enableTaskSpecificQrCodes;
  }

  public Map<Integer, CustomerInfoRestModel> getCustomerInfo() {
    return customerInfo;
  }

  public void setCustomerInfo(Map<Integer, CustomerInfoRestModel> customerInfo) {
    this.customerInfo = customerInfo;
  }

  public boolean isRequireUpgrade() {
    return requireUpgrade;
  }

  public void setRequireUpgrade(boolean requireUpgrade) {
    this.requireUpgrade = requireUpgrade;
  }

  public String getRemoteVersion() {
    return remoteVersion;
  }

  public void setRemoteVersion(String remoteVersion) {
    this.remoteVersion = remoteVersion;
  }

  @Generated
  public Integer getExpirationStatusOverMonths() {
    return expirationStatusOverMonths;
  }

  @Generated
  public void setExpirationStatusOverMonths(Integer expirationStatusOverMonths) {
    this.expirationStatusOverMonths = expirationStatusOverMonths;
  }

  @Generated
  public Integer getExpirationStatusUnderMonths() {
    return expirationStatusUnderMonths;
  }

  @Generated
  public void setExpirationStatusUnderMonths(Integer expirationStatusUnderMonths) {
    this.expirationStatusUnderMonths = expirationStatusUnderMonths;
  }
}

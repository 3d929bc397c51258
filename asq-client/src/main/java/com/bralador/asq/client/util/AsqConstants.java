/*
 * Holds shared application constants: general settings, publish keys, web service error codes,
 * time spans, control and group type codes, payment terms, article numbers and other fixed values.
 * Some values are derived from others, such as the multi-year day counts built from DAYS_PER_YEAR.
 * The class cannot be instantiated.
 */
package com.bralador.asq.client.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;

public class AsqConstants {

    /** General application settings. */
    public static final boolean DEBUG_MODE = true;

    public static final String DEBUG_INSTALLATION_ID = "af0ccf1ffbccbdb3ccc676988e752d3afb7e59e4";

    public static final String DEFAULT_DATABASE_PATH = "/.asq";

    public static final String DEFAULT_APPLICATION_NAME = "ASQ";

    public static final char SPECIAL_CHARACTER_TAB = '\t';

    public static final char SPECIAL_CHARACTER_NEW_LINE = '\n';

    public static final String DEFAULT_ENCODING = "UTF-8";

    public static final long DEFAULT_LANGUAGE_ID = 1;

    /**
     * Two distinct status codes; any other value is neither active nor inactive.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 2;

    /**
     * 30 * 60 gives 1800.
     */
    public static final int TRANSACTION_TIMEOUT = 30 * 60;

    /**
     * Two decimal places; MIN_DOUBLE, 0.01, is the smallest step at this precision.
     */
    public static final int DEFAULT_PRECISION = 2;

    public static final String ASQ_SEED = "<ASQ_SEED_PLACEHOLDER>";

    /** Publish elements. */
    public static final String PUBLISH_USER_INTERFACE = "USER_INTERFACE";
    public static final String PUBLISH_BUSINESS_DATA = "BUSINESS_DATA";
    public static final String PUBLISH_PRICE_LIST = "PRICE_LIST";
    public static final String PUBLISH_DEALER_PRICE_LIST = "DEALER_PRICE_LIST";
    public static final String PUBLISH_CUSTOM_NOTIFICATION_LIST = "CUSTOM_NOTIFICATIONS";
    /**
     * An integer code placed among the String publish keys; it is not one of them.
     */
    public static final int MEASUREMENTSYSTEM_US_UNITS = 2;
    public static final String PUBLISH_BINARY_DATA = "BINARY_DATA";

    /** Login. */
    public static final int INVALID_LOGIN_COUNT = 5;

    /** Web service error codes. */
    public static final int WEB_SERVICE_ERROR_EXCEPTION = 100;
    /**
     * Codes 100 to 119 run in sequence with no gaps or repeats, so each code maps to exactly one
     * constant.
     */
    public static final int WEB_SERVICE_ERROR_INVALID_TOKEN = 101;
    public static final int WEB_SERVICE_ERROR_COUNTRY_NOT_FOUND = 102;
    public static final int WEB_SERVICE_ERROR_INVALID_LDAP_USER = 103;
    public static final int WEB_SERVICE_ERROR_INVALID_CENTRAL_USER_AND_ACTIVATION_CODE = 104;
    public static final int WEB_SERVICE_ERROR_INVALID_CENTRAL_USER_AND_INSTALLATION_ID = 105;
    public static final int WEB_SERVICE_ERROR_INVALID_INSTALLATION_ID = 106;
    public static final int WEB_SERVICE_ERROR_DUPLICATE_INSTALLATION_ID = 107;
    public static final int WEB_SERVICE_ERROR_USER_NOT_ACTIVE = 108;
    public static final int WEB_SERVICE_ERROR_USER_NOT_ALLOWED = 109;
    public static final int WEB_SERVICE_ERROR_INVALID_ACTIVATION_CODE = 110;
    public static final int WEB_SERVICE_ERROR_ACTIVATION_CODE_NOT_FOUND = 111;
    public static final int WEB_SERVICE_ERROR_ACTIVATION_CODE_NOT_ACTIVE = 112;
    public static final int WEB_SERVICE_ERROR_NO_BACKUPS_FOUND = 113;
    public static final int WEB_SERVICE_ERROR_NO_LICENSES_FOUND = 114;
    public static final int WEB_SERVICE_ERROR_NO_LOCAL_DATA_FOUND = 115;
    public static final int WEB_SERVICE_ERROR_CUSTOMER_SAP_ID_MANDATORY = 116;
    public static final int WEB_SERVICE_ERROR_BACKUP_NOT_FOUND = 117;
    public static final int WEB_SERVICE_ERROR_USER_NOT_FOUND = 118;
    public static final int WEB_SERVICE_ERROR_REMEMBER_ME_NOT_SET = 119;

    public static final int ONE_MINUTE_IN_MILLIS = 60 * 1000;

    /**
     * Each millisecond span is its named number of seconds times 1000; for example, the
     * twelve-second value is 12 * 1000 = 12000.
     */
    public static final int ONE_SECOND_IN_MILLIS = 1000;

    public static final int TWO_SECONDS_IN_MILLIS = 2000;

    public static final int THREE_SECONDS_IN_MILLIS = 3000;

    public static final int FIVE_SECONDS_IN_MILLIS = 5 * 1000;

    public static final int SEVEN_SECONDS_IN_MILLIS = 7000;

    public static final int TWELVE_SECONDS_IN_MILLIS = 12000;

    public static final int HOURS_PER_DAY = 24;

    /**
     * 730 equals 24 * 365 / 12, the 8760 hours of a 365-day year spread over twelve months.
     */
    public static final int AVERAGE_HOURS_PER_MONTH = 730;

    public static final int DAYS_PER_WEEK = 7;

    public static final int DAYS_PER_MONTH = 30;

    public static final int DAYS_PER_YEAR = 365;

    /**
     * 30.4375 is 365.25 divided by 12.
     */
    public static final double AVERAGE_DAYS_PER_MONTH = 30.4375;

    public static final int WEB_SERVICE_RETRY_COUNT = 5;

    public static final int SPONGE_REPLACEMENT_INTERVAL = 30;

    public static final int SPONGE_PIECES_PER_PACKAGE = 10;

    /**
     * 365.24 differs from the 365.25 behind AVERAGE_DAYS_PER_MONTH, so the two are not
     * interchangeable.
     */
    public static final double DAYS_PER_YEAR_PRECISE = 365.24;
    public static final int DAYS_IN_LEAP_YEAR = 366;
    /**
     * Half of DAYS_IN_LEAP_YEAR: 366 / 2 = 183.
     */
    public static final int DAYS_IN_HALF_LEAP_YEAR = 183;
    public static final int WEEKS_PER_YEAR = 52;
    public static final int MONTHS_PER_YEAR = 12;

    /**
     * 365 * 4 + 1 = 1461 and 365 * 6 + 1 = 2191, each span with one extra day added.
     */
    public static final int FOUR_YEARS_IN_DAYS = DAYS_PER_YEAR * 4 + 1;
    public static final int SIX_YEARS_IN_DAYS = DAYS_PER_YEAR * 6 + 1;

    /**
     * Each is the matching span above plus seven days: 365 * 4 + 8 = 1468 (1461 + 7) and 365 * 6 +
     * 8 = 2198 (2191 + 7).
     */
    public static final int FOUR_YEARS_MINUS_PLUS_WEEK_IN_DAYS = DAYS_PER_YEAR * 4 + 8;
    public static final int SIX_YEARS_MINUS_PLUS_WEEK_IN_DAYS = DAYS_PER_YEAR * 6 + 8;

    /**
     * Seven consecutive indices from 0 to 6.
     */
    public static final int CUSTOMER_CONTROL = 0;
    public static final int FARM_CONTROL = 1;
    public static final int BARN_CONTROL = 2;
    public static final int MILKING_CONTROL = 3;
    public static final int FEEDING_CONTROL = 4;
    public static final int COOLING_CONTROL = 5;
    public static final int QUOTATION_SYSTEM_GROUP_CONTROL = 6;

    public static final int PAYMENT_TERM_8 = 8;
    public static final int PAYMENT_TERM_10 = 10;
    public static final int PAYMENT_TERM_15 = 15;
    public static final int PAYMENT_TERM_20 = 20;
    public static final int PAYMENT_TERM_30 = 30;
    public static final int PAYMENT_TERM_45 = 45;
    public static final int PAYMENT_TERM_60 = 60;

    public static final int IMAGE_SIDE_16_PX = 16;

    /**
     * Group types are numbered 1 to 10 without gaps.
     */
    public static final int GROUP_TYPE_REGULAR = 1;
    public static final int GROUP_TYPE_UDDER_HYGIENE = 2;
    public static final int GROUP_TYPE_CIP_CLEANING = 3;
    public static final int GROUP_TYPE_ADDITIONAL_ARTICLES = 4;
    public static final int GROUP_TYPE_COOLING_TANK_CLEANING = 5;
    public static final int GROUP_TYPE_VMS = 6;
    public static final int GROUP_TYPE_VMS_OPTIONS = 7;
    public static final int GROUP_TYPE_VMS_CIP_CLEANING = 8;
    public static final int GROUP_TYPE_ADVISORY_TECHNICAL_SERVICES = 9;
    public static final int GROUP_TYPE_ADVISORY_CONTRACT_SERVICES = 10;

    public static final String LIQUID_STATE = "Liquid";
    public static final String POWDER_STATE = "Powder";

    public static final int CONSUMABLE_TYPE_WASH_TUBE = 13;

    public static final int SHOW_NOTIFICATION_WASH_TUBES = 1;

    public static final String SFC_SCHEDULE_DELIMITER = ",";

    /**
     * All twelve values from 1 through 12, joined by SFC_SCHEDULE_DELIMITER; splitting on that
     * delimiter yields twelve entries.
     */
    public static final String SFC_FULL_SCHEDULE = "1,2,3,4,5,6,7,8,9,10,11,12";

    /**
     * Declared long, so arithmetic with it is carried out in long.
     */
    public static final long PERCENT = 100;

    public static final double MIN_DOUBLE = 0.01d;

    /**
     * 9.999999999E07 is 99,999,999.99, the largest value below 100,000,000 that has the two
     * decimals of DEFAULT_PRECISION.
     */
    public static final double MAX_DOUBLE = 9.999999999E07;

    /**
     * Shared BigDecimal values; BigDecimal is immutable, so callers cannot change them.
     */
    public static final BigDecimal DEFAULT_CLEANING_VOL_VMS = BigDecimal.valueOf(50);
    public static final BigDecimal BIG_DECIMAL_TWO = BigDecimal.valueOf(2);

    public static final String EMERGENCY_SERVICE_FEE_WITH_SAND_BEDDING_ARTICLE = "ESFWSB";
    public static final String EMERGENCY_SERVICE_FEE_NO_SAND_BEDDING_ARTICLE = "ESFNSB";

    public static final String EMERGENCY_SERVICE_FEE_HN100_WITH_SAND_BEDDING_ARTICLE = "ESFHWSB";
    public static final String EMERGENCY_SERVICE_FEE_HN100_NO_SAND_BEDDING_ARTICLE = "ESFHNSB";

    public static final String EMERGENCY_SERVICE_CO_PAYMENT_FEE_ARTICLE = "ESCPF";

    public static final String EMERGENCY_FEE_RENEWAL_WITH_SAND_BEDDING_ARTICLE = "EFRENEWWSB";

    public static final String EMERGENCY_FEE_RENEWAL_NO_SAND_BEDDING_ARTICLE = "EFRENEWNSB";

    public static final String EMERGENCY_FEE_RENEWAL_HN100_WITH_SAND_BEDDING_ARTICLE = "EFRENEWWSBHN100";
    public static final String EMERGENCY_FEE_RENEWAL_HN100_NO_SAND_BEDDING_ARTICLE = "EFRENEWNSBHN100";

    public static final String LABOR_ARTICLE = "LABOR";

    public static final String SPONGE_ARTICLE = "91309280";

    public static final String HYDRAULIC_OIL_ARTICLE = "95662030";

    public static final String CARTRIDGE_KIT_ARTICLE = "2150009542";
    public static final String CARTRIDGE_KIT_ARTICLE_2 = "2150023838";

    public static final String OCC_KIT_ISAI_PLUS_ARTICLE = "2150030427";

    public static final String OCC_KIT_ISAI_PLUS_ARTICLE_2 = "2150025327";

    public static final String OCC_KIT_NON_ISAI_ARTICLE = "2150030428";

    public static final String FEEDING_STATION_CFR100_SFC_PART_ARTICLE = "4786048323";
    public static final int FEEDING_STATION_CFR100_EXCLUDE_SERVICE_TASK_COUNT = 3;

    public static final BigDecimal SHORT_PULSE_TUBES_PER_MILKING_UNIT_DEFAULT = BigDecimal.valueOf(4);
    public static final BigDecimal SHORT_MILK_TUBES_PER_MILKING_UNIT_DEFAULT = BigDecimal.valueOf(4);

    public static final boolean VMS_2_0_ENABLED = true;

    public static final String GLOBAL_STRING_NOT_SUPPORTED_YET = "Not supported yet.";

    public static final String GLOBAL_STRING_WRONG_EXECUTION = "Something is wrong. We should not get in here.";

    public static final String IMPORTED_MESSAGE = "Imported";

    public static final int HOURS_1000 = 1000;

    public static final int HOURS_2000 = 2000;

    public static final int HOURS_4000 = 4000;

    public static final int HOURS_8000 = 8000;

    public static final int MONTHS_6 = 6;

    public static final int MONTHS_12 = 12;

    /**
     * The L suffix makes the product a long: 2 * 1024 * 1024 = 2,097,152.
     */
    public static final long SIZE_2MB = 2 * 1024L * 1024L;

    public static final String IMAGE_BMP = "image/bmp";

    public static final String IMAGE_JPG = "image/jpeg";

    public static final String IMAGE_PNG = "image/png";

    /**
     * Entity type codes 9 and 10; no other entity type values are defined here.
     */
    public static final int ENTITY_TYPE_CONSUMABLE = 9;

    public static final int ENTITY_TYPE_PART = 10;

    public static final long DEFAULT_SEQUENCE_VALUE = 1000000000;

    /**
     * Built from a LocalDate at start of day, so the time part is midnight.
     */
    public static final LocalDateTime DATA_SYNC_START_DATE = LocalDate.of(2000, Month.JANUARY, 1).atStartOfDay();

    public static final String ADVISORY_CONTRACT_SERVICE_CMS_SCAN_SHORT_NAME = "CMPS";

    public static final String ADVISORY_CONTRACT_SERVICE_VMS_SCAN_SHORT_NAME = "VMCFS";

    public static final String ADVISORY_CONTRACT_SERVICE_ON_FARM_SHORT_NAME = "DAOF";

    public static final String ADVISORY_CONTRACT_SERVICE_ONLINE_SHORT_NAME = "DAOL";

    public static final String ADVISORY_CONTRACT_SERVICE_CMS_QUICK_SCAN_SHORT_NAME = "CMPQS";

    public static final String ADVISORY_CONTRACT_SERVICE_VMS_QUICK_SCAN_SHORT_NAME = "VMCFQS";

    public static final String ADVISORY_CONTRACT_SERVICE_MASTITIS_RISK_SHORT_NAME = "MRA";

    public static final String HN100_SFC_PART_ARTICLE_RELATED_TO_MSU = "2150053102";

    public static final String HN100_SFC_PART_ARTICLE_NOT_RELATED_TO_MSU = "2150021481";

    public static final String SPECIFIC_CARTRIDGE_FOR_LINER_1 = "2150004719";

    public static final String SECURITY_ROLE_COUNTRY_ADMINISTRATOR_NAME = "Country Administrator";

    /**
     * Throws even when reached through reflection, so no instance can be made.
     */
    private AsqConstants() {
        throw new IllegalAccessError("Utility class");
    }
}

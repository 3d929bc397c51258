/*
 * Lists the application preferences as constants, each with a numeric id, a string name and a
 * default value that is stored as a string.
 */
package com.bralador.asq.client;

import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum;

public enum ApplicationPreferenceEnum {

	/**
	 * Ids run from 1 to 54 in declaration order with no gaps, and each name string repeats its
	 * constant's identifier. Every default is text, so flag entries use "TRUE" or "FALSE" and
	 * numeric entries use strings such as "1", "-1" or "0.5". Callers must parse the value
	 * themselves.
	 */
	MEASUREMENT_SYSTEM(Integer.valueOf(1), "MEASUREMENT_SYSTEM", "1"), MEASUREMENT_LENGTH_UNIT(Integer.valueOf(2),
			"MEASUREMENT_LENGTH_UNIT", "1"), MEASUREMENT_WEIGHT_UNIT(Integer.valueOf(3), "MEASUREMENT_WEIGHT_UNIT",
					"2"), MEASUREMENT_VOLUME_UNIT(Integer.valueOf(4), "MEASUREMENT_VOLUME_UNIT",
							"3"), MEASUREMENT_DENSITY_UNIT(Integer.valueOf(5), "MEASUREMENT_DENSITY_UNIT", "4"),
	/**
	 * The three INVESTMENT_OPTION_*_DETAILS entries take their default from
	 * AgreedMaintenancePlanReportDetailsOptionEnum.DETAILED.name(), which is that constant's exact
	 * identifier. Passing the stored value to that enum's valueOf therefore gives back DETAILED.
	 * DASHBOARD_TAB_SPLIT_POS defaults to three semicolon-separated fractions, while
	 * TEAM_TAB_SPLIT_POS holds a single fraction.
	 */
	CURRENT_USER_ID(Integer.valueOf(6), "CURRENT_USER_ID", "-1"), CURRENT_TEAM_ID(Integer.valueOf(7),
			"CURRENT_TEAM_ID", "-1"), TEAM_LEADER(Integer.valueOf(8), "TEAM_LEADER",
					"FALSE"), SYNC_ENABLED(Integer.valueOf(9), "SYNC_ENABLED",
							"FALSE"), TEAM_SYNC_TIMESTAMP(Integer.valueOf(10), "TEAM_SYNC_TIMESTAMP",
									""), LAST_SYNC_TIMESTAMP(Integer.valueOf(11), "LAST_SYNC_TIMESTAMP",
											""), TEAM_TAB_SPLIT_POS(Integer.valueOf(12), "TEAM_TAB_SPLIT_POS",
													"0.5"), ASQ_VERSION(Integer.valueOf(13), "ASQ_VERSION",
															"0.0.0.0"), ASQ_SVN_REVISION(Integer.valueOf(14),
																	"ASQ_SVN_REVISION",
																	"0"), LAST_BACKUP_TIMESTAMP(Integer.valueOf(15),
																			"LAST_BACKUP_TIMESTAMP",
																			""), LAST_USED_LOCATION(Integer.valueOf(16),
																					"LAST_USED_LOCATION",
																					""), ASQ_RELEASE_VERSION(
																							Integer.valueOf(17),
																							"ASQ_RELEASE_VERSION",
																							"0.0.0.0"), DASHBOARD_TAB_SPLIT_POS(
																									Integer.valueOf(18),
																									"DASHBOARD_TAB_SPLIT_POS",
																									"0.5;0.3;0.6"), LOCAL_DATA_EXPORT_TIMESTAMP(
																											Integer.valueOf(19),
																											"LOCAL_DATA_EXPORT_TIMESTAMP",
																											""), LAST_DASHBOARD_SYNC_TIMESTAMP(
																													Integer.valueOf(
																															20),
																													"LAST_DASHBOARD_SYNC_TIMESTAMP",
																													""), AUTO_BACKUP(
																															Integer.valueOf(
																																	21),
																															"AUTO_BACKUP",
																															"TRUE"), INVESTMENT_OPTION_SERVICES_DETAILS(
																																	Integer.valueOf(
																																			22),
																																	"INVESTMENT_OPTION_SERVICES_DETAILS",
																																	AgreedMaintenancePlanReportDetailsOptionEnum.DETAILED
																																			.name()), INVESTMENT_OPTION_LINERS_TUBES_DETAILS(
																																					Integer.valueOf(
																																							23),
																																					"INVESTMENT_OPTION_LINERS_TUBES_DETAILS",
																																					AgreedMaintenancePlanReportDetailsOptionEnum.DETAILED
																																							.name()), INVESTMENT_OPTION_CONSUMABLES_DETAILS(
																																									Integer.valueOf(
																																											24),
																																									"INVESTMENT_OPTION_CONSUMABLES_DETAILS",
																																									AgreedMaintenancePlanReportDetailsOptionEnum.DETAILED
																																											.name()), INVESTMENT_OPTION_SHOW_PER_COW(
																																													Integer.valueOf(
																																															25),
																																													"INVESTMENT_OPTION_SHOW_PER_COW",
																																													"TRUE"), INVESTMENT_OPTION_SHOW_PER_MILKING_UNIT(
																																															Integer.valueOf(
																																																	26),
																																															"INVESTMENT_OPTION_SHOW_PER_MILKING_UNIT",
																																															"TRUE"), INVESTMENT_OPTION_SHOW_PER_DAY(
																																																	Integer.valueOf(
																																																			27),
																																																	"INVESTMENT_OPTION_SHOW_PER_DAY",
																																																	"TRUE"), INVESTMENT_OPTION_SHOW_PER_MONTH(
																																																			Integer.valueOf(
																																																					28),
																																																			"INVESTMENT_OPTION_SHOW_PER_MONTH",
																																																			"TRUE"), INVESTMENT_OPTION_SHOW_PER_YEAR(
																																																					Integer.valueOf(
																																																							29),
																																																					"INVESTMENT_OPTION_SHOW_PER_YEAR",
																																																					"TRUE"), INVESTMENT_OPTION_SHOW_PER_KG_OF_MILK(
																																																							Integer.valueOf(
																																																									30),
																																																							"INVESTMENT_OPTION_SHOW_PER_KG_OF_MILK",
																																																							"TRUE"), INVESTMENT_OPTION_SHOW_SPLIT_PAYMENT(
																																																									Integer.valueOf(
																																																											31),
																																																									"INVESTMENT_OPTION_SHOW_SPLIT_PAYMENT",
																																																									"TRUE"), DATE_FORMAT(
																																																											Integer.valueOf(
																																																													32),
																																																											"DATE_FORMAT",
																																																											"yyyy-MM-dd"), RUN_DATA_EXPORT(
																																																													Integer.valueOf(
																																																															33),
																																																													"RUN_DATA_EXPORT",
																																																													"TRUE"), INVESTMENT_OPTION_REPLACE_TOTAL_PER_COW(
																																																															Integer.valueOf(
																																																																	34),
																																																															"INVESTMENT_OPTION_REPLACE_TOTAL_PER_COW",
																																																															"FALSE"), INVESTMENT_OPTION_REPLACE_TOTAL_PER_MILKING_UNIT(
																																																																	Integer.valueOf(
																																																																			35),
																																																																	"INVESTMENT_OPTION_REPLACE_TOTAL_PER_MILKING_UNIT",
																																																																	"FALSE"), INVESTMENT_OPTION_REPLACE_TOTAL_PER_DAY(
																																																																			Integer.valueOf(
																																																																					36),
																																																																			"INVESTMENT_OPTION_REPLACE_TOTAL_PER_DAY",
																																																																			"FALSE"), INVESTMENT_OPTION_REPLACE_TOTAL_PER_MONTH(
																																																																					Integer.valueOf(
																																																																							37),
																																																																					"INVESTMENT_OPTION_REPLACE_TOTAL_PER_MONTH",
																																																																					"FALSE"), INVESTMENT_OPTION_REPLACE_TOTAL_PER_YEAR(
																																																																							Integer.valueOf(
																																																																									38),
																																																																							"INVESTMENT_OPTION_REPLACE_TOTAL_PER_YEAR",
																																																																							"FALSE"), INVESTMENT_OPTION_REPLACE_TOTAL_PER_KG_OF_MILK(
																																																																									Integer.valueOf(
																																																																											39),
																																																																									"INVESTMENT_OPTION_REPLACE_TOTAL_PER_KG_OF_MILK",
																																																																									"FALSE"), ONLINE_FIRST_RUN(
																																																																											Integer.valueOf(
																																																																													40),
																																																																											"ONLINE_FIRST_RUN",
																																																																											"FALSE"), INVESTMENT_OPTION_SHOW_PER_WORKING_HOURS(
																																																																													Integer.valueOf(
																																																																															41),
																																																																													"INVESTMENT_OPTION_SHOW_PER_WORKING_HOURS",
																																																																													"TRUE"), INVESTMENT_OPTION_REPLACE_TOTAL_PER_WORKING_HOURS(
																																																																															Integer.valueOf(
																																																																																	42),
																																																																															"INVESTMENT_OPTION_REPLACE_TOTAL_PER_WORKING_HOURS",
																																																																															"FALSE"), DECIMAL_SEPARATOR_ID(
																																																																																	Integer.valueOf(
																																																																																			43),
																																																																																	"DECIMAL_SEPARATOR_ID",
																																																																																	"0"), DELIVERY_OVERVIEW_ITEM_OPTION(
																																																																																			Integer.valueOf(
																																																																																					44),
																																																																																			"DELIVERY_OVERVIEW_ITEM_OPTION",
																																																																																			"CONSUMABLES"), DELIVERY_OVERVIEW_CONTRACT_OPTION(
																																																																																					Integer.valueOf(
																																																																																							45),
																																																																																					"DELIVERY_OVERVIEW_CONTRACT_OPTION",
																																																																																					"SIGNED"), DELIVERY_OVERVIEW_INCLUDE_ADDITIONAL_ARTICLES_OPTION(
																																																																																							Integer.valueOf(
																																																																																									46),
																																																																																							"DELIVERY_OVERVIEW_INCLUDE_ADDITIONAL_ARTICLES_OPTION",
																																																																																							"FALSE"), DELIVERY_OVERVIEW_TOTAL_FOR_ALL_CUSTOMERS_OPTION(
																																																																																									Integer.valueOf(
																																																																																											47),
																																																																																									"DELIVERY_OVERVIEW_TOTAL_FOR_ALL_CUSTOMERS_OPTION",
																																																																																									"FALSE"), DELIVERY_OVERVIEW_CONTRACT_TOTAL_OPTION(
																																																																																											Integer.valueOf(
																																																																																													48),
																																																																																											"DELIVERY_OVERVIEW_CONTRACT_TOTAL_OPTION",
																																																																																											"FALSE"), DELIVERY_OVERVIEW_TOTAL_FOR_EACH_CONTRACT_OPTION(
																																																																																													Integer.valueOf(
																																																																																															49),
																																																																																													"DELIVERY_OVERVIEW_TOTAL_FOR_EACH_CONTRACT_OPTION",
																																																																																													"FALSE"), DELIVERY_OVERVIEW_MONTHLY_SCHEDULE_CUSTOMER_OPTION(
																																																																																															Integer.valueOf(
																																																																																																	50),
																																																																																															"DELIVERY_OVERVIEW_MONTHLY_SCHEDULE_CUSTOMER_OPTION",
																																																																																															"FALSE"), DELIVERY_OVERVIEW_MONTHLY_SCHEDULE_CONTRACT_OPTION(
																																																																																																	Integer.valueOf(
																																																																																																			51),
																																																																																																	"DELIVERY_OVERVIEW_MONTHLY_SCHEDULE_CONTRACT_OPTION",
																																																																																																	"FALSE"), ENABLE_TASK_SPECIFIC_QR_CODES(
																																																																																																			Integer.valueOf(
																																																																																																					52),
																																																																																																			"ENABLE_TASK_SPECIFIC_QR_CODES",
																																																																																																			"FALSE"), EXPIRATION_STATUS_OVER_MONTHS(
																																																																																																					Integer.valueOf(
																																																																																																							53),
																																																																																																					"EXPIRATION_STATUS_OVER_MONTHS",
																																																																																																					"9"), EXPIRATION_STATUS_UNDER_MONTHS(
																																																																																																							Integer.valueOf(
																																																																																																									54),
																																																																																																							"EXPIRATION_STATUS_UNDER_MONTHS",
																																																																																																							"3");

	/**
	 * Boxed so that it can be compared with Integer.equals in equalsId.
	 */
	private final Integer id;
	/**
	 * Kept apart from Enum.name(), although for every constant the two hold the same text.
	 */
	private final String name;
	/**
	 * Never null. Some entries default to an empty string instead of a value.
	 */
	private final String defaultValue;

	ApplicationPreferenceEnum(final Integer id, final String name, final String defaultValue) {
		this.id = id;
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public Integer getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Compares by value, not by reference, so a freshly boxed Integer still matches. For example,
	 * SYNC_ENABLED.equalsId(Integer.valueOf(9)) is true, and a null argument gives false instead
	 * of throwing.
	 */
	public boolean equalsId(Integer testedId) {
		return (testedId != null) && testedId.equals(this.id);
	}

}

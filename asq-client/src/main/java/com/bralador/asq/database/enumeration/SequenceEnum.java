/*
 * Gives each constant the exact name of one database sequence, fixed when the constant is built
 * and read back through getSequenceName or matched through equalsSequenceName. Names are lower
 * case with a _seq suffix, but they do not always follow the constant name letter for letter:
 * CUSTOM_NOTIFICATIONS maps to custom_notification_seq. Callers must therefore use the stored
 * string rather than build one from name().
 */
package com.bralador.asq.database.enumeration;

/*
 *	Enumeration for all sequence names
 */
public enum SequenceEnum {

	ADDRESSES("addresses_seq"),
	CUSTOMERS("customers_seq"),
	FARMS("farms_seq"),
	BARNS("barns_seq"),
	QUOTATIONS("quotations_seq"),
	DOSAGES("dosages_seq"),
	ADDITIONAL_ARTICLES("additional_articles_seq"),
	MAINTENANCE_VISITS("maintenance_visits_seq"),
	QUOTATION_SYSTEM_GROUPS("quotation_system_groups_seq"),
	QUOTATION_LINER_GUIDE_HERD_STDEV("quotation_liner_guide_herd_stdev_seq"),
	TEMPLATES("templates_seq"),
	TEMPLATE_SYSTEM_PARAMETERS("template_system_parameters_seq"),
	TEMPLATE_PLANT_PARAMETERS("template_plant_parameters_seq"),
	TEMPLATE_GROUPS("template_groups_seq"),
	TEMPLATE_ASSETS("template_assets_seq"),
	TEMPLATE_DOSAGES("template_dosages_seq"),
	TEMPLATE_DETERGENTS("template_detergents_seq"),
	TEMPLATE_ADDITIONAL_ARTICLES("template_additional_articles_seq"),
	TEMPLATE_VMS_PARAMETERS("template_vms_parameters_seq"),
	TEMPLATE_ASSETS_VMS_INSTANCES("template_assets_vms_instances_seq"),
	TEMPLATE_SFCS("template_sfcs_seq"),
	TEMPLATE_LINER_GUIDE_DATA("template_liner_guide_data_seq"),
	TEMPLATE_ANIMAL_TYPES("template_animal_types_seq"),
	TEMPLATE_ADVISORY_CONTRACT_PARAMETERS("template_advisory_contract_parameters_seq"),
	DASHBOARD_CUSTOMERS("dashboard_customers_seq"),
	DASHBOARD_DEALERS("dashboard_dealers_seq"),
	DASHBOARD_DEALER_GROUPS("dashboard_dealer_groups_seq"),
	DASHBOARD_QUOTATIONS("dashboard_quotations_seq"),
	PRICES_VERSION("prices_version_seq"),
	NOTIFICATION("notification_seq"),
	NOTIFICATION_GROUP("notification_group_seq"),
	USER_PREFERENCES("user_preferences_seq"),
	USERS("users_seq"),
	LICENSES("licenses_seq"),
	SNAPSHOT("snapshot_seq"),
	SNAPSHOT_ADDITIONAL_ARTICLE("snapshot_additional_article_seq"),
	SNAPSHOT_ASSET("snapshot_asset_seq"),
	SNAPSHOT_ASSETS_VMS_INSTANCE("snapshot_assets_vms_instance_seq"),
	SNAPSHOT_DETERGENT("snapshot_detergent_seq"),
	SNAPSHOT_DOSAGE("snapshot_dosage_seq"),
	SNAPSHOT_GROUP("snapshot_group_seq"),
	SNAPSHOT_PLANT_PARAMETER("snapshot_plant_parameter_seq"),
	SNAPSHOT_VMS_INSTANCE("snapshot_vms_instance_seq"),
	SNAPSHOT_SFC("snapshot_sfc_seq"),
	SNAPSHOT_PART("snapshot_part_seq"),
	SNAPSHOT_DISCOUNTS_INTEREST("snapshot_discounts_interest_seq"),
	SNAPSHOT_VISIT_TASK("snapshot_visit_task_seq"),
	SNAPSHOT_MAINTENANCE_VISIT("snapshot_maintenance_visit_seq"),
	SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS("snapshot_advisory_contract_parameters_seq"),
	CUSTOM_ADDITIONAL_ARTICLES("custom_additional_articles_seq"),
	CUSTOM_NOTIFICATIONS("custom_notification_seq");

	/**
	 * Set once by the private constructor and final, so each constant keeps one sequence name for
	 * the life of the program.
	 */
	private final String sequenceName;

	private SequenceEnum(final String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public String getSequenceName() {
		return sequenceName;
	}
	
	/**
	 * Returns false for null instead of throwing. The match is exact and case sensitive, so for
	 * ADDRESSES the string addresses_seq matches while ADDRESSES_SEQ or addresses do not.
	 */
	public boolean equalsSequenceName(String other) {
		return other == null ? false : sequenceName.equals(other);
	}

}

/*
 * Shared string constants for the report code. They hold classpath paths of style sheets, images,
 * style templates (.jrtx) and compiled Jasper templates (.jasper), plus the keys under which
 * values are stored in report parameter maps. Paths begin with "/" so that getResourceAsStream
 * resolves them from the classpath root.
 */
package com.bralador.asq.client.report;

public final class ReportConst {
	/**
	 * Style sheet resource paths, kept next to the image paths below.
	 */
	public static final String BRALADOR_DEFAULT_CSS = "/styles/bralador-webview.css";
	public static final String BRALADOR_PLAN_CSS = "/styles/bralador-plan-webview.css";
	/**
	 * Image resource paths, given as absolute classpath locations.
	 */
	public static final String BRALADOR_HEADER_LOGO = "/img/BralaDor_Logo.png";
	public static final String BRALADOR_INSERVICE_LOGO = "/img/in-service-logo.png";
	public static final String BRALADOR_INSERVICE_IMAGE = "/img/in-service-image.png";
	/**
	 * Keys into a report's parameter map; their text must match the parameter names declared in
	 * the templates that read them.
	 */
	public static final String STYLES_TEMPLATE_PARAMETER_NAME = "stylesTemplate";
	public static final String LOGO_PARAMETER_NAME = "imgLogo";
	public static final String WARN_PARAMETER_NAME = "warnImg";
	public static final String REPORT_HEADER_PARAMETER_NAME = "header";
	public static final String SUMMARY_PARAMETER_NAME = "summary";
	public static final String DETAILS_PARAMETER_NAME = "details";
	public static final String SERVICE_VISIT_TABLE_PARAMETER_NAME = "visitTable";
	public static final String HEADER_SUBREPORT_PARAMETER_NAME = "headerSubreport";
	public static final String PLAN_SUBREPORT_PARAMETER_NAME = "planSubreport";
	public static final String TIMELINE_SUBREPORT_PARAMETER_NAME = "timelineSubreport";

	/**
	 * Parameter keys for small status images and logos passed to the templates.
	 */
	public static final String GREEN_CHECKMARK_PARAMETER_NAME = "greenCheckmarkImg";
	public static final String RED_CROSS_PARAMETER_NAME = "redCrossImg";
	public static final String GREEN_DOT_PARAMETER_NAME = "greenDotImg";
	public static final String BLUE_DOT_PARAMETER_NAME = "blueDotImg";
	public static final String INSERVICE_LOGO_PARAMETER_NAME = "inserviceImgLogo";
	public static final String CHECKED_PARAMETER_NAME = "doneChecked";
	public static final String UNCHECKED_PARAMETER_NAME = "doneUnchecked";

	/**
	 * ReportBuilder.exportReportToPdf reads this key as a Boolean; true appends the AGREEMENT
	 * license PDF to the exported report.
	 */
	public static final String USE_BRALADOR_TERMS_PARAMETER_NAME = "useBraladorTermsOfService";

	//style templates
	public static final String REPORT_STYLES_TEMPLATE = "/templates/report-styles.jrtx";
	/**
	 * Style template paths, the second one being the unicode variant of the first.
	 */
	public static final String UNICODE_STYLES_TEMPLATE = "/templates/report-styles-unicode.jrtx";

	//jasper templates
	public static final String CUSTOMERS_REPORT = "/templates/jasper/customers.jasper";
	/**
	 * Compiled template paths, loaded by ReportBuilder.prepareReport through getTemplateName; a
	 * wrong path makes the load fail with JRException.
	 */
	public static final String MILKING_SUMMARY_TEMPLATE = "/templates/jasper/milking-summary.jasper";
	public static final String MILKING_SERVICE_VISIT_TEMPLATE = "/templates/jasper/milking-service-visit.jasper";
	public static final String MILKING_VISIT_SFC_TEMPLATE = "/templates/jasper/milking-visit-sfc.jasper";
	public static final String MILKING_VISIT_ADDITIONAL_ARTICLES_TEMPLATE = "/templates/jasper/milking-visit-additional-articles.jasper";
	public static final String MILKING_VISIT_ADVISORY_TECHNICAL_SERVICES_TEMPLATE = "/templates/jasper/milking-visit-advisory-services.jasper";
	public static final String MILKING_CONSUMABLES_TEMPLATE = "/templates/jasper/milking-consumables.jasper";
	public static final String MILKING_CONSUMABLES_DELIVERY_TEMPLATE = "/templates/jasper/milking-consumables-delivery.jasper";
	public static final String FEEDING_SUMMARY_TEMPLATE = "/templates/jasper/feeding-summary.jasper";
	public static final String FEEDING_SERVICE_VISIT_TEMPLATE = "/templates/jasper/feeding-service-visit.jasper";
	public static final String VISIT_SFC_TEMPLATE = "/templates/jasper/visit-sfc.jasper";
	public static final String VISIT_ADDITIONAL_ARTICLES_TEMPLATE = "/templates/jasper/visit-additional-articles.jasper";
	public static final String VISIT_ADVISORY_TECHNICAL_SERVICES_TEMPLATE = "/templates/jasper/visit-advisory-services.jasper";
	public static final String COOLING_SUMMARY_TEMPLATE = "/templates/jasper/cooling-summary.jasper";
	public static final String COOLING_SERVICE_VISIT_TEMPLATE = "/templates/jasper/cooling-service-visit.jasper";
	public static final String COOLING_CONSUMABLES_TEMPLATE = "/templates/jasper/cooling-consumables.jasper";
	public static final String COOLING_CONSUMABLES_DELIVERY_TEMPLATE = "/templates/jasper/cooling-consumables-delivery.jasper";
	public static final String VMS_SUMMARY_TEMPLATE = "/templates/jasper/vms-summary.jasper";
	public static final String VMS_SERVICE_VISIT_TEMPLATE = "/templates/jasper/vms-service-visit.jasper";
	public static final String VMS_SERVICE_TECHNICIAN_TEMPLATE = "/templates/jasper/vms-service-technician.jasper";
	public static final String VMS_CONSUMABLES_TEMPLATE = "/templates/jasper/vms-consumables.jasper";
	public static final String VMS_CONSUMABLES_DELIVERY_TEMPLATE = "/templates/jasper/vms-consumables-delivery.jasper";
	public static final String VMS_VISIT_COMPLEX_SFC_TEMPLATE = "/templates/jasper/vms-visit-complex-sfc.jasper";
	public static final String VMS_VISIT_SIMPLE_SFC_TEMPLATE = "/templates/jasper/vms-visit-simple-sfc.jasper";
	public static final String VMS_VISIT_VACUUM_SFC_TEMPLATE = "/templates/jasper/vms-visit-vacuum-sfc.jasper";

	/**
	 * Header and timeline template paths, kept apart from the main report templates above.
	 */
	public static final String COMMON_HEADER_TEMPLATE = "/templates/jasper/common-header.jasper";
	public static final String MILKING_HEADER_TEMPLATE = "/templates/jasper/milking-header.jasper";
	public static final String FEEDING_HEADER_TEMPLATE = "/templates/jasper/feeding-header.jasper";
	public static final String COOLING_HEADER_TEMPLATE = "/templates/jasper/cooling-header.jasper";
	public static final String DELIVERY_TIMELINE_TEMPLATE = "/templates/jasper/delivery-timeline.jasper";
	public static final String VMS_HEADER_TEMPLATE = "/templates/jasper/vms-header.jasper";

	/**
	 * Throws even when reached by reflection, so the class is never instantiated.
	 */
	private ReportConst() {
		throw new IllegalAccessError("Utility class");
	}
}

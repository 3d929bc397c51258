/*
 * Two options, DETAILED or TOTAL, for agreed maintenance plan report details.
 */
package com.bralador.asq.client.model.enumeration;

public enum AgreedMaintenancePlanReportDetailsOptionEnum {
	DETAILED, TOTAL
}

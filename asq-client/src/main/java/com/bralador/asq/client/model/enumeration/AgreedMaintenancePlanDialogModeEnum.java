/*
 * Two modes, ADMIN and REPORT, for the agreed maintenance plan dialog.
 */
package com.bralador.asq.client.model.enumeration;

public enum AgreedMaintenancePlanDialogModeEnum {
	ADMIN, REPORT
}

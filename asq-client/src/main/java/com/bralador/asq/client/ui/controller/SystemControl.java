/*
 * Contract for a system view that can refresh itself, give access to its edit, maintenance,
 * calendar and groups panes, and switch auto-scrolling.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.controller.milking.AdvisoryServicesCalendarPane;

public interface SystemControl {

	void refreshPane();

	SystemEditControl getSystemEditControl();
	MaintenancePaneControl getMaintenancePaneControl();
	AdvisoryServicesCalendarPane getAdvisoryServicesCalendarPane();
	GroupsControl getGroupsPaneControl();

	void setAutoScrollDisable(boolean value);

}

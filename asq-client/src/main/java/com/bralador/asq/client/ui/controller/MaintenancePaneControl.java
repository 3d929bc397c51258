/*
 * Declares what a maintenance pane offers: refreshing its panes, holding a quotation, toggling
 * export and being linked to system edit and groups controls.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.Refreshable;

public interface MaintenancePaneControl extends Refreshable, Editable, GraphicNode {

    void refreshPanes();

    void refreshSystemEditPane();

    double getWorkspaceHeight();

    void setQuotation(QuotationModel quotation);

    QuotationModel getQuotation();

    void setSystemEditControl(SystemEditControl systemEditControl);

    void setGroupsControl(GroupsControl groupsControl);

    /**
     * Takes another object of this same interface as its paired pane.
     */
    void setOtherCalendarPane(MaintenancePaneControl calendarPane);

    void setBtnExportDisable(final boolean disable);
}

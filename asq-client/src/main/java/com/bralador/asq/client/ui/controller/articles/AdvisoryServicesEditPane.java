/*
 * Builds the edit pane for a milking quotation's advisory services by stacking sub-panes into the
 * inherited container. The order is predefined services, then digital services when enabled, then
 * additional services, with a separator line between them. Each sub-pane gets the current
 * read-only flag and the quotation. After that, fillDetails shows the group's public notes, last
 * update time and total. saveAndRun delegates to the parent class and then refreshes the advisory
 * services calendar pane, if the parent control has one.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.milking.AdvisoryServicesCalendarPane;
import com.bralador.asq.client.util.ExtendedStringUtils;

import javafx.geometry.Insets;
import javafx.scene.control.Separator;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AdvisoryServicesEditPane extends AdditionalArticlesEditPane {

    public AdvisoryServicesEditPane(GroupsControl parentControl) {
        super(parentControl);
    }

    @Override
    protected void fillDetails() {
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

        PredefinedAdvisoryServicesEditPane predefinedServicesEdit = new PredefinedAdvisoryServicesEditPane();
        predefinedServicesEdit.setReadOnly(readOnly.getValue());
        predefinedServicesEdit.setQuotation(quotation);
        container.getChildren().add(predefinedServicesEdit);

        AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
        // Digital services are added only when the FRM feature is on in the configuration and the
        // quotation is not voluntary, the same condition AdvisoryServicesPane uses for its list.
        if (asqConfiguration.isShowFrmFeature() && !quotation.isVoluntary()) {
            Separator separator = new Separator();
            VBox.setMargin(separator, new Insets(0, 0, 10, 10));
            container.getChildren().add(separator);

            DigitalServicesEditPane digitalServicesEdit = new DigitalServicesEditPane();
            digitalServicesEdit.setReadOnly(readOnly.getValue());
            digitalServicesEdit.setQuotation(quotation);
            container.getChildren().add(digitalServicesEdit);
        }

        Separator separator = new Separator();
        VBox.setMargin(separator, new Insets(0, 0, 0, 10));
        container.getChildren().add(separator);

        AdditionalAdvisoryServicesEditPane additionalServicesEdit = new AdditionalAdvisoryServicesEditPane();
        additionalServicesEdit.setReadOnly(readOnly.getValue());
        additionalServicesEdit.setQuotation(quotation);
        container.getChildren().add(additionalServicesEdit);

        txtNotes.setText(group.getPublicNotes());
        // Personal notes go into a field rather than a visible control.
        notes = group.getPersonalNotes();
        // Both branches set the label, so a missing update time or total leaves it empty rather
        // than unchanged, unlike the read-only panes, which set the total only when it exists.
        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("additionalArticlesEditPane.label.updated") + " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText("");
        }
    }

    @Override
    public boolean saveAndRun(Runnable action) {
        // The calendar is refreshed after the parent save whatever its boolean result, and that
        // result is returned unchanged.
        boolean result = super.saveAndRun(action);
        AdvisoryServicesCalendarPane advisoryServicesCalendarPane = parentControl.getAdvisoryServicesCalendarPane();
        if (advisoryServicesCalendarPane != null) {
            advisoryServicesCalendarPane.refresh();
        }
        return result;
    }

}

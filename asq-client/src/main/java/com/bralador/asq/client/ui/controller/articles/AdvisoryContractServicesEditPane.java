/*
 * Edits a group's advisory contract services on a milking quotation. fillDetails appends a
 * predefined-services pane, a separator and an additional-services pane linked to the predefined
 * pane's total property, then loads notes, the update label and the group total. Saving pushes the
 * predefined pane's contract parameters before calling save.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.util.ExtendedStringUtils;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Separator;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

/**
 * Advisory contract services.
 */
@Slf4j
public class AdvisoryContractServicesEditPane extends AdditionalArticlesEditPane {

    /**
     * Constructor.
     */
    public AdvisoryContractServicesEditPane(GroupsControl parentControl) {
        super(parentControl);
    }

    @Override
    protected void fillDetails() {
        // The group's quotation must be a MilkingQuotation, or this cast throws
        // ClassCastException.
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

        PredefinedAdvisoryContractServicesEditPane predefinedServicesEdit
                = new PredefinedAdvisoryContractServicesEditPane();
        predefinedServicesEdit.setReadOnly(readOnly.getValue());
        predefinedServicesEdit.setQuotation(quotation);
        // The predefined pane is added first; updateAdvisoryContractParameter relies on this by
        // taking child 0.
        container.getChildren().add(predefinedServicesEdit);

        Separator separator = new Separator();
        VBox.setMargin(separator, new Insets(0, 0, 5, 10));
        container.getChildren().add(separator);

        AdditionalAdvisoryContractServicesEditPane additionalContractServicesEdit
                = new AdditionalAdvisoryContractServicesEditPane();
        additionalContractServicesEdit.setReadOnly(readOnly.getValue());
        additionalContractServicesEdit.setGroup(group);
        additionalContractServicesEdit.setQuotation(quotation);
        // Gives the additional pane the predefined pane's total-calculation property, linking the
        // two panes.
        additionalContractServicesEdit.initCalculateTotalAdvisoryServiceProperty(
                predefinedServicesEdit.getCalculateTotalAdvisoryServiceProperty());
        container.getChildren().add(additionalContractServicesEdit);

        // The text area starts with the public notes, and the personal notes are held in the notes
        // field.
        txtNotes.setText(group.getPublicNotes());
        // keep untouched personal notes
        notes = group.getPersonalNotes();

        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("additionalArticlesEditPane.label.updated") + " "
                    + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        }
        else {
            txtUpdated.setText("");
        }

        // The group total is computed with the argument false and shown in the active currency, or
        // cleared when it is null.
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        }
        else {
            txtTotal.setText("");
        }
    }

    @FXML
    @Override
    protected void handleBtnSaveAction(ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Order: validate, check online, push the predefined parameters, then save; nothing
        // happens when either check fails.
        if (validateInput() && applicationService.checkOnline()) {
            updateAdvisoryContractParameter();
            save();
        }
    }

    /**
     * Calls updateAdvisoryContractParameter in the PredefinedAdvisoryContractServicesEditPane
     */
    private void updateAdvisoryContractParameter() {
        if (!container.getChildren().isEmpty()) {
            PredefinedAdvisoryContractServicesEditPane predefinedServicesEdit
                    = (PredefinedAdvisoryContractServicesEditPane) container.getChildren().get(0);
            predefinedServicesEdit.updateAdvisoryContractParameter();
        }
    }

}

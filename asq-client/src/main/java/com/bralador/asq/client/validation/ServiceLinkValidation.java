package com.bralador.asq.client.validation;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validate a service link from a list of VMS contracts.
 */
public class ServiceLinkValidation extends AbstractValidationRequirement {

    /** the application logger */
    private final static Logger LOGGER = LoggerFactory.getLogger(ServiceLinkValidation.class);

    /** the multi combo box to check */
    private final AsqMultiChoiceControl<VmsInstanceModel> multiChoiceControl;

    /** the parent configuration tree item model */
    private final AssetModel assetModel;

    /** the localization bundle */
    private final ResourceBundle resourceBundle;

    /*---------------------------------------------------------------------------------------------*/

    /**
     * Instantiates a new ServiceLinkValidation
     * 
     * @param multiChoiceControl
     *            The AsqMultiChoiceControl input field to validate.
     * @param assetModel
     *            the parent asset
     * @param errorMessage
     *            The localized error message that will be displayed if the field is not valid.
     * @param resourceBundle
     *            the resource bundle to be able to translate using locale
     */
    public ServiceLinkValidation(final AsqMultiChoiceControl<VmsInstanceModel> multiChoiceControl, final AssetModel assetModel, final String errorMessage, final ResourceBundle resourceBundle) {

        super(errorMessage);
        // Failures from this requirement are reported as SERVICE_LINK validations.
        this.validationType = ValidationTypeEnum.SERVICE_LINK;
        this.multiChoiceControl = multiChoiceControl;
        this.assetModel = assetModel;
        this.resourceBundle = resourceBundle;
    }

    /*---------------------------------------------------------------------------------------------*/

    /**
     * Runs the validation on the field.
     * 
     * @return The result of error validation. TRUE if valid, FALSE if invalid.
     */
    @Override
    public boolean validate() {

        // Reset on every run. If the asset has no component, the result stays true and the
        // control's state is left unchanged.
        validationResult = Boolean.TRUE;

        // get assets data
        final ObservableList<VmsInstanceModel> vmsInstancesList = this.multiChoiceControl.getItems();

        // validation of the service link for each selected component
        if (this.assetModel.getComponent() != null) {
            // get the subsystem name of the selected asset
            final SubsystemModel subsystem = this.assetModel.getSubsystem();

            // True when the asset's subsystem id matches the "Subsystem Pure Cup Flush" instance
            // key. PCF subsystems may link to several supported contracts.
            final boolean isPcfSubsystem = Utils.isInstanceKeyFound("Subsystem Pure Cup Flush", subsystem.getId());
            // test if there is a contract with support for the asset
            final boolean hasSupportContracts = VmsUtils.hasAtLeastOneSupportContract(vmsInstancesList);

            // if there is at least one contract WITH support, test the possible selection
            if (hasSupportContracts) {
                // The checks below run in this order: empty selection, Large Herd Milk Transport,
                // PCF or no supported selection, then the number of items. Reordering them changes
                // which error appears.
                final ObservableList<VmsInstanceModel> selectedItems = getSelectedItems();

                // test if there is at least one instance selected to which a support contract is
                // associated
                final boolean hasSelectedSupportContracts = VmsUtils.hasAtLeastOneSupportContract(selectedItems);

                // if no item is selected, there is an error
                if (CollectionUtils.isEmpty(selectedItems)) {
                    // An empty selection fails for every subsystem when any offered contract has
                    // support.
                    this.multiChoiceControl.inputInvalid(this.resourceBundle.getString("ServiceLinkValidator.error.vms2.serviceLinkMandatory"));
                    this.validationResult = false;
                }
                else if (Utils.isInstanceKeyFound("Subsystem Large Herd Milk Transport", this.assetModel.getSubsystem().getId())) {
                    // selecting exactly one support contract is not allowed, several must be selected
                    if (this.getSelectedItems().size() == 1) {
                        // only one support contract selected for a Large herd milk transport subsystem -> not allowed
                        this.multiChoiceControl.inputInvalid(this.resourceBundle.getString("ServiceLinkValidator.error.vms2.selectSeveralServiceLink"));
                        // For Large Herd Milk Transport, exactly one selected item fails. With two
                        // or more, this branch marks the control valid.
                        this.validationResult = false;
                    }
                    else {
                        this.multiChoiceControl.inputValid();
                    }
                }
                // if selected contracts don't have support, don't test the number of selected items
                // but allow for multiple selection for PCF
                else if (isPcfSubsystem || !hasSelectedSupportContracts) {
                    // For PCF, or when no selected item has support, any number of items is
                    // accepted.
                    this.multiChoiceControl.inputValid();
                }
                // test the number of selected items for contract with support
                else if (selectedItems.size() > 1) {
                    // At least one selected item has support, so only one item may be selected.
                    // Two items with one supported fails, and a single supported item passes.
                    this.multiChoiceControl.inputInvalid(this.resourceBundle.getString("ServiceLinkValidator.error.vms2.serviceLinkSingleSelection"));
                    this.validationResult = false;
                }
                else {
                    this.multiChoiceControl.inputValid();
                }
            }
            else {
                // When no offered contract has support, every selection is valid, including an
                // empty one.
                this.multiChoiceControl.inputValid(); // no error: just force a valid result
            }
        }

        LOGGER.debug("validationResult = {}, input = {}", this.validationResult, this.multiChoiceControl.getText());
        return validationResult;
    }

    /*---------------------------------------------------------------------------------------------*/

    /**
     * Gets the input controls the validation rule is based on.
     * 
     * @return The collection of input controls the validation rule is based on.
     */
    @Override
    public Collection<AsqInputControl> getInputControls() {
        // Returns a new empty list on each call, so the multi-choice control is not reported as an
        // input of this requirement.
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        return "AssetValidation [inputControl=" + this.multiChoiceControl + ", validationType=" + this.validationType + ", validationMessage=" + this.validationMessage + ", validationResult=" + this.validationResult + "]";
    }

    // get the selected items from the multiComboBoxControl
    private ObservableList<VmsInstanceModel> getSelectedItems() {
        // Fetched again on every call, so each call sees the selection held by the control at that
        // moment.
        return this.multiChoiceControl.getSelectionModel().getSelectedItems();
    }

}

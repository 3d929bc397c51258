/*
 * Produces warnings only for the cleaning group edit pane; validate() never sets the result false.
 * It adds one localized warning for each detergent pane whose price is not defined, and one
 * alkaline warning if either alkaline pane reports low drum consumption for the value 3. No input
 * control is marked, and getInputControls is empty, so clear() changes nothing.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.controller.CleaningDetergentEditPane;
import com.bralador.asq.client.ui.controller.CleaningGroupEditControl;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.models.PricedEntityModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ValidationRequirement requirement for cleaning group
 */
public class CleaningGroupValidation extends AbstractValidationRequirement {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(CleaningGroupValidation.class);

    /** The edit pane. */
    private final CleaningGroupEditControl editPane;

    /** The resource bundle. */
    private final ResourceBundle resourceBundle;

    /**
     * Instantiates a new cleaning group validation.
     *
     * @param editPane       the edit pane
     * @param resourceBundle the resource bundle
     */
    public CleaningGroupValidation(final CleaningGroupEditControl editPane, final ResourceBundle resourceBundle) {
        this.editPane = editPane;
        this.resourceBundle = resourceBundle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#validate()
     */
    @Override
    public boolean validate() {
        validationResult = true;
        // Cleared first, so warnings from an earlier run do not pile up with this run's.
        warnings.clear();

        final GroupModel group = editPane.getGroup();
        LOGGER.debug("group = {}", group);

        // retrieve data
        final CleaningDetergentEditPane[] detergentPanes = editPane.getDetergentPanes();
        final CleaningDetergentEditPane alkalineEditPane = editPane.getAlkalineEditPane();
        final CleaningDetergentEditPane secondAlkalineEditPane = editPane.getSecondAlkalineEditPane();

        // Declared outside the loop and reused for each pane that has no price.
        Detergent selectedDetergent;
        // A HashSet, so models that are equal by PricedEntityModel's equals give one warning. The
        // warnings follow the set's unspecified order, not the pane order.
        final Set<PricedEntityModel> itemsWithoutPrice = new HashSet<>();
        for (final CleaningDetergentEditPane pane : detergentPanes) {
            // The selected detergent is used without a null check, so a pane without a price must
            // have a detergent selected.
            if (pane.isPriceNotDefined()) {
                selectedDetergent = pane.getSelectedDetergent();
                final PricedEntityModel model = new PricedEntityModel();
                model.setPricedEntityArticleNumber(selectedDetergent.getConsumableArticleNumber());
                model.setTranslation(selectedDetergent.getName());
                itemsWithoutPrice.add(model);
            }
        }

        // Looked up once for all messages; ResourceBundle.getString throws
        // MissingResourceException if the key is absent.
        final String noPriceMessageTemplate = resourceBundle.getString("GroupEditPane.dialog.warning.itemHasNoPrice");
        for (final PricedEntityModel pricedEntityModel : itemsWithoutPrice) {
            // Placeholder {0} receives the article number and {1} the detergent name.
            final String message = MessageFormat.format(noPriceMessageTemplate,
                    pricedEntityModel.getPricedEntityArticleNumber(), pricedEntityModel.getTranslation());
            warnings.add(message);
        }

        // the low usage warning is added only once for both alkaline panes
        boolean lowAlkalineUsageWarningTriggered = false;
        // The same value 3 is passed for both panes; either pane alone is enough to add the
        // warning.
        if (alkalineEditPane.isLowDrumConsumption(3)) {
            warnings.add(resourceBundle.getString("alkaline.warning.text"));
            lowAlkalineUsageWarningTriggered = true;
        }

        if (secondAlkalineEditPane.isLowDrumConsumption(3)) {
            // The flag keeps the same text from being added twice when both panes report low
            // consumption.
            if (!lowAlkalineUsageWarningTriggered) {
                warnings.add(resourceBundle.getString("alkaline.warning.text"));
            }
        }

        return validationResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#getInputControls()
     */
    @Override
    public List<AsqInputControl> getInputControls() {
        // A new empty list on each call, since this requirement marks no controls.
        return new ArrayList<>();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#clear()
     */
    @Override
    public void clear() {
        // The loop runs over an empty list and super.clear() is not called, so neither controls
        // nor warnings change; validate() resets the warnings itself.
        final Class<?> thisClass = getClass();
        for (final AsqInputControl inputControl : getInputControls()) {
            inputControl.setValid(thisClass);
        }
    }

}

/*
 * Turns a subsystems tab's state into warnings: first an entry for each item without a price in
 * any of the tab's multi-asset sections, then the warnings of sections that report no valid
 * result. These problems never fail validation, because the result is set to true and returned
 * unchanged.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.controller.MultiAssetSection;
import com.bralador.asq.client.ui.controller.SubsystemsTabControl;
import com.bralador.asq.database.models.PricedEntityModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupValidation extends AbstractValidationRequirement {

    private static final Logger LOGGER = LoggerFactory.getLogger(GroupValidation.class);

    private final SubsystemsTabControl tab;
    private final ResourceBundle resourceBundle;

    public GroupValidation(SubsystemsTabControl tab, ResourceBundle resourceBundle) {
        this.tab = tab;
        this.resourceBundle = resourceBundle;
    }

    @Override
    public boolean validate() {
        // validationResult and warnings are inherited state, and resetting them first keeps a
        // previous run's messages out of this one.
        validationResult = true;
        warnings.clear();

        final GroupModel group = tab.getGroup();

        LOGGER.debug("group = {}", group);

        Map<Long, MultiAssetSection> multiAssetSections = tab.getMultiAssetSections();

        List<PricedEntityModel> itemsWithoutPrice = new ArrayList<>();

        for (Map.Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
            MultiAssetSection value = entry.getValue();
            itemsWithoutPrice.addAll(value.getItemsWithoutPrice());
        }

        // Placeholder 0 receives the article number and placeholder 1 the translation. One message
        // is added per collected item, so an item listed by two sections appears twice.
        String noPriceMessageTemplate = resourceBundle.getString("GroupEditPane.dialog.warning.itemHasNoPrice");

        for (PricedEntityModel pricedEntityModel : itemsWithoutPrice) {
            String message = MessageFormat.format(noPriceMessageTemplate,
                                                  pricedEntityModel.getPricedEntityArticleNumber(),
                                                  pricedEntityModel.getTranslation());
            warnings.add(message);
        }

        // Section warnings follow all price warnings and come only from sections whose
        // hasValidResult() is false.
        for (Map.Entry<Long, MultiAssetSection> entry : multiAssetSections.entrySet()) {
            if (!entry.getValue().hasValidResult()) {
                warnings.addAll(entry.getValue().getWarnings());
            }
        }

        return validationResult;
    }

    @Override
    public List<AsqInputControl> getInputControls() {
        // A fresh empty list, so FormValidator.validate() attaches no change listeners for this
        // requirement.
        return new ArrayList<>();
    }

    @Override
    public void clear() {
        Class thisClass = this.getClass();
        for (AsqInputControl inputControl : getInputControls()) {
            inputControl.setValid(thisClass);
        }
    }
}

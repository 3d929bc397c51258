/*
 * Fills a read-only pane that lists a milking quotation's advisory contract services. fillDetails
 * casts the group's quotation to MilkingQuotation and builds the list: first the predefined
 * services, then the additional part services. It then sets the group name, the localized list
 * title and the formatted total, and hands the list to the list view.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.util.ExtendedStringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AdvisoryContractServicesPane extends AdditionalArticlesPane {

    @Override
    protected final void fillDetails() {
        final MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
        final List<AdditionalArticleModel> advisoryServices = new ArrayList<>();
        advisoryServices.addAll(quotation.getPredefinedAdvisoryContractServices().values());
        // Only the predefined entries are sorted, because the sort runs before the additional
        // services are appended; those keep their source order at the end.
        advisoryServices.sort(Comparator.comparingLong(AdditionalArticleModel::getEntityId));
        advisoryServices.addAll(quotation.getAdditionalPartAdvisoryContractServices());

        txtGroupName.setText(group.getName());
        txtGroupListTitle.setText(resourceBundle.getString("groupPane.label.advisoryServices"));
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        }

        listView.setItems(FXCollections.observableList(advisoryServices));
    }
}

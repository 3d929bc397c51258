/*
 * Fills a read-only pane that lists a milking quotation's advisory services. The list holds the
 * predefined advisory services, then the predefined digital services when the FRM feature is on
 * and the quotation is not voluntary, then the additional advisory services. fillDetails sets the
 * group name, the localized title and, when present, the formatted total before giving the list to
 * the list view.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.util.ExtendedStringUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AdvisoryServicesPane extends AdditionalArticlesPane {

    @Override
    protected final void fillDetails() {
        final MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
        final List<AdditionalArticleModel> advisoryServices = new ArrayList<>();
        advisoryServices.addAll(quotation.getPredefinedAdvisoryServices().values());
        AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
        if (asqConfiguration.isShowFrmFeature() && !quotation.isVoluntary()) {
            advisoryServices.addAll(quotation.getPredefinedDigitalServices().values());
        }
        // Nothing is sorted here, unlike the contract services pane, so each part keeps the order
        // its source collection yields.
        advisoryServices.addAll(quotation.getAdditionalAdvisoryServices());

        txtGroupName.setText(group.getName());
        txtGroupListTitle.setText(resourceBundle.getString("groupPane.label.advisoryServices"));
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        }

        listView.setItems(FXCollections.observableList(advisoryServices));
    }
}

/*
 * Teat dip tab for VMS quotations, built on the common teat dip tab. On initialization it sets up
 * the shared fields using the QuotationService bean and blanks the VMS installation and daily
 * milking labels. On fill it adds the quotation's number of milking units and the VMS calculator's
 * daily milking count to those labels.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.vms.VmsUdderHygieneCalculator;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.milking.UdderHygieneTeatdipsTab;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;

import javafx.fxml.FXML;

public class VmsUdderHygieneTeatdipsTab extends UdderHygieneTeatdipsTab {

    /**
     * Section Teat Disinfection Counter Box.
     */
    @FXML
    private AsqLabelControl lblVmsInstallationCount;
    @FXML
    private AsqLabelControl lblDailyMilkingCount;

    public VmsUdderHygieneTeatdipsTab(GroupsControl parentControl, String sceneFile) {
        super(parentControl, "fxml/milking/vms/udderHygieneTeatdipsTab.fxml");
    }

    @Override
    protected void initializeTeatdipFields() {
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        super.initializeCommonTeatdipFields(quotationService, null);

        // Both labels stay empty until fillTeatdipFields runs.
        lblVmsInstallationCount.setValue("");
        lblDailyMilkingCount.setValue("");
    }

    @Override
    protected void fillTeatdipFields() {
        super.fillCommonTeatdipFields();

        // The casts require the group's quotation to be a MilkingQuotation whose udder hygiene
        // calculator is a VmsUdderHygieneCalculator; anything else throws ClassCastException.
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
        BigDecimal numberOfMilkingUnits = getParameterValue(quotation, "Param Number Of Milking Units");
        lblVmsInstallationCount.setValue(StringUtils.convertBigDecimal(numberOfMilkingUnits));

        VmsUdderHygieneCalculator calculator = (VmsUdderHygieneCalculator) quotation.getUdderHygieneCalculator();
        // Unlike the unit count above, the daily milking count is converted with an explicit extra
        // argument of 1.
        lblDailyMilkingCount.setValue(StringUtils.convertBigDecimal(calculator.getNumberOfDailyMilkings(), 1));
    }
}

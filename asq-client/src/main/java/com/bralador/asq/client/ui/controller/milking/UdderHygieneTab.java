/*
 * Edit tab for an udder hygiene group that shows three read-only teat-dip values: the number of
 * milking cows, the number of milking sessions, and the number of cows milked at a 3rd or 4th
 * session. initializeTeatdipFields sets each label's caption from the name of the matching system
 * parameter and clears its value. fillTeatdipFields later fills the values from the current
 * group's quotation, showing zero for parameters the quotation lacks.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.controller.AbstractGroupEditTab;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;

import javafx.fxml.FXML;

public class UdderHygieneTab extends AbstractGroupEditTab {

    @FXML
    private AsqLabelControl lblMilkingCowsCount;

    @FXML
    private AsqLabelControl lblMilkingSessionsCount;

    @FXML
    private AsqLabelControl lblMilkingCowsCountIn3or4;

    public UdderHygieneTab(final GroupsControl parentControl, final String sceneFile) {
        super(parentControl, sceneFile);
    }

    /**
     * Turns a missing quotation parameter into zero, so the fill methods never pass null to
     * convertBigDecimal.
     */
    protected BigDecimal getParameterValue(final QuotationModel quotation, final String fieldName) {
        BigDecimal result = quotation.getParameterValue(fieldName);
        return (result == null ? BigDecimal.ZERO : result);
    }

    /**
     * A system parameter that is not found leaves that label's caption unchanged; every value is
     * blanked until fillTeatdipFields runs.
     */
    protected void initializeTeatdipFields() {
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);

        Param param = quotationService.getSystemParam("Param Number Of Milking Cows");
        // The milking-cows caption is upper-cased in the user's locale inside
        // initializeCommonTeatdipFields, while the other two captions use the default-locale
        // toUpperCase.
        this.initializeCommonTeatdipFields(quotationService, param == null ? null : param.getName());

        param = quotationService.getSystemParam("Param Number Of Milking Sessions");

        if (param != null) {
            lblMilkingSessionsCount.setCaption(param.getName().toUpperCase());
        }

        lblMilkingSessionsCount.setValue("");

        param = quotationService.getSystemParam("Param Number Of Cows Milked At 3rd or 4th Session");

        if (param != null) {
            lblMilkingCowsCountIn3or4.setCaption(param.getName().toUpperCase());
        }

        lblMilkingCowsCountIn3or4.setValue("");
    }

    protected void initializeCommonTeatdipFields(final QuotationService quotationService, final String caption) {

        if (caption != null) {
            lblMilkingCowsCount.setCaption(caption.toUpperCase(AsqLocale.getUserLocale()));
        }

        lblMilkingCowsCount.setValue("");
    }

    /**
     * Reads the group inherited from AbstractGroupEditTab, which must already be set; the
     * milking-cows value is filled first through the common method.
     */
    protected void fillTeatdipFields() {
        fillCommonTeatdipFields();

        BigDecimal numberOfMilkings = getParameterValue(group.getQuotation(), "Param Number Of Milking Sessions");
        lblMilkingSessionsCount.setValue(StringUtils.convertBigDecimal(numberOfMilkings));

        BigDecimal numberOfCowsMilkedAt3or4 = getParameterValue(group.getQuotation(),
                "Param Number Of Cows Milked At 3rd or 4th Session");
        lblMilkingCowsCountIn3or4.setValue(StringUtils.convertBigDecimal(numberOfCowsMilkedAt3or4));
    }

    protected void fillCommonTeatdipFields() {
        BigDecimal numberOfCows = getParameterValue(group.getQuotation(), "Param Number Of Milking Cows");
        lblMilkingCowsCount.setValue(StringUtils.convertBigDecimal(numberOfCows));

    }

    @Override
    public void refreshNotes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getEditTabType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

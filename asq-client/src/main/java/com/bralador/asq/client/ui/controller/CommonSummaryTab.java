/*
 * Base for quotation summary tabs that show and edit quotation parameter values in text fields.
 * Each field is tied to a system parameter key. setControlValue copies the parameter's name and
 * value into the field, and getControlValue writes the field's text back to the quotation. Both
 * use the QuotationService looked up in initialize, so initialize must run first.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ResourceBundle;

public class CommonSummaryTab extends AbstractComponent implements WeakContainer {

    protected WeakAdapter weak;

    protected QuotationService quotationService;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // The adapter created here is released in disposeReferences.
        weak = WeakAdapter.instantiate(weak);
        quotationService = ApplicationContext.getBean(QuotationService.class);
    }

    public Boolean isReadOnly() {
        return this.readOnlyProperty().getValue();
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnlyProperty().setValue(readOnly);
    }

    protected void setControlValue(AsqTextFieldControl control, String key, QuotationModel quotation) {
        setControlValue(control, key, quotation, 0);
    }

    /**
     * Does something only if the key names a system parameter. In that case the caption becomes
     * the parameter name in upper case, and the text is the quotation's value for that key
     * formatted with the given number of decimals (0 in the three-argument form). If the key has
     * no parameter, the text is cleared and the caption is left unchanged.
     */
    protected void setControlValue(AsqTextFieldControl control, String key, QuotationModel quotation, int precision) {
        Param param = quotationService.getSystemParam(key);
        if (param != null) {
            control.setCaption(param.getName().toUpperCase());
            control.setText(StringUtils.convertBigDecimal(quotation.getParameterValue(key), precision));
        } else {
            control.setText("");
        }
    }

    /**
     * Writes the field back into the quotation rather than reading it. Keys without a system
     * parameter are ignored. Empty text stores null; other text is parsed into a BigDecimal.
     */
    protected void getControlValue(AsqTextFieldControl control, String key, QuotationModel quotation) {
        Param param = quotationService.getSystemParam(key);
        if (param != null) {

            if (!StringUtils.isEmpty(control.getText())) {
                quotation.setParameterValue(key, StringUtils.parseBigDecimal(control.getText()));
            } else {
                quotation.setParameterValue(key, null);
            }
        }
    }

    @Override
    public void disposeReferences() {
        weak.dispose();
    }

}

/*
 * Creates a quotation model for one system type, attaches that type's maintenance plan and
 * calculator, and then initialises the model from a Quotation entity. withSystemInstanceName is
 * optional and must come before withQuotation; build or one of the typed build methods comes last.
 * The type is chosen from the instance name, which is looked up from the quotation's system id
 * when none was supplied.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.model.cooling.CoolingCalculator;
import com.bralador.asq.client.model.cooling.CoolingMaintenancePlan;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingCalculator;
import com.bralador.asq.client.model.feeding.FeedingMaintenancePlan;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingMaintenancePlan;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.utils.StringUtils;

public class QuotationBuilder {

    private QuotationModel quotationModel;
    private String systemInstanceName;

    public static QuotationBuilder create() {
        return new QuotationBuilder();
    }
    
    public QuotationBuilder withSystemInstanceName(String systemInstanceName) {
        this.systemInstanceName = systemInstanceName;
        return this;
    };

    public QuotationBuilder withQuotation(Quotation quotation) {

        // A supplied name takes precedence; only when it is empty is the name looked up from the
        // quotation's system id.
        if (StringUtils.isEmpty(systemInstanceName)) {
            systemInstanceName = Utils.getSystemInstanceName(quotation.getSystem().getSystemId());
        }

        // Each case creates the model first and then passes it to the plan and calculator
        // constructors, so both are bound to this model.
        switch (systemInstanceName) {
            case "System Milking":
                quotationModel = new MilkingQuotation();
                quotationModel.setMaintenancePlan(new MilkingMaintenancePlan(quotationModel));
                // A milking quotation whose model id is found under the VMS instance key gets the
                // VMS calculator; a null model or any other id gets the plain milking calculator.
                if (quotation.getModel() != null && Utils.isInstanceKeyFound("Model VMS", quotation.getModel().getModelId())) {
                    quotationModel.setCalculator(new VmsCalculator(quotationModel));
                } else {
                    quotationModel.setCalculator(new MilkingCalculator(quotationModel));
                }
                break;
            case "System Feeding":
                quotationModel = new FeedingQuotation();
                quotationModel.setMaintenancePlan(new FeedingMaintenancePlan(quotationModel));
                quotationModel.setCalculator(new FeedingCalculator(quotationModel));
                break;
            case "System Cooling":
                quotationModel = new CoolingQuotation();
                quotationModel.setMaintenancePlan(new CoolingMaintenancePlan(quotationModel));
                quotationModel.setCalculator(new CoolingCalculator(quotationModel));
                break;
            default:
                // Any name other than the three systems fails here, before initSystem runs.
                throw new IllegalStateException("Invalid System!");
        }

        // Runs only after the plan and calculator are attached.
        quotationModel.initSystem(quotation);
        return this;
    }

    public QuotationModel build() {
        // Returns null when withQuotation was never called.
        return quotationModel;
    }
    
    public MilkingQuotation buildMilking() {
        // Throws ClassCastException if the model was not built as milking; buildFeeding and
        // buildCooling behave the same way for their types.
        return (MilkingQuotation) quotationModel;
    }
    
    public FeedingQuotation buildFeeding() {
        return (FeedingQuotation) quotationModel;
    }
    
    public CoolingQuotation buildCooling() {
        return (CoolingQuotation) quotationModel;
    }
}

/*
 * Builds a Template entity whose system id and readable description come from a quotation.
 * newTemplate creates an empty Template and keeps the two labels, withQuotation fills it from a
 * quotation, and build returns that same Template instance.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Template;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;

public class TemplateBuilder {

	private Template template;
	private String systemLabel;
	private String milkingPointsLabel;

	public static TemplateBuilder newTemplate(String systemLabel, String milkingPointsLabel) {
		final TemplateBuilder builder = new TemplateBuilder();
		builder.template = new Template();
		builder.systemLabel = systemLabel;
		builder.milkingPointsLabel = milkingPointsLabel;
		return builder;
	}

	public TemplateBuilder withQuotation(QuotationModel quotation) {
		final QuotationSystem system = quotation.getSystem();

		final StringBuilder sb = new StringBuilder(100);
		sb.append(system.getName(UserSession.getInstance().getActiveLocale())).append(' ')
				.append(systemLabel);

		// Only milking quotations get the extra parts. Each style, type, model and unit count that
		// is present is appended after a comma, and null ones are skipped, so a milking quotation
		// with only a style gives "<system name> <systemLabel>, <style name>".
		if (quotation instanceof MilkingQuotation) {
			final QuotationStyle style = quotation.getStyle();
			if (style != null) {
				sb.append(", ").append(style.getName(UserSession.getInstance().getActiveLocale()));
			}

			final QuotationType type = quotation.getType();
			if (type != null) {
				sb.append(", ").append(type.getName(UserSession.getInstance().getActiveLocale()));
			}

			final Model model = quotation.getModel();
			if (model != null) {
				sb.append(", ").append(model.getName(UserSession.getInstance().getActiveLocale()));
			}

			final BigDecimal numberOfMilkingUnits = quotation.getParameterValue("Param Number Of Milking Units");
			if (numberOfMilkingUnits != null) {
				sb.append(", ").append(StringUtils.convertBigDecimal(numberOfMilkingUnits)).append(' ')
						.append(milkingPointsLabel);
			}
		}
		// Each call starts a fresh description, so calling withQuotation again overwrites both
		// values.
		template.setSystemId(system.getSystemId());
		template.setTemplateDescription(sb.toString());
		return this;
	}

	public Template build() {
		return template;
	}
}

/*
 * Wraps a visit frequency value with its frequency unit and renders the pair as localized text
 * through toString.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ResourceBundle;

public class VisitFrequencyWrapper extends BigDecimalWrapper {
	/**
	 * Taken from the system bundle once per instance, at construction.
	 */
	private final ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
	private final FrequencyUnit frequencyUnit;

	public VisitFrequencyWrapper(BigDecimal value, FrequencyUnit frequencyUnit) {
		super(value);
		this.frequencyUnit = frequencyUnit;
	}

	@Override
	public String toString() {
		if (getValue() != null) {
			// An hour unit reads as the every label, the value and the hours label, so a value of
			// 12 gives every 12 hours; any other unit uses the months label.
			if (getFrequencyUnit().equals(FrequencyUnits.getInstance().getHourUnit())) {
				return resourceBundle.getString("milkingEditPane.label.every") + " " + StringUtils.convertBigDecimal(getValue()) + " "
						+ resourceBundle.getString("milkingEditPane.label.hours");
			} else {
				return resourceBundle.getString("milkingEditPane.label.every") + " " + StringUtils.convertBigDecimal(getValue())
						+ " " + resourceBundle.getString("feedingEditPane.label.months");
			}
		}
		// No frequency value defined (value == null): display the "not defined" text.
		return resourceBundle.getString("milkingEditPane.label.notDefined");
	}

	public FrequencyUnit getFrequencyUnit() {
		return frequencyUnit;
	}
}

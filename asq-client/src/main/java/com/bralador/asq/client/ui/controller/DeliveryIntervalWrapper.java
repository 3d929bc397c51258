/*
 * Turns a stored delivery interval number into a localized label for display, reading every label
 * from the system resource bundle fetched once in the constructor. The same number is read
 * differently by plan type: when voluntary is true, small values are visit counts, otherwise they
 * are month counts. Both readings share the one-time value 0 and the hour values. getName and its
 * locale variant both delegate to toString, so anything showing this TranslatableEntity by name
 * gets the same label.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.database.entities.TranslatableEntity;

import java.util.ResourceBundle;

import lombok.Data;

/**
 * Wraps up the deliveryInterval and returns the respective value depending on the type
 * of the maintenancePlans
 */
@Data
public class DeliveryIntervalWrapper implements TranslatableEntity {
	
	/**
	 * The constants share one int space, so several carry the same value: 1 is both one month and
	 * one visit, and 30 is both 30 days and 30 months. Only the voluntary flag decides which
	 * reading toString uses, and a switch can hold each value only once, so a constant whose value
	 * already appears in a branch cannot be added there as a separate case.
	 */
	public static final int DELIVERY_INTERVAL_ONE_TIME = 0;
	public static final int DELIVERY_INTERVAL_1_MONTH = 1;
	public static final int DELIVERY_INTERVAL_2_MONTHS = 2;
	public static final int DELIVERY_INTERVAL_3_MONTHS = 3;
	public static final int DELIVERY_INTERVAL_4_MONTHS = 4;
	public static final int DELIVERY_INTERVAL_6_MONTHS = 6;
	public static final int DELIVERY_INTERVAL_8_MONTHS = 8;
	public static final int DELIVERY_INTERVAL_12_MONTHS = 12;
	public static final int DELIVERY_INTERVAL_18_MONTHS = 18;
	public static final int DELIVERY_INTERVAL_24_MONTHS = 24;
	public static final int DELIVERY_INTERVAL_30_MONTHS = 30;
	public static final int DELIVERY_INTERVAL_36_MONTHS = 36;
	public static final int DELIVERY_INTERVAL_42_MONTHS = 42;
	public static final int DELIVERY_INTERVAL_48_MONTHS = 48;
	public static final int DELIVERY_INTERVAL_60_MONTHS = 60;
	public static final int DELIVERY_INTERVAL_72_MONTHS = 72;
	public static final int DELIVERY_INTERVAL_84_MONTHS = 84;
	public static final int DELIVERY_INTERVAL_96_MONTHS = 96;
	public static final int DELIVERY_INTERVAL_120_MONTHS = 120;
	public static final int DELIVERY_INTERVAL_144_MONTHS = 144;
	public static final int DELIVERY_INTERVAL_192_MONTHS = 192;
	public static final int DELIVERY_INTERVAL_240_MONTHS = 240;
	/**
	 * Hour intervals start at 1000, above every month, day and visit value defined here, so they
	 * never clash with those; only 1000 to 8000 hours have a label in toString.
	 */
	public static final int DELIVERY_INTERVAL_1000_HOURS = 1_000;
	public static final int DELIVERY_INTERVAL_2000_HOURS = 2_000;
	public static final int DELIVERY_INTERVAL_4000_HOURS = 4_000;
	public static final int DELIVERY_INTERVAL_8000_HOURS = 8_000;
	public static final int DELIVERY_INTERVAL_12000_HOURS = 12_000;
	public static final int DELIVERY_INTERVAL_16000_HOURS = 16_000;
	public static final int DELIVERY_INTERVAL_20000_HOURS = 20_000;
	public static final int DELIVERY_INTERVAL_24000_HOURS = 24_000;
	public static final int DELIVERY_INTERVAL_32000_HOURS = 32_000;
	public static final int DELIVERY_INTERVAL_40000_HOURS = 40_000;

	public static final int DELIVERY_INTERVAL_10_DAYS = 10;
	public static final int DELIVERY_INTERVAL_20_DAYS = 20;
	public static final int DELIVERY_INTERVAL_30_DAYS = 30;
	public static final int DELIVERY_INTERVAL_1_VISIT = 1;
	public static final int DELIVERY_INTERVAL_2_VISIT = 2;
	public static final int DELIVERY_INTERVAL_3_VISIT = 3;
	public static final int DELIVERY_INTERVAL_4_VISIT = 4;
	public static final int DELIVERY_INTERVAL_5_VISIT = 5;
	public static final int DELIVERY_INTERVAL_6_VISIT = 6;
	public static final int DELIVERY_INTERVAL_7_VISIT = 7;
	public static final int DELIVERY_INTERVAL_8_VISIT = 8;
	public static final int DELIVERY_INTERVAL_9_VISIT = 9;
	public static final int DELIVERY_INTERVAL_10_VISIT= 10;
	public static final int DELIVERY_INTERVAL_11_VISIT = 11;
	public static final int DELIVERY_INTERVAL_12_VISIT = 12;

	/**
	 * Raw interval taken from the plan; null is allowed and yields an empty label.
	 */
	private final Integer deliveryInterval;
	private final boolean voluntary;
	/**
	 * Fixed at construction; every label this wrapper produces comes from this bundle, whatever
	 * locale a caller passes later.
	 */
	private final ResourceBundle resourceBundle;

	public DeliveryIntervalWrapper(final Integer value, final boolean voluntary) {
		this.deliveryInterval = value;
		this.voluntary = voluntary;

		this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
	}

	@Override
	public String getName() {
		return toString();
	}

	@Override
	public void setName(String name) {}

	@Override
	public String getName(final AsqLocale locale) {
		return toString();
	}

	@Override
	public String toString() {

		// Stays empty for a null interval and for any value without a case in the chosen branch.
		String result = "";
		if (deliveryInterval != null) {
			if (voluntary) {
				// Voluntary plans: 0 is one-time, 1 to 12 are visit counts and 1000 to 8000 are
				// hours. For example 6 gives the 6visit label here, while the same 6 in the
				// non-voluntary branch gives sixMonths.
				switch (deliveryInterval) {
					case DELIVERY_INTERVAL_ONE_TIME:
						// ResourceBundle.getString throws MissingResourceException when a key is
						// absent, so every key used in both branches must exist in the system
						// bundle or toString fails instead of returning an empty label.
						result = resourceBundle.getString("deliveryInterval.value.oneTime");
						break;
					// This case value is 1, the same as DELIVERY_INTERVAL_1_VISIT, and selects the
					// one-visit label.
					case DELIVERY_INTERVAL_1_MONTH:
						result = resourceBundle.getString("deliveryInterval.value.1visit");
						break;
					case DELIVERY_INTERVAL_2_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.2visit");
						break;
					case DELIVERY_INTERVAL_3_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.3visit");
						break;
					case DELIVERY_INTERVAL_4_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.4visit");
						break;
					case DELIVERY_INTERVAL_5_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.5visit");
						break;
					case DELIVERY_INTERVAL_6_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.6visit");
						break;
					case DELIVERY_INTERVAL_7_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.7visit");
						break;
					case DELIVERY_INTERVAL_8_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.8visit");
						break;
					case DELIVERY_INTERVAL_9_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.9visit");
						break;
					case DELIVERY_INTERVAL_10_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.10visit");
						break;
					case DELIVERY_INTERVAL_11_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.11visit");
						break;
					case DELIVERY_INTERVAL_12_VISIT:
						result = resourceBundle.getString("deliveryInterval.value.12visit");
						break;

					case DELIVERY_INTERVAL_1000_HOURS:
						 result = resourceBundle.getString("deliveryInterval.value.1000Hours");
						 break;
					case DELIVERY_INTERVAL_2000_HOURS:
						 result = resourceBundle.getString("deliveryInterval.value.2000Hours");
						 break;
					case DELIVERY_INTERVAL_4000_HOURS:
						 result = resourceBundle.getString("deliveryInterval.value.4000Hours");
						 break;
					case DELIVERY_INTERVAL_8000_HOURS:
						 result = resourceBundle.getString("deliveryInterval.value.8000Hours");
						 break;
					// Any other value, such as 24, has no voluntary label and is shown as empty
					// rather than failing.
					default:
						result = "";
				}
			} else {
				// Non-voluntary plans: 0 is one-time, a fixed subset of month counts has labels,
				// and 1000 to 8000 are hours. Month values such as 3 or 18 fall through to the
				// default and show as empty.
				switch (deliveryInterval) {
					case DELIVERY_INTERVAL_ONE_TIME:
						result = resourceBundle.getString("deliveryInterval.value.oneTime");
						break;
					case DELIVERY_INTERVAL_2_MONTHS:
						result = resourceBundle.getString("deliveryInterval.value.twoMonths");
						break;
					case DELIVERY_INTERVAL_4_MONTHS:
						result = resourceBundle.getString("deliveryInterval.value.fourMonths");
						break;
					case DELIVERY_INTERVAL_6_MONTHS:
						result = resourceBundle.getString("deliveryInterval.value.sixMonths");
						break;
					case DELIVERY_INTERVAL_12_MONTHS:
						result = resourceBundle.getString("deliveryInterval.value.twelveMonths");
						break;
					case DELIVERY_INTERVAL_24_MONTHS:
						result = resourceBundle.getString("deliveryInterval.value.24Months");
						break;
					case DELIVERY_INTERVAL_36_MONTHS:
						result = resourceBundle.getString("deliveryInterval.value.36Months");
						break;
					case DELIVERY_INTERVAL_48_MONTHS:
						result = resourceBundle.getString("deliveryInterval.value.48Months");
						break;
					case DELIVERY_INTERVAL_60_MONTHS:
						result = resourceBundle.getString("deliveryInterval.value.60Months");
						break;
					case DELIVERY_INTERVAL_1000_HOURS:
						result = resourceBundle.getString("deliveryInterval.value.1000Hours");
						break;
					case DELIVERY_INTERVAL_2000_HOURS:
						result = resourceBundle.getString("deliveryInterval.value.2000Hours");
						break;
					case DELIVERY_INTERVAL_4000_HOURS:
						result = resourceBundle.getString("deliveryInterval.value.4000Hours");
						break;
					case DELIVERY_INTERVAL_8000_HOURS:
						result = resourceBundle.getString("deliveryInterval.value.8000Hours");
						break;
					default:
						result = "";
				}
			}
		}

		return result;
	}
}

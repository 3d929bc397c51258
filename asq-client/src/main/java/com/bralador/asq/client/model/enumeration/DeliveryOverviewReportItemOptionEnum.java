/*
 * Item filter for the delivery overview report; fromNameOrDefault matches names ignoring case, so
 * "parts" gives PARTS, and otherwise returns CONSUMABLES, including for null.
 */
package com.bralador.asq.client.model.enumeration;

import java.util.Arrays;

public enum DeliveryOverviewReportItemOptionEnum {

	CONSUMABLES, //
	PARTS, //
	ALL;

	public static DeliveryOverviewReportItemOptionEnum fromNameOrDefault(String name) {
		return Arrays.stream(DeliveryOverviewReportItemOptionEnum.values())
				.filter(deliveryOverviewItemOption -> deliveryOverviewItemOption.name()
						.equalsIgnoreCase(name))
				.findFirst().orElse(CONSUMABLES);
	}
}

/*
 * Contract filter for the delivery overview report; fromNameOrDefault matches constant names
 * ignoring case and falls back to SIGNED for unknown or null names.
 */
package com.bralador.asq.client.model.enumeration;

import java.util.Arrays;

public enum DeliveryOverviewReportContractOptionEnum {

	SIGNED, //
	NOT_SIGNED, //
	ALL;

	public static DeliveryOverviewReportContractOptionEnum fromNameOrDefault(String name) {
		return Arrays.stream(DeliveryOverviewReportContractOptionEnum.values())
				.filter(deliveryOverviewContactOption -> deliveryOverviewContactOption.name()
						.equalsIgnoreCase(name))
				.findFirst().orElse(SIGNED);
	}
}

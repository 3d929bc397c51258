/*
 * Discount and interest categories with consecutive values and a consumable flag, plus static
 * methods that build the category lists for milking, cooling and feeding. Each list method returns
 * a new ArrayList, so callers may change it without affecting other callers.
 */
package com.bralador.asq.client.model.enumeration;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The discounts and interests types categories AttributEnum -
 * <p>
 * <b>LINERS = liners</b>
 * <p>
 * <b>TUBES = tubes</b>
 * <p>
 * <b>UDDER_HYGIENE = udder_hygiene</b>
 * <p>
 * <b>CIP_CLEANING = cip_cleaning</b>
 * <p>
 * <b>MILK_FILTERS = milk_filters</b>
 * <p>
 * <b>OIL = oil</b>
 * <p>
 * <b>ADVISORY_TECHNICAL_SERVICES = advisory_technical_services</b>
 * <p>
 * <b>PARTS = parts</b>
 * <p>
 * <b>LABOR = labor</b>
 * <p>
 * <b>ADDITIONAL_ARTICLES = additional_articles</b>
 * <p>
 * <b>CONSUMABLES = consumables</b>
 * <p>
 * <b>DIGITAL_SERVICES = digital_services</b>
 */
public enum DiscountInterestTypeEnum {

	/**
	 * Values chain from LINERS at 1, so each value is its ordinal plus one, e.g. OIL is 6 and
	 * DIGITAL_SERVICES is 12; only the first six are flagged consumable.
	 */
	LINERS(1, true), TUBES(LINERS, true), UDDER_HYGIENE(TUBES, true), CIP_CLEANING(UDDER_HYGIENE, true),
	MILK_FILTERS(CIP_CLEANING, true), OIL(MILK_FILTERS, true), ADVISORY_TECHNICAL_SERVICES(OIL, false),
	PARTS(ADVISORY_TECHNICAL_SERVICES, false), LABOR(PARTS, false), ADDITIONAL_ARTICLES(LABOR, false),
	CONSUMABLES(ADDITIONAL_ARTICLES, false), DIGITAL_SERVICES(CONSUMABLES, false);

	private final int value;
	private final boolean consumable;

	DiscountInterestTypeEnum(int value, boolean consumable) {
		this.value = value;
		this.consumable = consumable;
	}

	/**
	 * The predecessor must be declared earlier, since constants are built in declaration order.
	 */
	DiscountInterestTypeEnum(DiscountInterestTypeEnum preceding, boolean consumable) {
		this.value = preceding.getValue() + 1;
		this.consumable = consumable;
	}

	public int getValue() {
		return value;
	}

	public boolean isConsumable() {
		return consumable;
	}

	/**
	 * Collects the flagged constants in declaration order: LINERS through OIL.
	 */
	public static Collection<DiscountInterestTypeEnum> getConsumableDiscountsAndInterests() {
		Collection<DiscountInterestTypeEnum> consumables = new ArrayList<>();
		for (DiscountInterestTypeEnum discountAndInterestType : DiscountInterestTypeEnum.values()) {
			if (discountAndInterestType.isConsumable()) {
				consumables.add(discountAndInterestType);
			}
		}
		return consumables;
	}

	/**
	 * Six consumable categories followed by five service categories, eleven in all; CONSUMABLES
	 * itself is not included here, unlike in the cooling and feeding lists.
	 */
	public static Collection<DiscountInterestTypeEnum> getMilkingDiscountsAndInterests() {
		final Collection<DiscountInterestTypeEnum> collection = new ArrayList<>();
		collection.addAll(getConsumableDiscountsAndInterests());
		collection.add(ADVISORY_TECHNICAL_SERVICES);
		collection.add(PARTS);
		collection.add(LABOR);
		collection.add(ADDITIONAL_ARTICLES);
		collection.add(DIGITAL_SERVICES);
		return collection;
	}

	/**
	 * Builds the same four entries, in the same order, as the feeding list: PARTS, CONSUMABLES,
	 * LABOR, ADDITIONAL_ARTICLES.
	 */
	public static Collection<DiscountInterestTypeEnum> getCoolingDiscountsAndInterests() {
		final Collection<DiscountInterestTypeEnum> collection = new ArrayList<>();
		collection.add(PARTS);
		collection.add(CONSUMABLES);
		collection.add(LABOR);
		collection.add(ADDITIONAL_ARTICLES);
		return collection;
	}

	public static Collection<DiscountInterestTypeEnum> getFeedingDiscountsAndInterests() {
		final Collection<DiscountInterestTypeEnum> collection = new ArrayList<>();
		collection.add(PARTS);
		collection.add(CONSUMABLES);
		collection.add(LABOR);
		collection.add(ADDITIONAL_ARTICLES);
		return collection;
	}
}

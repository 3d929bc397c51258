/*
 * Ties ten constants to ConsumableEntityType objects and to consecutive integer values, and maps
 * an entity back to its constant. The objects are resolved while the class initializes. Eight are
 * fetched by instance name from the ConsumableService bean in ApplicationContext, and ADDITIONAL
 * and SPONGES are built locally from fixed arguments. That bean must be available before the enum
 * is first used, and a lookup that throws makes class initialization fail.
 */
package com.bralador.asq.client.model.enumeration;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.ConsumableEntityType;

/**
 * The consumable entity type categories AttributEnum -
 * <p>
 * <b>TUBE = tube</b>
 * <p>
 * <b>OIL = oil</b>
 * <p>
 * <b>FILTER = filter</b>
 * <p>
 * <b>DETERGENT = detergent</b>
 * <p>
 * <b>LINER = liner</b>
 * <p>
 * <b>TEATDIP = teat dip</b>
 * <p>
 * <b>ADDITIONAL = additional</b>
 * <p>
 * <b>SPONGES = sponges</b>
 * <p>
 * <b>TOWELS = towels</b>
 * <p>
 * <b>CARTRIDGE = cartridge</b>
 * 
 */
public enum ConsumableEntityTypeEnum {

	/**
	 * Values chain from TUBE at 0, so OIL is 1 and CARTRIDGE is 9, matching declaration order;
	 * inserting a constant means repointing the next constant's predecessor.
	 */
	TUBE(0, getConsumableEntityType("Consumable Entity Type tube")),
	OIL(TUBE, getConsumableEntityType("Consumable Entity Type oil")),
	FILTER(OIL, getConsumableEntityType("Consumable Entity Type filter")),
	DETERGENT(FILTER, getConsumableEntityType("Consumable Entity Type detergent")),
	LINER(DETERGENT, getConsumableEntityType("Consumable Entity Type liner")),
	TEATDIP(LINER, getConsumableEntityType("Consumable Entity Type teatdip")),
	ADDITIONAL(TEATDIP, getAdditionalEntityType()), SPONGES(ADDITIONAL, getSpongesEntityType()),
	TOWELS(SPONGES, getConsumableEntityType("Consumable Entity Type towel")),
	CARTRIDGE(TOWELS, getConsumableEntityType("Consumable Entity Type cartridge"));

	private final Integer value;
	private final ConsumableEntityType consumableEntityType;

	ConsumableEntityTypeEnum(Integer value, ConsumableEntityType consumableEntityType) {
		this.value = value;
		this.consumableEntityType = consumableEntityType;
	}

	/**
	 * Takes the predecessor's value plus one; the predecessor must be declared earlier, since
	 * constants are created in declaration order.
	 */
	ConsumableEntityTypeEnum(ConsumableEntityTypeEnum preceding, ConsumableEntityType consumableEntityType) {
		this.value = preceding.getValue() + 1;
		this.consumableEntityType = consumableEntityType;
	}

	public ConsumableEntityType getConsumableEntityType() {
		return consumableEntityType;
	}

	private static ConsumableEntityType getConsumableEntityType(String consumableEntityTypeInstanceName) {
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		return consumableService.getConsumableEntityType(consumableEntityTypeInstanceName);
	}

	public Long getConsumableEntityTypeId() {
		return consumableEntityType.getId();
	}

	public int getValue() {
		return value;
	}

	private static ConsumableEntityType getAdditionalEntityType() {
		return new ConsumableEntityType(0L, "", 0L);
	}

	private static ConsumableEntityType getSpongesEntityType() {
		return new ConsumableEntityType(-1L, "", -1L);
	}

	/**
	 * Scans constants in declaration order using the entity's equals and returns the first match,
	 * or null when none matches.
	 */
	public static ConsumableEntityTypeEnum getEnum(ConsumableEntityType consumableEntityType) {
		for (ConsumableEntityTypeEnum consumableEntityTypeEnum : ConsumableEntityTypeEnum.values()) {

			if (consumableEntityTypeEnum.getConsumableEntityType().equals(consumableEntityType)) {
				return consumableEntityTypeEnum;
			}
		}
		return null;
	}
}

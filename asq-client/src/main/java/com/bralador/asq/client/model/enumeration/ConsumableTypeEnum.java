/*
 * Ties twenty constants to ConsumableType objects and to consecutive integer values, and maps a
 * type back to its constant. The objects are resolved while the class initializes. ALKALINE, ACID
 * and SANITIZER come from dedicated ConsumableService methods, fifteen others are fetched by
 * instance name from the same bean in ApplicationContext, and ADDITIONAL and SPONGES are built
 * locally. The two local types are linked to ConsumableEntityTypeEnum entity types, so
 * initializing this enum also initializes that enum and runs its service lookups. The bean must
 * therefore exist before first use.
 */
package com.bralador.asq.client.model.enumeration;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.ConsumableType;

/**
 * The consumable type categories AttributEnum -
 * <p>
 * <b>ALKALINE = alkaline</b>
 * <p>
 * <b>ACID = acid</b>
 * <p>
 * <b>SANITIZER = sanitizer</b>
 * <p>
 * <b>MILK_TUBE = milk_tube</b>
 * <p>
 * <b>SHORT_PULSE_TUBE = short_pulse_tube</b>
 * <p>
 * <b>TWIN_PULSE_TUBE = twin_pulse_tube</b>
 * <p>
 * <b>SHORT_MILK_TUBE = short_milk_tube</b>
 * <p>
 * <b>ADDITIONAL_TUBE = additional_tube</b>
 * <p>
 * <b>PRE_DIPPING = pre_dipping</b>
 * <p>
 * <b>POST_DIPPING = post_dipping</b>
 * <p>
 * <b>PRE_POST_DIPPING = pre_post_dipping</b>
 * <p>
 * <b>ALKALINE_SANITIZER = alkaline_sanitizer</b>
 * <p>
 * <b>ACID_SANITIZER = acid_sanitizer</b>
 * <p>
 * <b>VACUUM_PUMP_OIL = vacuum_pump_oil</b>
 * <p>
 * <b>LINER = liner</b>
 * <p>
 * <b>MILK_FILTER = milk_filter</b>
 * <p>
 * <b>ADDITIONAL = additional</b>
 * <p>
 * <b>SPONGES = sponges</b>
 * <p>
 * <b>UDDER_TOWEL = towels</b>
 * <p>
 * <b>CARTRIDGE = cartridge</b>
 * 
 */
public enum ConsumableTypeEnum {

	/**
	 * Values chain from ALKALINE at 0 in declaration order, so MILK_TUBE is 3, MILK_FILTER is 15
	 * and CARTRIDGE is 19; each constant must name the one declared just before it to keep the
	 * sequence gapless.
	 */
	ALKALINE(0, getAlkalineType()), ACID(ALKALINE, getAcidType()), SANITIZER(ACID, getSanitizerType()),
	MILK_TUBE(SANITIZER, getConsumableType("Consumable Type Milk Tube")),
	SHORT_PULSE_TUBE(MILK_TUBE, getConsumableType("Consumable Type Short pulse tube")),
	TWIN_PULSE_TUBE(SHORT_PULSE_TUBE, getConsumableType("Consumable Type Twin pulse tube")),
	SHORT_MILK_TUBE(TWIN_PULSE_TUBE, getConsumableType("Consumable Type Short Milk Tube")),
	ADDITIONAL_TUBE(SHORT_MILK_TUBE, getConsumableType("Consumable Type Additional Tube")),
	PRE_DIPPING(ADDITIONAL_TUBE, getConsumableType("Consumable Type Pre-dipping")),
	POST_DIPPING(PRE_DIPPING, getConsumableType("Consumable Type Post-dipping")),
	PRE_POST_DIPPING(POST_DIPPING, getConsumableType("Consumable Type Pre-post-dipping")),
	ALKALINE_SANITIZER(PRE_POST_DIPPING, getConsumableType("Consumable Type Alkaline-sanitizer")),
	ACID_SANITIZER(ALKALINE_SANITIZER, getConsumableType("Consumable Type Acid-sanitizer")),
	VACUUM_PUMP_OIL(ACID_SANITIZER, getConsumableType("Consumable Type Vacuum Pump Oil")),
	LINER(VACUUM_PUMP_OIL, getConsumableType("Consumable Type Liner")),
	MILK_FILTER(LINER, getConsumableType("Consumable Type Milk Filter")),
	ADDITIONAL(MILK_FILTER, getAdditionalType()), SPONGES(ADDITIONAL, getSpongesType()),
	UDDER_TOWEL(SPONGES, getConsumableType("Consumable Type Udder Towel")),
	CARTRIDGE(UDDER_TOWEL, getConsumableType("Consumable Type Cartridge"));

	private final Integer value;
	private final ConsumableType consumableType;

	ConsumableTypeEnum(Integer value, ConsumableType consumableType) {
		this.value = value;
		this.consumableType = consumableType;
	}

	/**
	 * Adds one to the predecessor's value, which is already constructed because constants are
	 * created in declaration order.
	 */
	ConsumableTypeEnum(ConsumableTypeEnum preceding, ConsumableType consumableType) {
		this.value = preceding.getValue() + 1;
		this.consumableType = consumableType;
	}

	public ConsumableType getConsumableType() {
		return consumableType;
	}

	/**
	 * Fetches the bean anew for each constant and hands the lookup by instance name to it.
	 */
	private static ConsumableType getConsumableType(String consumableTypeInstanceName) {
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		return consumableService.getConsumableType(consumableTypeInstanceName);
	}

	public Long getConsumableTypeId() {
		return consumableType.getConsumableTypeId();
	}

	public int getValue() {
		return value;
	}

	private static ConsumableType getAlkalineType() {
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		return consumableService.getAlkalineType();
	}

	private static ConsumableType getAcidType() {
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		return consumableService.getAcidType();
	}

	private static ConsumableType getSanitizerType() {
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		return consumableService.getSanitizerType();
	}

	/**
	 * Builds the ADDITIONAL type from fixed arguments and links it to the entity type of
	 * ConsumableEntityTypeEnum.ADDITIONAL; this reference is what pulls that enum into
	 * initialization.
	 */
	private static ConsumableType getAdditionalType() {
		ConsumableType consumableType = new ConsumableType(0L, 0L, 0L);
		consumableType.setConsumableEntityType(ConsumableEntityTypeEnum.ADDITIONAL.getConsumableEntityType());
		return consumableType;
	}

	/**
	 * Does the same for SPONGES, using fixed arguments of -1 and the entity type of
	 * ConsumableEntityTypeEnum.SPONGES.
	 */
	private static ConsumableType getSpongesType() {
		ConsumableType consumableType = new ConsumableType(-1L, -1L, -1L);
		consumableType.setConsumableEntityType(ConsumableEntityTypeEnum.SPONGES.getConsumableEntityType());
		return consumableType;
	}

	/**
	 * A linear scan that relies on ConsumableType's equals; returns the first matching constant in
	 * declaration order, or null when nothing matches.
	 */
	public static ConsumableTypeEnum getEnum(ConsumableType consumableType) {
		for (ConsumableTypeEnum consumableTypeEnum : ConsumableTypeEnum.values()) {
			if (consumableTypeEnum.getConsumableType().equals(consumableType)) {
				return consumableTypeEnum;
			}
		}
		return null;
	}
}

package com.bralador.asq.client.model.enumeration;

import org.slf4j.LoggerFactory;

/**
 * The detergent usage types AttributEnum -
 * <p>
 * <b>PRE_DIPPING = pre_dipping</b>
 * <p>
 * <b>POST_DIPPING = post_dipping</b>
 * <p>
 * <b>ALKALINE = alkaline</b>
 * <p>
 * <b>ACID = acid</b>
 * <p>
 * <b>SANITIZER = sanitizer</b>
 * 
 */
public enum DetergentUsageTypeEnum {

	/**
	 * The ids start at 0 and rise by one, so NOT_DEFINED 0 through SANITIZER 5 each equal their
	 * ordinal. getType depends on that.
	 */
	NOT_DEFINED(0), PRE_DIPPING(NOT_DEFINED), POST_DIPPING(PRE_DIPPING), ALKALINE(POST_DIPPING), ACID(ALKALINE),
	SANITIZER(ACID);

	private final int id;

	DetergentUsageTypeEnum(int id) {
		this.id = id;
	}

	DetergentUsageTypeEnum(DetergentUsageTypeEnum preceding) {
		this.id = preceding.getId() + 1;
	}

	public int getId() {
		return id;
	}

	/**
	 * Indexes values() directly by id. A negative id or one above 5 returns NOT_DEFINED.
	 */
	public static DetergentUsageTypeEnum getType(int id) {
		try {
			return DetergentUsageTypeEnum.values()[id];
		} catch (ArrayIndexOutOfBoundsException ex) {
			LoggerFactory.getLogger(DetergentUsageTypeEnum.class).debug(ex.getMessage(), ex);
			return NOT_DEFINED;
		}
	}
}

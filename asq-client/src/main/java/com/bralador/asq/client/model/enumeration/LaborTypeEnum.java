/*
 * Five labor types with ids 0 to 4 and an article string that toString returns; getType maps an id
 * back to its constant.
 */
package com.bralador.asq.client.model.enumeration;

import org.slf4j.LoggerFactory;

public enum LaborTypeEnum {

	LABOR1(0, "LABOR"), LABOR2(LABOR1, "LABOR2"), LABOR3(LABOR2, "LABOR3"), LABOR4(LABOR3, "LABOR4"),
	LABOR5(LABOR4, "LABOR5");

	public final int id;
	private final String article;

	LaborTypeEnum(int id, String article) {
		this.id = id;
		this.article = article;
	}

	LaborTypeEnum(LaborTypeEnum preceding, String article) {
		this.id = preceding.getId() + 1;
		this.article = article;
	}

	public final int getId() {
		return id;
	}

	public final String getArticle() {
		return article;
	}

	/**
	 * Indexes values() by id, which works because ids equal ordinals; an out-of-range id such as 5
	 * or -1 is logged at debug level and yields LABOR1.
	 */
	public static LaborTypeEnum getType(int id) {
		try {
			return LaborTypeEnum.values()[id];
		} catch (ArrayIndexOutOfBoundsException ex) {
			LoggerFactory.getLogger(LaborTypeEnum.class).debug(ex.getMessage(), ex);
			return LABOR1;
		}
	}

	@Override
	public final String toString() {
		return article;
	}
}

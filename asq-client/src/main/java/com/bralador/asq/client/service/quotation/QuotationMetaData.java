/*
 * Keeps four maps, one per kind of entity, each keyed by the id the entity reports. An add stores
 * the entity under its own id, replacing any earlier entry with that id, and a get returns the
 * stored entity or null. Each single get or put is locked by Collections.synchronizedMap. A get
 * followed by an add, however, is two separately locked steps, so two threads can both miss and
 * both add.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookup cache of the systems, styles, types and models met while quotations are read, keyed by
 * their ids, so quotations that share one of them share the same object.
 */
public class QuotationMetaData {

	private final Map<Long, QuotationSystem> systems = Collections.synchronizedMap(new HashMap<>());
	private final Map<Long, QuotationStyle> styles = Collections.synchronizedMap(new HashMap<>());
	private final Map<Long, QuotationType> types = Collections.synchronizedMap(new HashMap<>());
	private final Map<Long, Model> models = Collections.synchronizedMap(new HashMap<>());

	public QuotationSystem getSystem(Long systemId) {
		return systems.get(systemId);
	}

	public void addSystem(QuotationSystem system) {
		// An entity whose id is null is stored under the null key, which HashMap allows.
		systems.put(system.getSystemId(), system);
	}

	public QuotationStyle getStyle(Long styleId) {
		return styles.get(styleId);
	}

	public void addStyle(QuotationStyle style) {
		styles.put(style.getStyleId(), style);
	}

	public QuotationType getType(Long typeId) {
		return types.get(typeId);
	}

	public void addType(QuotationType type) {
		types.put(type.getTypeId(), type);
	}

	public Model getModel(Long modelId) {
		return models.get(modelId);
	}

	public void addModel(Model model) {
		models.put(model.getModelId(), model);
	}
}

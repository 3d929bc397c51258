/*
 * Compares the boxed Long ids, and handles nulls before compareTo so that it is never called on
 * null. Ids 7 and 12 give a negative result, and two missing ids compare equal.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.database.entities.GenericSyncEntity;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders entities by their ID. A null entity or a null ID comes first.
 */
public class GenericSyncEntityComparator implements Comparator<GenericSyncEntity>, Serializable {

	private static final long serialVersionUID = -3317251465708123469L;

	@Override
	public int compare(GenericSyncEntity o1, GenericSyncEntity o2) {
		Long id1 = o1 == null ? null : o1.getId();
		Long id2 = o2 == null ? null : o2.getId();
		if (id1 == null) {
			return id2 == null ? 0 : -1;
		} else if (id2 == null) {
			return 1;
		}
		return id1.compareTo(id2);
	}

}

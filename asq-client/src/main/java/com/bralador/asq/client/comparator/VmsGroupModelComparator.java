/*
 * Sorts groups by a rank built from a given list. Groups matching the VMS key rank 1 and the VMS
 * Options key rank 2. All other groups rank from 3 upward in list order. A null group or a null id
 * sorts first.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VmsGroupModelComparator implements Comparator<GroupModel>, Serializable {

	private static final long serialVersionUID = -746977002921273175L;
	
	/**
	 * Maps a group id to its rank. Every group compared by id must have been in the constructor's
	 * list.
	 */
	private final Map<Long, Integer> groupSortOrderMap = new HashMap<>();
	
	public VmsGroupModelComparator(List<GroupModel> groups) {
		// Example: [X, VMS Options, Y, VMS] gives X=3, VMS Options=2, Y=4, VMS=1, so the sorted
		// order is VMS, VMS Options, X, Y.
		int sortIndex = 3;
		
		for (GroupModel group : groups) {
			if (Utils.isInstanceKeyFound("Grouping VMS", group.getId())) {
				groupSortOrderMap.put(group.getId(), 1);
			} else if (Utils.isInstanceKeyFound("Grouping VMS Options", group.getId())) {
				groupSortOrderMap.put(group.getId(), 2);
			} else {
				groupSortOrderMap.put(group.getId(), sortIndex);
				sortIndex++;
			}
		}
	}

	@Override
	public int compare(GroupModel o1, GroupModel o2) {
		if (ObjectUtils.allAreNull(o1, o2)) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		}

		int result = 0;
		
		if (o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getId(), o2.getId())) {
			if (o1.getId() == null && o2.getId() != null) {
				result = -1;
			} else if (o1.getId() != null && o2.getId() == null) {
				result = 1;
			} else {
				// Both ids are non-null here, so their precomputed ranks decide the order.
				Integer sortOrder1 = groupSortOrderMap.get(o1.getId());
				Integer sortOrder2 = groupSortOrderMap.get(o2.getId());
				result = sortOrder1.compareTo(sortOrder2);
			}
		}

		return result;
	}

}

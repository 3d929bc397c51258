/*
 * Sorts visit tasks for a service protocol, with ranks worked out once for a given list of groups.
 * The constructor gives each regular group a rank, counting up from 1 in list order. It gives
 * three special groups fixed ranks from 999 upward, so they come after the regular groups. compare
 * checks group rank first, then subsystem, then the transfer flag. It then uses one of two
 * tie-break chains over asset ordnum, service task and part. A null task, group or subsystem sorts
 * first, but a null part or part id sorts last.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceProtocolTaskComparator implements Comparator<VisitTaskModel>, Serializable {

	private static final long serialVersionUID = -1067130572036377645L;
	
	/**
	 * Rank given to the first regular group; each later regular group gets one more.
	 */
	private final static int GROUP_LAST_INDEX = 1;
	/**
	 * Fixed rank for the Additional Articles group, kept well above the regular ranks so it always
	 * comes after them.
	 */
	private final static int GROUP_ADDITIONAL_ARTICLES_INDEX = 999;
	/**
	 * Each advisory rank is one above the one before, giving 999, 1000, 1001: Additional Articles,
	 * then Technical, then Contract services.
	 */
	private final static int GROUP_ADVISORY_TECHNICAL_SERVICES_INDEX = GROUP_ADDITIONAL_ARTICLES_INDEX+1;
	private final static int GROUP_ADVISORY_CONTRACT_SERVICES_INDEX = GROUP_ADVISORY_TECHNICAL_SERVICES_INDEX+1;

	/**
	 * Maps a group id to its rank, filled only by the constructor. The group of every task passed
	 * to compare must be in it, or unboxing the missing rank fails.
	 */
	private final Map<Long, Integer> groupSortOrderMap = new HashMap<>();
	
	public ServiceProtocolTaskComparator(List<GroupModel> groups) {
		// Example: groups [A, Additional Articles, B] give A=1, Additional Articles=999, B=2. A
		// repeated id is put again and overwrites its earlier rank.
		int regIndex = GROUP_LAST_INDEX;
		for (GroupModel group : groups) {
			if (Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())) {
				groupSortOrderMap.put(group.getId(), GROUP_ADDITIONAL_ARTICLES_INDEX);
			} else if (Utils.isInstanceKeyFound("Grouping Advisory Technical Services", group.getId())) {
				groupSortOrderMap.put(group.getId(), GROUP_ADVISORY_TECHNICAL_SERVICES_INDEX);
			} else if (Utils.isInstanceKeyFound("Grouping Advisory Contract Services", group.getId())) {
				groupSortOrderMap.put(group.getId(), GROUP_ADVISORY_CONTRACT_SERVICES_INDEX);
			} else {
				groupSortOrderMap.put(group.getId(), regIndex);
				regIndex++;
			}
		}
	}

	@Override
	public int compare(VisitTaskModel o1, VisitTaskModel o2) {
		// A null task sorts before any task.
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		}
		
		int result = 0;
//		===============
//		0. group
//		===============
		if (!ObjectUtils.allAreNull(o1.getGroup(), o2.getGroup())) {
			// A task without a group comes before a task with one.
			if (o1.getGroup() == null && o2.getGroup() != null) {
				result = -1;
			} else if (o1.getGroup() != null && o2.getGroup() == null) {
				result = 1;
			} else {
				// Both tasks have groups here, so their ids are looked up to get the precomputed
				// ranks.
				Integer sortOrder1 = groupSortOrderMap.get(o1.getGroup().getId());
				Integer sortOrder2 = groupSortOrderMap.get(o2.getGroup().getId());
				result = sortOrder1.compareTo(sortOrder2);				
			}
		}
		
//		===============
//		1. subsystem
//		===============
		if (result == 0 && !ObjectUtils.allAreNull(o1.getSubsystem(), o2.getSubsystem())) {
			if (o1.getSubsystem() == null && o2.getSubsystem() != null) {
				result = -1;
			} else if (o1.getSubsystem() != null && o2.getSubsystem() == null) {
				result = 1;
			} else {
				result = o1.getSubsystem().compareTo(o2.getSubsystem());
			}
		}
		
//		===============
//		2. transfer (asset)
//		===============
		if (result == 0) {
			// Boolean.compare puts non-transfer tasks (false) before transfer tasks (true).
			result = Boolean.compare(o1.isTransfer(), o2.isTransfer());
		}
		
//		===============
//		3. AssetOrdnums within a regular protocol
//		   OR
//		   ServiceTask within AdditionalArticles
//		===============
		if (result == 0) {
			// A zero result here means the subsystems were either both null or compared equal. So
			// this test in effect asks whether both tasks have a subsystem: regular protocol tasks
			// if so, additional articles if not.
			if (!ObjectUtils.allAreNull(o1.getSubsystem(), o2.getSubsystem())) {
				result = compareRegularServiceTasks(o1, o2);
			} else {
				result = compareAdditionalServiceTasks(o1, o2);
			}
		}		
		
		return result;
	}
	
	/**
	 * Regular protocol tasks are ordered by asset ordnum, then service task, then part.
	 */
	private int compareRegularServiceTasks(VisitTaskModel o1, VisitTaskModel o2) {
		int result = compareAssetOrdnums(o1, o2);
		
		if (result == 0) {
			result = compareServiceTasks(o1, o2);
		}
		
		if (result == 0) {
			result = compareParts(o1, o2);
		}
		
		return result;
	}
	
	/**
	 * Additional-article tasks put service task first, then part, and asset ordnum last.
	 */
	private int compareAdditionalServiceTasks(VisitTaskModel o1, VisitTaskModel o2) {
		int result = compareServiceTasks(o1, o2);
		
		if (result == 0) {
			result = compareParts(o1, o2);
		}
		
		if (result == 0) {
			result = compareAssetOrdnums(o1, o2);
		}
		
		return result;
	}
	
	private int compareAssetOrdnums(VisitTaskModel o1, VisitTaskModel o2) {
		int result = 0;
		
		if (o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getAssetOrdnum(), o2.getAssetOrdnum())) {
			if (o1.getAssetOrdnum() == null && o2.getAssetOrdnum() != null) {
				result = -1;
			} else if (o1.getAssetOrdnum() != null && o2.getAssetOrdnum() == null) {
				result = 1;
			} else {
				result = o1.getAssetOrdnum().compareTo(o2.getAssetOrdnum());
			}
		}
		
		return result;
	}
	
	private int compareServiceTasks(VisitTaskModel o1, VisitTaskModel o2) {
		int result = 0;
		
		if (o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getServiceTask(), o2.getServiceTask())) {
			if (o1.getServiceTask() == null && o2.getServiceTask() != null) {
				result = -1;
			} else if (o1.getServiceTask() != null && o2.getServiceTask() == null) {
				result = 1;
			} else {
				// Service tasks are ordered by their names, so two different tasks with the same
				// name tie here.
				result = o1.getServiceTask().getName().compareTo(o2.getServiceTask().getName());
			}
		}
		
		return result;
	}
	
	private int compareParts(VisitTaskModel o1, VisitTaskModel o2) {
		int result = 0;
		
		// The null handling is the reverse of the other keys: a task with a part comes before a
		// task without one.
		if (o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getPart(), o2.getPart())) {
			if (o1.getPart() == null && o2.getPart() != null) {
				result = 1;
			} else if (o1.getPart() != null && o2.getPart() == null) {
				result = -1;
			} else if (!ObjectUtils.allAreNull(o1.getPart().getPartId(), o2.getPart().getPartId())) {
				if (o1.getPart().getPartId() == null && o2.getPart().getPartId() != null) {
					result = 1;
				} else if (o1.getPart().getPartId() != null && o2.getPart().getPartId() == null) {
					result = -1;
				} else {
					result = o1.getPart().getPartId().compareTo(o2.getPart().getPartId());
				}
			}
		}
		
		return result;
	}

}

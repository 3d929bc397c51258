/*
 * Sorts the tasks of a service protocol visit by group, then subsystem, then transfer flag, then
 * further keys. The constructor turns the given groups into a map from group id to sort position,
 * and compare reads that map. After those three keys, compare picks one of two tie-break chains
 * depending on whether either task has a subsystem. Both chains reuse the same helpers for asset
 * ordnum, service task name and part.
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

public class VmsServiceProtocolTaskComparator implements Comparator<VisitTaskModel>, Serializable {

	private static final long serialVersionUID = -6032761843510467973L;
	
	/**
	 * These are fixed sort positions. VMS groups take 1 to 3, any other group takes positions from
	 * 4 upward in list order, and the additional-articles and advisory groups take 999 to 1001, so
	 * they sort last.
	 */
	private static final int GROUP_VMS_INDEX = 1;
	private static final int GROUP_VMS_OPTIONS_INDEX = 2;
	private static final int GROUP_VMS_VACUUM_SYSTEM_INDEX = 3;
	private static final int GROUP_LAST_INDEX = 3;
	private static final int GROUP_ADDITIONAL_ARTICLES_INDEX = 999;
	private static final int GROUP_ADVISORY_TECHNICAL_SERVICES_INDEX = 1000;
	private static final int GROUP_ADVISORY_CONTRACT_SERVICES_INDEX = 1001;
	
	/**
	 * Keys are group ids; the map is filled only in the constructor and only read afterwards.
	 */
	private final Map<Long, Integer> groupSortOrderMap = new HashMap<>();
	
	/**
	 * For each group, the first key that matches in the if chain fixes its position. Groups with
	 * no match get consecutive positions in list order: groups [A, VMS, B], with A and B
	 * unmatched, map to A=4, VMS=1, B=5. A repeated id keeps the value from its last occurrence.
	 */
	public VmsServiceProtocolTaskComparator(List<GroupModel> groups) {
		int regIndex = GROUP_LAST_INDEX + 1;
		for (final GroupModel group : groups) {
			if (Utils.isInstanceKeyFound("Grouping VMS", group.getId())) {
				groupSortOrderMap.put(group.getId(), GROUP_VMS_INDEX);
				continue;
			} else if (Utils.isInstanceKeyFound("Grouping VMS Options", group.getId())) {
				groupSortOrderMap.put(group.getId(), GROUP_VMS_OPTIONS_INDEX);
				continue;
			} else if (Utils.isInstanceKeyFound("Grouping VMS Vacuum System", group.getId())) {
				groupSortOrderMap.put(group.getId(), GROUP_VMS_VACUUM_SYSTEM_INDEX);
				continue;
			} else if (Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())) {
				groupSortOrderMap.put(group.getId(), GROUP_ADDITIONAL_ARTICLES_INDEX);
				continue;
			} else if (Utils.isInstanceKeyFound("Grouping Advisory Technical Services", group.getId())) {
				groupSortOrderMap.put(group.getId(), GROUP_ADVISORY_TECHNICAL_SERVICES_INDEX);
				continue;
			} else if (Utils.isInstanceKeyFound("Grouping Advisory Contract Services", group.getId())) {
				groupSortOrderMap.put(group.getId(), GROUP_ADVISORY_CONTRACT_SERVICES_INDEX);
				continue;
			} 
			// regIndex rises only for groups with no match, so matched groups leave no gaps in the
			// regular sequence.
			groupSortOrderMap.put(group.getId(), regIndex);
			regIndex++;
		}
	}

	@Override
	public int compare(VisitTaskModel o1, VisitTaskModel o2) {
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		}
		
		int result = 0;
		
		// A task without a group sorts first. Every group id met here must be in the map, because
		// a null lookup makes compareTo throw NullPointerException.
		if(!ObjectUtils.allAreNull(o1.getGroup(), o2.getGroup())) {
			if(o1.getGroup() == null && o2.getGroup() != null) {
				result = -1;
			} else if(o1.getGroup() != null && o2.getGroup() == null) {
				result = 1;
			} else {
				// sort primary by group sort order
				final Integer sortOrder1 = groupSortOrderMap.get(o1.getGroup().getId());
				final Integer sortOrder2 = groupSortOrderMap.get(o2.getGroup().getId());
				
				result = sortOrder1.compareTo(sortOrder2);
			}
		}
		
		// sort secondary by subsystem
		if(result == 0 && !ObjectUtils.allAreNull(o1.getSubsystem(), o2.getSubsystem())) {
			if(o1.getSubsystem() == null && o2.getSubsystem() != null) {
				result = -1;
			} else if(o1.getSubsystem() != null && o2.getSubsystem() == null) {
				result = 1;
			} else {
				result = o1.getSubsystem().compareTo(o2.getSubsystem());
			}
		}
		
		// sort tertiary by transfer
		if(result == 0) {
			// Boolean.compare puts false before true, so tasks that are not transfers precede
			// transfer tasks.
			result = Boolean.compare(o1.isTransfer(), o2.isTransfer());
		}
		
		// If either task has a subsystem the regular chain runs, otherwise the additional chain.
		// Two tasks with no subsystem and equal service task names are then ordered by part.
		if (result == 0) {
			if (!ObjectUtils.allAreNull(o1.getSubsystem(), o2.getSubsystem())) {
				// sort quaternary by asset ordnum
				// use here assetOrdnum instead of simple ordnum
				result = compareRegularServiceTasks(o1, o2);
			} else {
				// sort quaternary by service task's name
				result = compareAdditionalServiceTasks(o1, o2);
			}
		}
		
		return result;
	}

	/**
	 * Tie-breaks by asset ordnum, task priority, service task name and part, in that order,
	 * stopping at the first step that is not zero; priority uses natural order with null first.
	 */
	private int compareRegularServiceTasks(VisitTaskModel o1, VisitTaskModel o2) {
		// sort quaternary by asset ordnum
		// use here assetOrdnum instead of simple ordnum
		int result = compareAssetOrdnums(o1, o2);
		
		// sort quinary by task priority
		if (result == 0  && o1 != null && o2 != null ) {
			if(!ObjectUtils.allAreNull(o1.getTaskPriority(), o2.getTaskPriority())) {
				if(o1.getTaskPriority() == null && o2.getTaskPriority() != null) {
					result = -1;
				} else if(o1.getTaskPriority() != null && o2.getTaskPriority() == null) {
					result = 1;
				} else {
					result = o1.getTaskPriority().compareTo(o2.getTaskPriority());
				}
			}
		}
		
		// sort senary by task name
		if (result == 0) {
			result = compareServiceTasks(o1, o2);
		}
		
		// sort septenary by partId 
		if (result == 0) {
			result = compareParts(o1, o2);
		}
		
		return result;
	}
	
	/**
	 * Puts name and part ahead of asset ordnum, so tasks without a subsystem are grouped by
	 * service task and part before asset position.
	 */
	private int compareAdditionalServiceTasks(VisitTaskModel o1, VisitTaskModel o2) {
		// sort quaternary by service task
		int result = compareServiceTasks(o1, o2);
		
		// sort quinary by partId 
		if (result == 0) {
			result = compareParts(o1, o2);
		}
		
		// sort senary by asset ordnum
		if (result == 0) {
			result = compareAssetOrdnums(o1, o2);
		}
		
		return result;
	}

	/**
	 * A null asset ordnum sorts first, and two nulls tie.
	 */
	private int compareAssetOrdnums(VisitTaskModel o1, VisitTaskModel o2) {
		int result = 0;
		if (o1 != null && o2 != null ) {
			if(!ObjectUtils.allAreNull(o1.getAssetOrdnum(), o2.getAssetOrdnum())) {
				if(o1.getAssetOrdnum() == null && o2.getAssetOrdnum() != null) {
					result = -1;
				} else if(o1.getAssetOrdnum() != null && o2.getAssetOrdnum() == null) {
					result = 1;
				} else {
					result = o1.getAssetOrdnum().compareTo(o2.getAssetOrdnum());
				}
			}
		}
		return result;
	}

	/**
	 * Only the names of the service tasks are compared, and a null service task sorts first; when
	 * both tasks exist, o1's task name must be non-null for compareTo to be called.
	 */
	private int compareServiceTasks(VisitTaskModel o1, VisitTaskModel o2) {
		int result = 0;
		// sort by task name
		if (o1 != null && o2 != null ) {
			if(!ObjectUtils.allAreNull(o1.getServiceTask(), o2.getServiceTask())) {
				if(o1.getServiceTask() == null && o2.getServiceTask() != null) {
					result = -1;
				} else if(o1.getServiceTask() != null && o2.getServiceTask() == null) {
					result = 1;
				} else {
					result = o1.getServiceTask().getName().compareTo(
							o2.getServiceTask().getName());
				}
			}
		}
		return result;
	}

	/**
	 * This reverses the null rule used by the other keys: o1 without a part and o2 with one give
	 * 1. Present part ids compare in natural order.
	 */
	private int compareParts(VisitTaskModel o1, VisitTaskModel o2) {
		int result = 0;
		// tasks without a part or part id are sorted last
		if (o1 != null && o2 != null ) {
			if(!ObjectUtils.allAreNull(o1.getPart(), o2.getPart())) {
				if(o1.getPart() == null && o2.getPart() != null) {
					result = 1;
				} else if(o1.getPart() != null && o2.getPart() == null) {
					result = -1;
				} else {
					if (!ObjectUtils.allAreNull(o1.getPart().getPartId(), 
							o2.getPart().getPartId())) {
						if (o1.getPart().getPartId() == null && 
								o2.getPart().getPartId() != null) {
							result = 1;
						} else if (o1.getPart().getPartId() != null && 
								o2.getPart().getPartId() == null) {
							result = -1;
						} else {
							result = o1.getPart().getPartId().compareTo(
									o2.getPart().getPartId());
						}
					}
				}
			}
		}
		return result;
	}

}

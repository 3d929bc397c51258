/*
 * Holds a fixed tree of service links between groupings and subsystems, keyed by ids that
 * Utils.getInstanceId derives from instance key strings. The static block fills the singleton
 * once, when the class loads. It adds groups, then their subsystems (some also marked premium),
 * then child subsystems at any depth, and logs the tree at debug level. After that the public
 * methods only read the maps. A subsystem link is recorded only if its group was added earlier,
 * because the group id is taken from firstLevelLink.
 */
package com.bralador.asq.client.mapping;

import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLinkMapping {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceLinkMapping.class);
	
	private static final ServiceLinkMapping INSTANCE = new ServiceLinkMapping();

	/**
	 * Maps a group's instance key to its id. Keys whose id could not be resolved are never stored.
	 */
	private final Map<String, Long> firstLevelLink = new HashMap<>();

	/**
	 * Maps a group id to its subsystem ids. It uses lists, so adding the same pair twice stores
	 * the id twice.
	 */
	private final Map<Long, List<Long>> secondLevelLink = new HashMap<>();
	
	private final Map<Long, List<Long>> thirdPlusLevelLink = new HashMap<>();
	
	/**
	 * Maps a child subsystem id back to its parent. Only one parent is kept per child, so a later
	 * link for the same child replaces the earlier one.
	 */
	private final Map<Long, Long> reverseThirdPlusLevelLink = new HashMap<>();
	
	/**
	 * Holds the subset of secondLevelLink entries that were added with premiumLink set.
	 */
	private final Map<Long, List<Long>> premiumServiceLink = new HashMap<>();

	private ServiceLinkMapping() {
		// private constructor
	}

	public static ServiceLinkMapping getInstance() {
		return INSTANCE;
	}

	private void addFirstLevelLink(final String groupInstanceKey) {
		final Long groupId = Utils.getInstanceId(groupInstanceKey);
		if (groupId != null) {
			this.firstLevelLink.put(groupInstanceKey, groupId);
		}
	}

	/**
	 * A group key not yet in firstLevelLink, or an id that does not resolve, drops the link
	 * silently. A premium link goes into both secondLevelLink and premiumServiceLink.
	 */
	private void addSecondLevelLink(final String groupInstanceKey, final String subSystemInstanceKey, final boolean premiumLink) {
		final Long groupId = this.firstLevelLink.get(groupInstanceKey);
		final Long subSystemId = Utils.getInstanceId(subSystemInstanceKey);
		if (groupId != null && subSystemId != null) {
			if (this.secondLevelLink.containsKey(groupId)) {
				final List<Long> subSustemIdList = this.secondLevelLink.get(groupId);
				subSustemIdList.add(subSystemId);
			} else {
				final List<Long> subSustemIdList = new ArrayList<Long>();
				subSustemIdList.add(subSystemId);
				this.secondLevelLink.put(groupId, subSustemIdList);
			}
			if (premiumLink) {
				if (this.premiumServiceLink.containsKey(groupId)) {
					final List<Long> subSustemIdList = this.premiumServiceLink.get(groupId);
					subSustemIdList.add(subSystemId);
				} else {
					final List<Long> subSustemIdList = new ArrayList<Long>();
					subSustemIdList.add(subSystemId);
					this.premiumServiceLink.put(groupId, subSustemIdList);
				}
			}
		}
	}
	
	/**
	 * Needs no group, because these links are keyed only by subsystem ids. Each link fills both
	 * the forward map and the reverse map.
	 */
	private void addThirdPlusLevelLink(final String parentSubSystemInstanceKey, final String childSubSystemInstanceKey) {
		final Long parentSubSystemId = Utils.getInstanceId(parentSubSystemInstanceKey);
		final Long childSubSystemId = Utils.getInstanceId(childSubSystemInstanceKey);
		if (parentSubSystemId != null && childSubSystemId != null) {
			if (this.thirdPlusLevelLink.containsKey(parentSubSystemId)) {
				final List<Long> childSubSystemIdList = this.thirdPlusLevelLink.get(parentSubSystemId);
				childSubSystemIdList.add(childSubSystemId);
			} else {
				final List<Long> childSubSystemIdList = new ArrayList<Long>();
				childSubSystemIdList.add(childSubSystemId);
				this.thirdPlusLevelLink.put(parentSubSystemId, childSubSystemIdList);
			}
			reverseThirdPlusLevelLink.put(childSubSystemId, parentSubSystemId);
		}
	}

	/**
	 * Both conditions must hold: the quotation is voluntary, and the id belongs to a group
	 * registered at level one.
	 */
	public boolean isServiceLinkEnabledForGroup(final MilkingQuotation quotation, final Long groupId) {
		return quotation.isVoluntary() && this.firstLevelLink.values().contains(groupId);
	}

	/**
	 * A group with no list, or an empty list, yields false, so an unknown group id is never
	 * treated as linked.
	 */
	public boolean isServiceLinkEnabledForSubsystem(final Long groupId, final Long subSystemId) {
		final List<Long> subSystemIdList = this.secondLevelLink.get(groupId);
		return !CollectionUtils.isEmpty(subSystemIdList) && subSystemIdList.contains(subSystemId);
	}
	
	public boolean isPremiumServiceLinkEnabledForSubsystem(final Long groupId, final Long subSystemId) {
		final List<Long> subSystemIdList = this.premiumServiceLink.get(groupId);
		return !CollectionUtils.isEmpty(subSystemIdList) && subSystemIdList.contains(subSystemId);
	}
	
	/**
	 * Returns the stored list itself, or null when the subsystem has no children. Callers must
	 * handle null, and changing the returned list changes the mapping.
	 */
	public List<Long> getThirdLevelServiceLinks(final Long subSystemId) {
		return this.thirdPlusLevelLink.get(subSystemId);
	}
	
	public Long getReverseThirdLevelServiceLink(final Long subSystemId) {
		return this.reverseThirdPlusLevelLink.get(subSystemId);
	}
	
	static {
		// INSTANCE is declared above this block, so it is already built when getInstance is called
		// here; if the block came first, getInstance would return null. In the data, Subsystem
		// Vacuum Pump gets two children, and Plate cooler, Air Compressor and System Processor are
		// the only links not marked premium.
		final ServiceLinkMapping slm = getInstance();
		slm.addFirstLevelLink("Grouping VMS Cow Traffic");
		slm.addSecondLevelLink("Grouping VMS Cow Traffic", "Subsystem Sort Gate", true);
		slm.addFirstLevelLink("Grouping VMS Vacuum System");
		slm.addSecondLevelLink("Grouping VMS Vacuum System", "Subsystem Vacuum Pump", true);
		slm.addThirdPlusLevelLink("Subsystem Vacuum Pump", "Subsystem Vacuum Lubrication System");
		slm.addThirdPlusLevelLink("Subsystem Vacuum Pump", "Subsystem Interceptor Vessel");
		slm.addSecondLevelLink("Grouping VMS Vacuum System", "Subsystem Vacuum Regulator", true);
		slm.addThirdPlusLevelLink("Subsystem Vacuum Regulator", "Subsystem Regulator Slave");
		slm.addSecondLevelLink("Grouping VMS Vacuum System", "Subsystem Flow Regulator", true);
		slm.addFirstLevelLink("Grouping VMS Delivery Line");
		slm.addSecondLevelLink("Grouping VMS Delivery Line", "Subsystem Pipe Unions", true);
		slm.addSecondLevelLink("Grouping VMS Delivery Line", "Subsystem Plate cooler", false);
		slm.addSecondLevelLink("Grouping VMS Delivery Line", "Subsystem Filter", true);
		slm.addFirstLevelLink("Grouping VMS Air Compressor");
		slm.addSecondLevelLink("Grouping VMS Air Compressor", "Subsystem Air Compressor", false);
		slm.addFirstLevelLink("Grouping VMS Cluster");
		slm.addSecondLevelLink("Grouping VMS Cluster", "Subsystem Pure Cup Flush", true);
		slm.addFirstLevelLink("Grouping Herd Management");
		slm.addSecondLevelLink("Grouping Herd Management", "Subsystem System Processor", false);		
		
		slm.logServiceLinks();
	}
	
	/**
	 * For each group, logs its subsystems and then walks their child links one level at a time.
	 * Each round collects the children of the previous round and stops at the first round that
	 * finds none. For example, Subsystem Vacuum Pump logs its two children, and the next round
	 * finds no grandchildren and ends. Groups come out in HashMap order, which is unspecified.
	 */
	private void logServiceLinks() {
		for (final Map.Entry<String, Long> entry: firstLevelLink.entrySet()) {
			final String groupKey = entry.getKey();
			final Long groupId = entry.getValue();
			LOGGER.debug("SERVICE LINK LEVEL 1: GROUP KEY: {} - GROUP ID: {}", groupKey, groupId);
			if (secondLevelLink.containsKey(groupId)) {
				final List<Long> linksForGroup = secondLevelLink.get(groupId);
				for (final Long subSystemId: linksForGroup) {
					LOGGER.debug("SERVICE LINK LEVEL 2: GROUP ID: {} -> SUBSYSTEM ID: {}", groupId, subSystemId);
					List<Long> childList = traverseThirdPlusLevelChildren(subSystemId);
					if (!childList.isEmpty()) {
						List<Long> subChildList;
						do {
							subChildList = new ArrayList<>();
							for (final Long childId: childList) {
								subChildList.addAll(traverseThirdPlusLevelChildren(childId));	
							}
							childList = subChildList;
						} while (!subChildList.isEmpty());
					}
				}
			}
			if (premiumServiceLink.containsKey(groupId)) {
				final List<Long> linksForGroup = premiumServiceLink.get(groupId);
				for (final Long subSystemId: linksForGroup) {
					LOGGER.debug("SERVICE LINK PREMIUM: GROUP ID: {} -> SUBSYSTEM ID: {}", groupId, subSystemId);
				}
			}
		}
	}
	
	/**
	 * Returns the stored child list, or a new empty list when there are no children, so the walk
	 * above never sees null. Every edge is logged as level 3, whatever its actual depth.
	 */
	private List<Long> traverseThirdPlusLevelChildren(final Long subSystemId) {
		List<Long> childList = thirdPlusLevelLink.containsKey(subSystemId) ?thirdPlusLevelLink.get(subSystemId): new ArrayList<>();
		for (final Long childId: childList) {
			LOGGER.debug("SERVICE LINK LEVEL 3: SUBSYSTEM ID: {} -> SUBSYSTEM ID: {}", subSystemId, childId);
		}
		return childList;
	}

}

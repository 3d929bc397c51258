/*
 * Orders asset models by a chain of keys in which the first non-zero comparison decides. The keys
 * are quantity, supplementary quantity, installation date, component id, component name,
 * consumable id, first delivery date and uses per towel. At every level, a missing key value sorts
 * before a present one. For example, two assets with equal quantities, supplementary quantities
 * and installation dates are ordered by their component ids.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator for {@link AssetModel} lists.
 *
 */
public class AssetModelComparator implements Comparator<AssetModel>, Serializable {

	private static final long serialVersionUID = -8961515796125495675L;

	/**
	 * This defines the order of the assets.
	 */
	@Override
	public int compare(AssetModel o1, AssetModel o2) {
		
		// A null asset sorts before any non-null one, so in an ascending sort null entries come
		// first.
		if (ObjectUtils.allAreNull(o1, o2)) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		}
		
		int result = 0;
		// Quantity counts only when both assets report it as editable. With quantities 3 and 7 but
		// the second asset not editable, this step is skipped and the supplementary quantity
		// decides instead.
		if (o1 != null && o2 != null && o1.isQuantityEditable() && o2.isQuantityEditable() && !ObjectUtils.allAreNull(o1.getQuantity(), o2.getQuantity())) {
			if (o1.getQuantity() == null && o2.getQuantity() != null) {
				result = -1;
			} else if (o1.getQuantity() != null && o2.getQuantity() == null) {
				result = 1;
			} else {
				result = o1.getQuantity().compareTo(o2.getQuantity());
			}
		}
		// Each later key is consulted only while result is still 0, so an earlier difference
		// always wins over later ones.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getSupplementaryQuantity(), o2.getSupplementaryQuantity())) {
			if (o1.getSupplementaryQuantity() == null && o2.getSupplementaryQuantity() != null) {
				result = -1;
			} else if (o1.getSupplementaryQuantity() != null && o2.getSupplementaryQuantity() == null) {
				result = 1;
			} else {
				result = o1.getSupplementaryQuantity().compareTo(o2.getSupplementaryQuantity());
			}
		}
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getInstallationDate(), o2.getInstallationDate())) {
			if (o1.getInstallationDate() == null && o2.getInstallationDate() != null) {
				result = -1;
			} else if (o1.getInstallationDate() != null && o2.getInstallationDate() == null) {
				result = 1;
			} else {
				result = o1.getInstallationDate().compareTo(o2.getInstallationDate());
			}
		}
		// Components are compared by their ids, not by identity. If both components exist but
		// neither has an id, result stays 0 and the component name decides.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getComponent(), o2.getComponent())) {
			if (o1.getComponent() == null && o2.getComponent() != null) {
				result = -1;
			} else if (o1.getComponent() != null && o2.getComponent() == null) {
				result = 1;
			} else {
				if (!ObjectUtils.allAreNull(o1.getComponent().getComponentId(), o2.getComponent().getComponentId())) {
					if (o1.getComponent().getComponentId() == null && o2.getComponent().getComponentId() != null) {
						result = -1;
					} else if (o1.getComponent().getComponentId() != null && o2.getComponent().getComponentId() == null) {
						result = 1;
					} else {
						result = o1.getComponent().getComponentId().compareTo(o2.getComponent().getComponentId());
					}
				}
			}
		}
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getComponentName(), o2.getComponentName())) {
			if (o1.getComponentName() == null && o2.getComponentName() != null) {
				result = -1;
			} else if (o1.getComponentName() != null && o2.getComponentName() == null) {
				result = 1;
			} else {
				result = o1.getComponentName().compareTo(o2.getComponentName());
			}
		}
		// Consumables follow the same rule as components: they are compared by id, and two
		// consumables without ids fall through to the next key.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getConsumable(), o2.getConsumable())) {
			if (o1.getConsumable() == null && o2.getConsumable() != null) {
				result = -1;
			} else if (o1.getConsumable() != null && o2.getConsumable() == null) {
				result = 1;
			} else {
				if (!ObjectUtils.allAreNull(o1.getConsumable().getConsumableId(), o2.getConsumable().getConsumableId())) {
					if (o1.getConsumable().getConsumableId() == null && o2.getConsumable().getConsumableId() != null) {
						result = -1;
					} else if (o1.getConsumable().getConsumableId() != null && o2.getConsumable().getConsumableId() == null) {
						result = 1;
					} else {
						result = o1.getConsumable().getConsumableId().compareTo(o2.getConsumable().getConsumableId());
					}
				}
			}
		}
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getFirstDeliveryDate(), o2.getFirstDeliveryDate())) {
			if (o1.getFirstDeliveryDate() == null && o2.getFirstDeliveryDate() != null) {
				result = -1;
			} else if (o1.getFirstDeliveryDate() != null && o2.getFirstDeliveryDate() == null) {
				result = 1;
			} else {
				result = o1.getFirstDeliveryDate().compareTo(o2.getFirstDeliveryDate());
			}
		}
		// This is the last tie-breaker. Assets equal on every key compare as 0, so a stable sort
		// such as List.sort keeps their input order.
		if (result == 0 && o1 != null && o2 != null && !ObjectUtils.allAreNull(o1.getUsesPerTowel(), o2.getUsesPerTowel())) {
			if (o1.getUsesPerTowel() == null && o2.getUsesPerTowel() != null) {
				result = -1;
			} else if (o1.getUsesPerTowel() != null && o2.getUsesPerTowel() == null) {
				result = 1;
			} else {
				result = o1.getUsesPerTowel().compareTo(o2.getUsesPerTowel());
			}
		}

		return result;
	}
}

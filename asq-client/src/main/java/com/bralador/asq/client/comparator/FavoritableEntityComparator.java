/*
 * Compares the two ratings with the arguments swapped, so the higher favorite rating sorts first.
 * For example, ratings 5 and 2 give Integer.compare(2, 5), which is negative, so the entity rated
 * 5 comes first.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.database.entities.FavoritableEntity;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders entities by their favorite rating, highest rating first. A null entity or a null rating
 * counts as 0. Entities with the same rating compare as equal, so a stable sort keeps their order.
 */
public class FavoritableEntityComparator implements Comparator<FavoritableEntity>, Serializable {

	private static final long serialVersionUID = 5130841967395210458L;

	@Override
	public int compare(FavoritableEntity o1, FavoritableEntity o2) {
		return Integer.compare(rating(o2), rating(o1));
	}

	private static int rating(FavoritableEntity entity) {
		Integer favorite = entity == null ? null : entity.getFavorite();
		return favorite == null ? 0 : favorite.intValue();
	}

}

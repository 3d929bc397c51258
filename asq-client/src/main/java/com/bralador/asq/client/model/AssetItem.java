package com.bralador.asq.client.model;

import com.bralador.asq.database.entities.FavoritableEntity;

/**
 *
 * Asset basic definition
 */
public interface AssetItem extends FavoritableEntity {

	// === Methods =============================================
	/**
	 * @return the id of the asset instance
	 */
	Long getId();

	/**
	 *
	 * @return true if incompatible
	 */
	Boolean getIncompatible();

	/**
	 * Sets the incompatible flag
	 *
	 * @param incompatible true if incompatibility is set with other assets
	 */
	void setIncompatible(Boolean incompatible);

	/**
	 *
	 * @return true if active
	 */
	Boolean getActive();

}

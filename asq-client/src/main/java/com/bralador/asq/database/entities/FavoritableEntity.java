/*
 * Translatable entity contract with an Integer favorite value that can be set with or without
 * saving.
 */
package com.bralador.asq.database.entities;

public interface FavoritableEntity extends TranslatableEntity {
    public Integer getFavorite();

    public void setFavorite(Integer favorite);

    public void setAndSaveFavorite(Integer favorite);
}

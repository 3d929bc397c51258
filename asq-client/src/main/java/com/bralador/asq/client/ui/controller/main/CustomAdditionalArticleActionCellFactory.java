/*
 * Cell factory for the custom article action column: call creates one
 * CustomAdditionalArticleActionCell per table cell, and all of them share the single refresh
 * property held by this factory instance.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.database.entities.CustomAdditionalArticle;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class CustomAdditionalArticleActionCellFactory implements Callback<TableColumn<CustomAdditionalArticle, Void>, TableCell<CustomAdditionalArticle, Void>> 
{

    /**
     * Starts false; every cell and dialog created through this factory gets the same instance.
     */
    private SimpleBooleanProperty refreshCustomArticleProperty = new SimpleBooleanProperty(false);
    
    @Override
    public TableCell<CustomAdditionalArticle, Void> call(TableColumn<CustomAdditionalArticle, Void> param) 
    {
        // each cell of the action column gets its own edit button
        return new CustomAdditionalArticleActionCell(new Button(), refreshCustomArticleProperty);
    }

}

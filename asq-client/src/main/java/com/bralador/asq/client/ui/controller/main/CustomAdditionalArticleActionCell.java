/*
 * Table cell for the action column of custom additional articles: non-empty rows show an edit
 * button, and a click opens the price dialog for that row's article, owned by the main scene's
 * stage.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.database.entities.CustomAdditionalArticle;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;

public class CustomAdditionalArticleActionCell extends TableCell<CustomAdditionalArticle,Void> {

    private Button btnEdit;
    private SimpleBooleanProperty refreshCustomArticleProperty;
    
    /**
     * The button and the refresh property come from the factory; the property is passed on to
     * every dialog this cell opens.
     */
    public CustomAdditionalArticleActionCell(Button btnEdit, SimpleBooleanProperty refreshCustomArticleProperty)
    {       
        this.btnEdit = btnEdit;
        this.refreshCustomArticleProperty = refreshCustomArticleProperty;
        // when the edit button is clicked, open the PriceCustomArticleAction dialog
        this.btnEdit.setOnAction((ActionEvent event) ->
        {
            ApplicationService applicationService =	ApplicationContext.getBean(ApplicationService.class);
            // The article is read from the row at click time, because cells are reused and their
            // row changes as the table scrolls.
            CustomAdditionalArticle customAdditionalArticle= getTableRow().getItem();                         
            
            AsqDialogBuilder.createPriceCustomArticleActionDialog(applicationService.getMainSceneController().getStage() ,customAdditionalArticle, refreshCustomArticleProperty).show();
        });
    }

    @Override
    public void updateItem(Void item, boolean empty) 
    {
        // super.updateItem must run first so the cell's item and empty state are current before
        // the graphic is chosen.
        super.updateItem(item, empty);
        
     // if the cell is empty the graphic should be empty as well,
     // otherwise the graphic is the edit button
     if (empty) 
     {
         setGraphic(null);
     } 
     else 
     {
         setGraphic(btnEdit);
     }    
    }
}

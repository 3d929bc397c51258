/*
 * Controller for a table footer row with a details text and a total text from its FXML scene; both
 * start empty after initialize and are filled through the two setters.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.component.AbstractComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.text.Text;

public class TableFooterRow extends AbstractComponent {

    @FXML
    private Text txtDetails;
    @FXML
    private Text txtTotal;

    @Override
    public String getSceneFile() {
        return "fxml/tableFooter.fxml";
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        txtDetails.setText("");
        txtTotal.setText("");
    }
    
    public void setDetails(String details) {
        txtDetails.setText(details);
    }
    
    public void setTotal(String total) {
        txtTotal.setText(total);
    }
}

/*
 * A service protocol row for a task that carries an additional article, using its own FXML layout
 * and adding the article's name to the inherited simple-row details.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ui.controller.main.ServiceProtocolController;
import com.bralador.asq.client.ui.controller.main.ServiceProtocolSimpleRow;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class VmsServiceProtocolAdditionalArticleRow extends ServiceProtocolSimpleRow {

    @FXML
    private TextField txtPartName;
    
    public VmsServiceProtocolAdditionalArticleRow(final ServiceProtocolController parent, final boolean readOnly) {
        super(parent, readOnly);
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/vms/vmsServiceProtocolAdditionalArticleRow.fxml";
    }
    
    @Override
    public void fillDetails() {
        super.fillDetails();

        // The name is written only when there is a task with an additional part; otherwise the
        // field keeps whatever the FXML layout gave it.
        if (visitTask != null && visitTask.hasAdditionalPart()) {
            txtPartName.setText(visitTask.getAdditionalPart().getArticleName());

        }
    }
}

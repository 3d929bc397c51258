/*
 * Header component that loads its layout from serviceProtocolBasicHeader.fxml and lets callers set
 * the title shown in its Text node.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ui.component.AbstractComponent;

import javafx.fxml.FXML;
import javafx.scene.text.Text;

public class ServiceProtocolBasicHeader extends AbstractComponent {

    @FXML
    protected transient Text txtHeaderTitle;

    @Override
    public String getSceneFile() {
        return "fxml/main/serviceProtocolBasicHeader.fxml";
    }

    public void setTitle(final String headerTitle) {
        this.txtHeaderTitle.setText(headerTitle);
    }

}

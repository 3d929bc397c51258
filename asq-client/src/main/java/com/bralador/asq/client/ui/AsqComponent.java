/*
 * Contract for an FXML-initialized component that names its scene file and exposes its resource
 * bundle.
 */
package com.bralador.asq.client.ui;

import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public interface AsqComponent extends Initializable
{
    String getSceneFile();
    ResourceBundle getResourceBundle();
}

/*
 * Contract for a controller bound to a Stage. It has show and hide hooks that do nothing unless
 * overridden; AbstractDialog.setController calls beforeShow at once and afterShow when the dialog
 * is shown.
 */
package com.bralador.asq.client.ui;

import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.stage.Stage;

public interface AsqController extends Initializable
{

    Stage getStage();

    void setStage(Stage stage);

    Scene getScene();

    default void beforeShow()
    {
    }

    default void afterShow()
    {
    }

    default void beforeHide()
    {
    }

    default void afterHide()
    {
    }

    ResourceBundle getResourceBundle();
}

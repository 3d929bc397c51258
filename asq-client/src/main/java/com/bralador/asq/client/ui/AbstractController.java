/*
 * Base controller that keeps the Stage and the ResourceBundle given at FXML initialization for
 * subclasses and callers.
 */
package com.bralador.asq.client.ui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.scene.Scene;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractController implements AsqController
{

    protected Stage stage;

    protected ResourceBundle resourceBundle;

    /**
     * Subclasses that override this must call super, or getResourceBundle returns null.
     */
    public void initialize(URL url, ResourceBundle rb)
    {
        log.debug("initialize {}", getClass().getSimpleName());
        resourceBundle = rb;
    }

    @Override
    public Stage getStage()
    {
        return stage;
    }

    @Override
    public void setStage(Stage stage)
    {
        this.stage = stage;
    }

    /**
     * setStage must be called first, otherwise this throws AsqUiException instead of returning
     * null.
     */
    @Override
    public final Scene getScene()
    {
        if (getStage() != null)
        {
            return getStage().getScene();
        }
        throw new AsqUiException("Null stage!");
    }

    @Override
    public final ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }
}

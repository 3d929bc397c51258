/*
 * ScrollPane skin subclass that adds nothing to the standard skin; the constructor only passes the
 * pane on.
 */
package com.bralador.asq.client.ui.component.skin;

import javafx.scene.control.ScrollPane;
import javafx.scene.control.skin.ScrollPaneSkin;

public class AsqScrollPaneSkin extends ScrollPaneSkin
{
    public AsqScrollPaneSkin(ScrollPane scrollpane)
    {
        super(scrollpane);

    }

    
}

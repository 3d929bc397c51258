package com.bralador.asq.client.ui.component.skin;

import javafx.scene.control.ListView;
import javafx.scene.control.skin.ListViewSkin;

/**
 * Extend the FX Control in order to access to protected methods
 */
public class AsqListViewSkin<T> extends ListViewSkin<T>
{
    public AsqListViewSkin(ListView<T> listView)
    {
        super(listView);
    }

    /**
     * Left as a no-op so callers can call refresh on this skin.
     */
    public void refresh()
    {
        // intentionally does nothing
    }

    /**
     * Scroll position of the virtual flow, from 0 at the top to 1 at the bottom.
     */
    public double getPosition()
    {
        return  super.getVirtualFlow().getPosition();
    }
    
}

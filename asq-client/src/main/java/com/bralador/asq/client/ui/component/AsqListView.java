/*
 * A ListView whose getPosition and refreshCells pass through to AsqListViewSkin when a skin is
 * installed. Without a skin they return 0.0 or do nothing.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.component.skin.AsqListViewSkin;

import javafx.scene.control.ListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsqListView<T> extends ListView<T>
{

	private static final Logger LOGGER = LoggerFactory.getLogger(AsqListView.class);
	
    public AsqListView()
    {
        super();
    }
    
    public double getPosition()
    {
    	double result = 0.0;
    	
    	if (this.getSkin() != null)
    	{
    		// A skin of any other type makes this cast throw.
    		result = ((AsqListViewSkin<?>) this.getSkin()).getPosition();
    	}
    	
		return result;
    }
    
    public void refreshCells()
    {
    	// Any exception from the cast or from refresh is logged at debug level and swallowed.
    	try
    	{
	    	if (this.getSkin() != null) 
	    	{
	    		((AsqListViewSkin<?>) this.getSkin()).refresh();
	    	}
    	} catch(Exception ex)
    	{
    		LOGGER.debug("Exception in refreshCells() {}", ex);
    	}

    }
}

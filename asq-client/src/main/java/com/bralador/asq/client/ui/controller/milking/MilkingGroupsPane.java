package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ui.controller.AbstractGroupsPane;
import com.bralador.asq.client.util.PlatformHelper;

/**
 * Milking groups pane responsible for displaying groups of milking in a grid
 */
public class MilkingGroupsPane extends AbstractGroupsPane {
	
    /**
     * The grid's children and row constraints are both cleared, so a refilled grid starts with no
     * rows left over.
     */
    @Override
    public void setEmpty() {
        if(!gridPane.getChildren().isEmpty()){
            PlatformHelper.deepClearChildren(gridPane);
        }
        if (!gridPane.getRowConstraints().isEmpty()) {
           gridPane.getRowConstraints().clear();
        }     
    }
}

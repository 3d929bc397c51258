package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.Refreshable;

import javafx.beans.property.BooleanProperty;

/**
 * Control a row on the Part/Service Task tab
 */
public interface SfcEditRowControl extends Refreshable, Editable {

        /**
         * True shows the editing control; false returns the row to its text view.
         */
        void toggleEdit(boolean enabled);

        /**
         * True when the row holds a value the tab should flag on save.
         */
        boolean hasProblems();

        @Override
        default BooleanProperty readOnlyProperty() {
            return null;
        }

        @Override
        default void cancel(){
            //do nothing here
        }

}

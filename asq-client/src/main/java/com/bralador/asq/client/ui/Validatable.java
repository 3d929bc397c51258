package com.bralador.asq.client.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface for any entity that could be validated.
 */
public interface Validatable {

    /**
     * Default method to validate form is implemented in each method with current entity relations check and state
     * update.
     *
     * @return current entity relations validation
     **/
    default boolean isInputValid() {
        // Valid by default, so implementers without their own checks always pass.
        return true;
    }

    /**
     * Default method to update entity field messages if they are not valid.
     *
     * @return list of string error messages with their ids for properly coloring
     **/
    default List<String> getErrorMessages() {
        // A fresh mutable list on every call; an empty list means no errors.
        return new ArrayList<>();
    }
}

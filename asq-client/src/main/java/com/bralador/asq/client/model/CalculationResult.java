/*
 * Carries a numeric result, an error flag and a list of messages, starting at zero with no errors.
 */
package com.bralador.asq.client.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains the result of a calculation
 */
public class CalculationResult implements Serializable {
    private static final long serialVersionUID = 2811743359556030764L;

    private BigDecimal result;
    private Boolean errorsFound;
    private final List<String> errorMessages = new ArrayList<>();

    public CalculationResult() {
        result = BigDecimal.ZERO;
        errorsFound = false;
    }

    public BigDecimal getResult() {
        return result;
    }

    public void setResult(BigDecimal result) {
        this.result = result;
    }

    public Boolean isErrorsFound() {
        return errorsFound;
    }

    public void setErrorsFound(Boolean errorsFound) {
        this.errorsFound = errorsFound;
    }

    /**
     * Returns the live list, so callers' changes show up here and clear empties it for them too.
     */
    public List<String> getErrorMessages() {
        return errorMessages;
    }

    /**
     * This does not set errorsFound, so callers must set the flag separately.
     */
    public void addErrorMessage(String errorMessage) {
        errorMessages.add(errorMessage);
    }

    /**
     * Restores the constructor's state and keeps the same message list instance.
     */
    public final void clear() {
        result = BigDecimal.ZERO;
        errorsFound = false;
        errorMessages.clear();
    }
}

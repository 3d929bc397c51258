package com.bralador.asq.client.util;

import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;

import java.math.BigDecimal;
import java.text.MessageFormat;

public final class Preconditions {

    private Preconditions() {
    }

    public static void preventDivisionByZero(BigDecimal bigDecimal, String errorMessageTemplate, Object... errorMessageArgs) {
        checkArgument(!NumericUtils.areBigDecimalsEqual(BigDecimal.ZERO, bigDecimal), errorMessageTemplate, errorMessageArgs);
    }

    public static void preventDivisionByZero(Integer integer, String errorMessageTemplate, Object... errorMessageArgs) {
        // A null integer throws NullPointerException on unboxing, not IllegalArgumentException.
        checkArgument(integer != 0, errorMessageTemplate, errorMessageArgs);
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method.
     * If the expression is false the given parameters are used to create an error message
     * that is passed to an {@code IllegalArgumentException}
     * @param expression the expression to evaluate
     * @param errorMessageTemplate the message pattern
     * @param errorMessageParameters the arguments to be substituted into the message
     * @throws IllegalArgumentException if expression is false
     */
    public static void checkArgument(boolean expression, String errorMessageTemplate, Object... errorMessageParameters) {
        if (!expression) {
            String errorMessage;
            // Without parameters the template is used verbatim. With parameters, MessageFormat
            // rules apply, so a single apostrophe must be doubled: "can''t divide by {0}".
            if (CollectionUtils.isEmpty(errorMessageParameters)) {
                errorMessage = errorMessageTemplate;
            } else {
                errorMessage = MessageFormat.format(errorMessageTemplate, errorMessageParameters);
            }
            throw new IllegalArgumentException(errorMessage);
        }
    }
}

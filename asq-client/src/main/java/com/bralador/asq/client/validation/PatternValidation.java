/*
 * Checks that the non-empty text of an input control matches a regular expression, and marks the
 * control invalid or valid to match. Empty text always passes here, so requiring a value is left
 * to a separate check. The pattern is kept as a string and applied on each validate.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternValidation extends AbstractInputControlValidationRequirement {
  private static final Logger LOGGER = LoggerFactory.getLogger(PatternValidation.class);

  private final String pattern;

  public PatternValidation(AsqInputControl inputControl, String pattern, String validationMessage,
                           GraphicOptionEnum... options) {
    super(inputControl, validationMessage, options);
    validationType = ValidationTypeEnum.REGEXP;
    this.pattern = pattern;
  }

  public PatternValidation(AsqInputControl inputControl, String pattern, String validationMessage) {
    super(inputControl, validationMessage);
    validationType = ValidationTypeEnum.REGEXP;
    this.pattern = pattern;
  }

  @Override
  public boolean validate() {
    validationResult = true;
    @SuppressWarnings("rawtypes")
    Class thisClass = getClass();
    String text =  inputControl.getText();
    // String.matches must match the whole text: pattern "[0-9]+" accepts "42" but rejects "42a". A
    // pattern that is not valid syntax throws PatternSyntaxException here.
    if (!StringUtils.isEmpty(text) && !text.matches(pattern)) {
      validationResult = false;
      inputControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
    } else {
      inputControl.setValid(thisClass);
    }

    LOGGER.debug("validationResult = {}, input = {}", validationResult, text);

    return validationResult;
  }

  @Override
  public String toString() {
    return "PatternValidation [" +
        "inputControl=" + inputControl +
        ", options=" + options +
        ", pattern=" + pattern +
        ", validationType=" + validationType +
        ", validationMessage=" + validationMessage +
        ", validationResult=" + validationResult +
        "]";
  }

}

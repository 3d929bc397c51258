/*
 * Makes an input control mandatory only while an asset label shows text. When the label is
 * non-empty and the control is empty, the control is marked invalid; in every other case it is
 * marked valid. The label is read again on each validate, so the requirement follows later changes
 * to it.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.utils.StringUtils;

import javafx.scene.control.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MandatoryRequirementByAsset extends AbstractInputControlValidationRequirement {
  private static final Logger LOGGER = LoggerFactory.getLogger(MandatoryRequirementByAsset.class);

  private final Label assetText;

  public MandatoryRequirementByAsset(AsqInputControl inputControl, Label assetText, String validationMessage, GraphicOptionEnum... options) {
    super(inputControl, validationMessage, options);
    this.assetText = assetText;
    validationType = ValidationTypeEnum.MANDATORY;
  }

  public MandatoryRequirementByAsset(AsqInputControl inputControl, Label assetText, String validationMessage) {
    super(inputControl, validationMessage);
    this.assetText = assetText;

    validationType = ValidationTypeEnum.MANDATORY;
  }

  @Override
  public boolean validate() {
    validationResult = true;
    @SuppressWarnings("rawtypes")
    Class thisClass = getClass();
    // Cases: empty label gives valid whatever the input; label "x" with empty input gives invalid;
    // label "x" with input "y" gives valid.
    if (!StringUtils.isEmpty(assetText.getText()) && StringUtils.isEmpty(inputControl.getText())) {
      inputControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
      validationResult = false;
    } else {
      // Also runs when the label is empty, which clears an invalid mark left by an earlier run.
      inputControl.setValid(thisClass);
    }

    LOGGER.debug("validationResult = {}", validationResult);

    return validationResult;
  }

  @Override
  public String toString() {
    return "MandatoryRequirement [inputControl=" + inputControl + ", options=" + options + ", validationType=" + validationType
        + ", validationMessage=" + validationMessage + ", validationResult=" + validationResult + "]";
  }
}

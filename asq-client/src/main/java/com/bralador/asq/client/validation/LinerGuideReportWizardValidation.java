/*
 * Requires an input control to hold non-empty text. When it is empty, the control is marked
 * invalid with the message and graphic options; otherwise it is marked valid. The options are
 * de-duplicated in order at construction and DEFAULT_OPTIONS is added. validate resets and returns
 * the single result flag. The control is held in this class's own field, and getInputControls
 * reports none.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinerGuideReportWizardValidation extends AbstractValidationRequirement {
  private static final Logger LOGGER = LoggerFactory.getLogger(LinerGuideReportWizardValidation.class);

  protected final AsqInputControl inputControl;
  protected final List<GraphicOptionEnum> options;

  public LinerGuideReportWizardValidation(AsqInputControl inputControl, String validationMessage,
                                          GraphicOptionEnum... options) {
    super(validationMessage);
    validationType = ValidationTypeEnum.MANDATORY;
    this.inputControl = inputControl;

    // Keeps first-seen order while removing repeats, then adds DEFAULT_OPTIONS only if it was not
    // already present; e.g. [A, A] gives [A, DEFAULT_OPTIONS].
    Set<GraphicOptionEnum> graphicOptions = new LinkedHashSet<>(Arrays.asList(options));
    graphicOptions.add(GraphicOptionEnum.DEFAULT_OPTIONS);
    this.options = new ArrayList<>(graphicOptions);
  }

  @Override
  public Collection<AsqInputControl> getInputControls() {
    // A new empty list each call, so callers that walk the input controls never see this
    // requirement's control.
    return new ArrayList<>();
  }

  @Override
  public boolean validate() {
    validationResult = true;
    Class<? extends LinerGuideReportWizardValidation> thisClass = getClass();

    // What counts as empty is decided by StringUtils.isEmpty; any text it accepts makes the
    // control valid.
    if (StringUtils.isEmpty(inputControl.getText())) {
      inputControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
      validationResult = false;
    } else {
      inputControl.setValid(thisClass);
    }

    LOGGER.debug("validationResult = {}", validationResult);

    return validationResult;
  }

  @Override
  public String toString() {
    return "LinerGuideReportWizardValidation [" +
            "inputControl=" + inputControl +
            ", options=" + options +
            ", validationType=" + validationType +
            ", validationMessage=" + validationMessage +
            ", validationResult=" + validationResult +
            "]";
  }
}

package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.component.AsqSamplerIntakeControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the definitions for the sampler intake control validation.
 * 
 *
 */
public class SamplerIntakeControlValidation extends AbstractValidationRequirement {

	/** The logger. */
	private final static Logger LOGGER = LoggerFactory.getLogger(SamplerIntakeControlValidation.class);

	/** The object holding the component to be validated. */
	protected final AsqSamplerIntakeControl<?> samplerIntakeControl;

	/** The graphic options to be applied when validating. */
	protected final List<GraphicOptionEnum> options;

	/**
	 * Instantiates a new sampler intake control validation.
	 *
	 * @param samplerIntakeControl
	 *            The object holding the component to be validated.
	 * @param errorMessage
	 *            The error message displayed when validation fails.
	 * @param options
	 *            The graphic options to be applied when validating.
	 */
	public SamplerIntakeControlValidation(final AsqSamplerIntakeControl<?> samplerIntakeControl, final String errorMessage, final GraphicOptionEnum... options) {
		super(errorMessage);

		this.samplerIntakeControl = samplerIntakeControl;
		this.validationType = ValidationTypeEnum.MANDATORY;

		// The set drops duplicate options and keeps the caller's order. DEFAULT_OPTIONS is then
		// added at the end, unless the caller already passed it. For example, (A, A) becomes [A,
		// DEFAULT_OPTIONS].
		final Set<GraphicOptionEnum> graphicOptions = new LinkedHashSet<GraphicOptionEnum>(Arrays.asList(options));
		graphicOptions.add(GraphicOptionEnum.DEFAULT_OPTIONS);

		this.options = new ArrayList<GraphicOptionEnum>(graphicOptions);

	}

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.validation.ValidationRequirement#getInputControls()
	 */
	@Override
	public Collection<AsqInputControl> getInputControls() {
		// Returns a new empty list on each call, so the sampler intake control is not in the
		// controls this requirement reports.
		return new ArrayList<>();
	}

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.validation.ValidationRequirement#validate()
	 */
	@Override
	public boolean validate() {
		validationResult = true;
		final Class<? extends SamplerIntakeControlValidation> thisClass = this.getClass();
		// Fails only when the control is selected and no item is chosen. An unselected control
		// always passes and is marked valid.
		if (this.samplerIntakeControl.isSelected() && this.samplerIntakeControl.getSelectedItem() == null) {
			// The list is converted to an array for the varargs call. The error is keyed by the
			// runtime class, the same key that setValid clears.
			this.samplerIntakeControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
			validationResult = false;
		} else {
			this.samplerIntakeControl.setValid(thisClass);
		}

		LOGGER.debug("validationResult = {}", validationResult);
		return validationResult;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "SamplerIntakeControlValidation [samplerIntakeControl=" + samplerIntakeControl + ", options=" + options + ", validationType=" + validationType + ", validationMessage=" + validationMessage + ", validationResult=" + validationResult + "]";
	}
}

/*
 * Collects the validation requirements of one AsqForm, runs them together and gathers their
 * warnings. Callers chain the add methods to register requirements in order. validate() then runs
 * every requirement and merges their warnings. On each run it also gives each input control that a
 * requirement reports a lost-focus or value-change listener, built from the form, this validator
 * and that requirement. checkValidations() only reads each requirement's isValid() without
 * rerunning it, and clear() resets them all. The static match methods are standalone string checks
 * that treat an empty value as valid, except for a mandatory decimal range.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.ui.AsqForm;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqHerdNavigatorControl;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.client.ui.component.AsqSamplerIntakeControl;
import com.bralador.asq.client.ui.component.AsqTextInputControl;
import com.bralador.asq.client.ui.component.AsqValueSelectControl;
import com.bralador.asq.client.ui.controller.CleaningCheckControl;
import com.bralador.asq.client.ui.controller.CleaningGroupEditControl;
import com.bralador.asq.client.ui.controller.SubsystemsTabControl;
import com.bralador.asq.client.ui.controller.milking.MilkingSubsystemsTab;
import com.bralador.asq.client.ui.controller.milking.UdderHygieneTeatdipsTab;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(FormValidator.class);

    /**
     * Used by the add methods that call form.getResourceBundle() and by every listener created in
     * assignChangeListeners, so those paths need a non-null form.
     */
    private final AsqForm form;
    /**
     * Registration order is the order in which validate(), checkValidations() and clear() visit
     * requirements. Nothing rejects duplicates, so a requirement added twice runs twice.
     */
    private final List<ValidationRequirement> validations = new ArrayList<>();
    /**
     * Two-level cache from listener class, then input control, to the one listener created for
     * that pair. Repeated validate() calls reuse that listener object instead of building a new
     * one for the same control.
     */
    private final Map<Class, Map<AsqInputControl, ChangeListener<?>>> validationListeners = new HashMap<>();
    /**
     * Rebuilt on each validate() from every requirement's warnings in registration order.
     * getWarnings() returns this list itself, so a reference a caller holds shows the contents of
     * the latest run.
     */
    private final List<String> warnings = new ArrayList<>();

    public FormValidator(AsqForm form) {
        this.form = form;
    }

    public static boolean matchEmail(String email) {
        return StringUtils.isEmpty(email)
            || email.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
    }

    public static boolean matchPhone(String phone) {
        // After an optional plus, the string must split into 3 to 24 units, each either digits
        // followed by one of . space - ( ), or a run of digits. Digit runs can be split into
        // single-digit units, so 12 fails while 123 passes. The count limits units, not
        // characters, and any letter fails the match.
        return StringUtils.isEmpty(phone) || phone.matches("^[+]?([0-9]*[\\.\\s\\-\\(\\)]|[0-9]+){3,24}$");
    }

    public static boolean matchLatitude(String latitude) {
        // The first branch covers 0 to 89 with an optional fraction, and 90 is allowed only with
        // zero decimals. So +45.5 and 90.0 pass, while 90.5 and 091 fail.
        return StringUtils.isEmpty(latitude) || latitude.matches("^[+-]?([1-8]?\\d(\\.\\d+)?|90(\\.0+)?)$");
    }

    public static boolean matchLongitude(String longitude) {
        // The same idea as latitude, widened to 0 to 179 with any fraction and 180 only with zero
        // decimals. So -179.99 passes, while 180.1 and 200 fail.
        return StringUtils.isEmpty(longitude)
            || longitude.matches("^[+-]?(180(\\.0+)?|((1[0-7]\\d)|([1-9]?\\d))(\\.\\d+)?)$");
    }

    /**
     * if the string is either empty or in the range of min and max it is true
     */
    public static boolean matchIntegerRange(String value, Integer min, Integer max) {
        if (StringUtils.isEmpty(value)) {
            return true;
        }
        // Unlike the decimal variants, the value is passed to StringUtils.parseInteger without
        // trimming. Both bounds are inclusive: with min 1 and max 12, the string 12 gives true and
        // 13 gives false.
        Integer enteredValue = StringUtils.parseInteger(value);
        return enteredValue.compareTo(min) >= 0 && enteredValue.compareTo(max) <= 0;
    }

    /**
     * if the string is either empty or in the range of min and max it is true, empty strings are considered valid
     */
    public static boolean matchDecimalRange(String value, BigDecimal min, BigDecimal max) {
        // Delegates with isMandatory false, so an empty value is accepted.
        return matchDecimalRange(value, min, max, false);
    }

    /**
     * if the string is in the range of min and max it is true
     */
    public static boolean matchDecimalRange(String value, BigDecimal min, BigDecimal max, boolean isMandatory) {
        if (StringUtils.isEmpty(value)) {
            // Empty input passes only for an optional field and fails for a mandatory one.
            return !isMandatory;
        }
        // The value is trimmed and a decimal comma becomes a point before parsing, so " 3,5 " is
        // read as 3.5. With min 0 and max 10 that gives true, and 10,01 gives false. compareTo
        // ignores scale, so 10.00 still passes against a max of 10.
        BigDecimal enteredValue = StringUtils.parseBigDecimal(value.trim().replace(",", "."));
        return enteredValue.compareTo(min) >= 0 && enteredValue.compareTo(max) <= 0;
    }

    /**
     * if the string is in the range of min and max it is true
     */
    public static boolean matchDoubleRange(String value, Double min, Double max) {
        if (StringUtils.isEmpty(value)) {
            return true;
        }
        // BigDecimal.valueOf converts the Double bounds through Double.toString, so a max of 0.1
        // stays exactly 0.1 rather than its binary approximation, and the input 0,1 passes against
        // it.
        BigDecimal enteredValue = StringUtils.parseBigDecimal(value.trim().replace(",", "."));
        return enteredValue.compareTo(BigDecimal.valueOf(min)) >= 0 && enteredValue
            .compareTo(BigDecimal.valueOf(max)) <= 0;
    }

    /**
     * if the date is either empty or in the range of min and max it is true all dates to be compared should have the same date format
     */
    public static boolean matchDateRange(String value, LocalDate minDate, LocalDate maxDate) {
        // A missing bound turns off the whole check, not just that side. With minDate null, any
        // date passes, even one after maxDate.
        if (StringUtils.isEmpty(value) || (minDate == null) || (maxDate == null)) {
            return true;
        }
        LocalDate enteredValue = ExtendedStringUtils.parseLocalDate(value);
        // Both ends are inclusive: for a range from 1 January to 31 January, the 31st passes and 1
        // February fails.
        return !enteredValue.isBefore(minDate) && !enteredValue.isAfter(maxDate);
    }

    /**
     * if the date is either empty or in the range of min and max it is true all dates to be compared should have the same date format. WARNING this method works only
     * for cycles within one year and MIN should be the first date in this cycle
     */
    public static boolean matchAdjustedDateRange(String value, LocalDate minDate, LocalDate maxDate) {
        if (StringUtils.isEmpty(value) || (minDate == null) || (maxDate == null)) {
            return true;
        }
        LocalDate enteredValue = ExtendedStringUtils.parseLocalDate(value);
        LocalDate adjustedMinDate = TemporalUtils.adjustLocalDateWithYearFrom(minDate, enteredValue, false);
        // Only the months are compared. incrementYear is true when the min month comes after the
        // max month, as in a November-to-March cycle (11 > 3), and false for a same-month pair.
        // The flag is given only to the max-date adjustment, and both limits pass through
        // TemporalUtils.adjustLocalDateWithYearFrom with the entered date before the inclusive
        // comparison.
        boolean incrementYear = minDate.getMonthValue() > maxDate.getMonthValue();
        LocalDate adjustedMaxDate = TemporalUtils.adjustLocalDateWithYearFrom(maxDate, enteredValue, incrementYear);
        return !enteredValue.isBefore(adjustedMinDate) && !enteredValue.isAfter(adjustedMaxDate);
    }

    public static boolean matchDateLess(String value, LocalDate maxDate) {
        if (StringUtils.isEmpty(value) || (maxDate == null)) {
            return true;
        }
        LocalDate enteredValue = ExtendedStringUtils.parseLocalDate(value);
        // Inclusive: a value equal to maxDate passes, and a null maxDate lets everything through.
        return !enteredValue.isAfter(maxDate);
    }

    public static boolean matchDateMore(String value, LocalDate minDate) {
        if (StringUtils.isEmpty(value) || (minDate == null)) {
            return true;
        }
        LocalDate enteredValue = ExtendedStringUtils.parseLocalDate(value);
        // Inclusive: a value equal to minDate passes, and a null minDate lets everything through.
        return !enteredValue.isBefore(minDate);
    }

    public boolean validate() {

        LOGGER.debug("calling validate() {}", validations);
        boolean result = true;

        // Old warnings are dropped first so the list reflects only this run.
        warnings.clear();
        for (ValidationRequirement requirement : validations) {
            // validate() runs before the && is evaluated, so every requirement refreshes its state
            // and adds its warnings even after an earlier one failed. Writing result &&
            // requirement.validate() would skip the rest once result turned false.
            boolean validationResult = requirement.validate();
            result = result && validationResult;

            // Listeners are attached here, during validation, so no control has one before the
            // first validate() call. A requirement added later gets its listeners only on the next
            // run.
            for (AsqInputControl validationItem : requirement.getInputControls()) {
                assignChangeListeners(requirement, validationItem);
            }

            warnings.addAll(requirement.getWarnings());
        }

        return result;
    }

    /**
     * Each add method appends one requirement and returns this so registrations can be chained.
     * The position in the chain fixes the order in which requirements are checked and their
     * warnings are merged.
     */
    public FormValidator addValidationRequirement(ValidationRequirement requirement) {
        validations.add(requirement);
        return this;
    }

    public FormValidator addMandatoryRequirement(AsqInputControl inputControl, String validationMessage) {
        validations.add(new MandatoryRequirement(inputControl, validationMessage));
        return this;
    }

    /**
     * A call with no options resolves to the two-argument overload, because Java picks a
     * fixed-arity match before trying varargs.
     */
    public FormValidator addMandatoryRequirement(AsqInputControl inputControl,
                                                 String validationMessage,
                                                 GraphicOptionEnum... options) {
        validations.add(new MandatoryRequirement(inputControl, validationMessage, options));
        return this;
    }

    public FormValidator addMandatoryRequirementByAsset(AsqInputControl inputControl, Label assetText, String validationMessage) {
        validations.add(new MandatoryRequirementByAsset(inputControl, assetText, validationMessage));
        return this;
    }

    public FormValidator addMandatoryRequirementByAsset(AsqInputControl inputControl,
                                                        Label assetText,
                                                        String validationMessage,
                                                        GraphicOptionEnum... options) {
        validations.add(new MandatoryRequirementByAsset(inputControl, assetText, validationMessage, options));
        return this;
    }

    public FormValidator addEmailValidation(AsqInputControl inputControl,
                                            String validationMessage,
                                            GraphicOptionEnum... options) {
        // Same pattern as matchEmail, so changing one without the other makes the static check and
        // the form check disagree.
        validations.add(new PatternValidation(inputControl,
                                              "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$",
                                              validationMessage, options));
        return this;
    }

    public FormValidator addPhoneValidation(AsqInputControl inputControl,
                                            String validationMessage,
                                            GraphicOptionEnum... options) {
        // Same pattern as matchPhone, so keep the two in step.
        validations.add(new PatternValidation(inputControl, "^[+]?([0-9]*[\\.\\s\\-\\(\\)]|[0-9]+){3,24}$",
                                              validationMessage, options));
        return this;
    }

    public FormValidator addLatitudeValidation(AsqInputControl inputControl,
                                               String validationMessage,
                                               GraphicOptionEnum... options) {
        // Same pattern as matchLatitude, so keep the two in step.
        validations.add(new PatternValidation(inputControl, "^[+-]?([1-8]?\\d(\\.\\d+)?|90(\\.0+)?)$",
                                              validationMessage, options));
        return this;
    }

    public FormValidator addLongitudeValidation(AsqInputControl inputControl,
                                                String validationMessage,
                                                GraphicOptionEnum... options) {
        // Same pattern as matchLongitude, so keep the two in step.
        validations.add(new PatternValidation(inputControl, "^[+-]?(180(\\.0+)?|((1[0-7]\\d)|([1-9]?\\d))(\\.\\d+)?)$",
                                              validationMessage, options));
        return this;
    }

    public FormValidator addContractValidation(ContractValidationInput input, String validationMessage) {
        // The bundle comes from the form here, as it does in the VMS contract, udder hygiene
        // input, seasonal milking, combo box and CIP builders.
        validations.add(new ContractValidation(input, validationMessage, form.getResourceBundle()));
        return this;
    }

    public FormValidator addVmsContractValidation(ContractValidationInput input, String validationMessage) {
        validations.add(new VmsContractValidation(input, validationMessage, form.getResourceBundle()));
        return this;
    }

    public FormValidator addDecimalRangeValidation(AsqInputControl inputControl,
                                                   Number validationMin,
                                                   Number validationMax,
                                                   String validationMessage) {
        validations.add(new DecimalRangeValidation(inputControl, validationMin, validationMax, validationMessage));
        return this;
    }

    /**
     * The bounds are accepted as any Number and passed on unchanged, together with the display
     * options.
     */
    public FormValidator addDecimalRangeValidation(AsqInputControl inputControl,
                                                   Number validationMin,
                                                   Number validationMax,
                                                   String validationMessage,
                                                   GraphicOptionEnum... options) {
        validations.add(new DecimalRangeValidation(inputControl, validationMin, validationMax, validationMessage, options));
        return this;
    }

    public FormValidator addDiscountValidation(AsqInputControl inputControl,
                                               String validationMessage) {
        validations.add(new DiscountValidation(inputControl, validationMessage));
        return this;
    }

    public FormValidator addDateRangeValidation(AsqInputControl inputControl,
                                                LocalDate validationMin,
                                                LocalDate validationMax,
                                                String validationMessage,
                                                GraphicOptionEnum... options) {
        validations.add(new DateRangeValidation(inputControl, validationMin, validationMax, validationMessage, options));
        return this;
    }

    public FormValidator addLessThenMaxDataValidation(AsqInputControl inputControl,
                                                      LocalDate validationMax,
                                                      String validationMessage,
                                                      GraphicOptionEnum... options) {
        validations.add(new LessThenMaxDateValidation(inputControl, validationMax, validationMessage, options));
        return this;
    }

    public FormValidator addDateNotWithinDowntimeValidation(AsqInputControl inputControl,
                                                            LocalDate contractStartDate,
                                                            LocalDate validationMin,
                                                            LocalDate validationMax,
                                                            LocalDate exclusionDate,
                                                            String validationMessage,
                                                            GraphicOptionEnum... options) {

        validations.add(new DateNotWithinDowntimeValidation(inputControl, contractStartDate, validationMin, validationMax,
                                                            exclusionDate, validationMessage, options));
        return this;
    }

    public FormValidator addAssetValidation(AsqInputControl inputControl, Label assetText, String validationMessage) {
        validations.add(new AssetValidation(inputControl, assetText, validationMessage));
        return this;
    }

    public FormValidator addAssetValidation(AsqInputControl inputControl,
                                            Label assetText,
                                            String validationMessage,
                                            GraphicOptionEnum... options) {
        validations.add(new AssetValidation(inputControl, assetText, validationMessage, options));
        return this;
    }

    /**
     * Unlike the contract builders, this builder receives the bundle as a parameter instead of
     * reading it from the form. The cleaning group, teatdips and service link builders do the
     * same.
     */
    public FormValidator addGroupValidation(SubsystemsTabControl tab, ResourceBundle resourceBundle) {
        validations.add(new GroupValidation(tab, resourceBundle));
        return this;
    }

    public FormValidator addMilkingGroupValidation(MilkingSubsystemsTab tab) {
        validations.add(new MilkingGroupValidation(tab));
        return this;
    }

    public FormValidator addCleaningGroupValidation(CleaningGroupEditControl editPane, ResourceBundle resourceBundle) {
        validations.add(new CleaningGroupValidation(editPane, resourceBundle));
        return this;
    }

    public FormValidator addPercentageValidation(AsqInputControl inputControl,
                                                 String validationMessage,
                                                 GraphicOptionEnum... options) {
        validations.add(new PercentageValidation(inputControl, validationMessage, options));
        return this;
    }

    public FormValidator addCleaningCheckPaneValidation(CleaningCheckControl checkPane) {
        validations.add(new CleaningCheckPaneValidation(checkPane));
        return this;
    }

    public FormValidator addUdderHygieneGroupValidation(UdderHygieneTeatdipsTab teatdipsTab, ResourceBundle resourceBundle) {
        validations.add(new UdderHygieneTeatdipsValidation(teatdipsTab, resourceBundle));
        return this;
    }

    public FormValidator addUdderHygieneGroupValidation(UdderHygieneGroupValidationInput input, String validationMessage) {
        validations.add(new UdderHygieneGroupValidation(input, validationMessage, form.getResourceBundle()));
        return this;
    }

    public FormValidator addServiceLinkValidation(AsqMultiChoiceControl<VmsInstanceModel> multiChoiceControl,
                                                  AssetModel assetModel,
                                                  String validationMessage,
                                                  ResourceBundle resourceBundle) {

        validations.add(new ServiceLinkValidation(multiChoiceControl, assetModel, validationMessage, resourceBundle));
        return this;
    }

    public FormValidator addSeasonalMilkingValidation(SeasonalMilkingValidationInput input, String validationMessage) {
        validations.add(new SeasonalMilkingValidation(input, validationMessage, form.getResourceBundle()));
        return this;
    }

    public FormValidator addAssetFirstDeliveryDateValidation(AsqInputControl inputControl,
                                                             LocalDate contractStartDate,
                                                             LocalDate validationMin,
                                                             LocalDate validationMax,
                                                             String validationMessage,
                                                             GraphicOptionEnum... options) {

        validations.add(new AssetFirstDeliveryDateValidation(inputControl, contractStartDate, validationMin, validationMax, validationMessage,
                                                             options));
        return this;
    }

    public FormValidator addHerdNavigatorValidation(AsqHerdNavigatorControl<?> inputControl,
                                                    String validationMessage,
                                                    AsqDateFieldControl plantStartDate,
                                                    GraphicOptionEnum... options) {

        // The plant start date control is passed on alongside the validated control.
        validations.add(new HerdNavigatorControlValidation(inputControl, validationMessage, plantStartDate, options));
        return this;
    }

    public FormValidator addSamplerIntakeValidation(AsqSamplerIntakeControl<?> inputControl,
                                                    String validationMessage,
                                                    GraphicOptionEnum... options) {

        validations.add(new SamplerIntakeControlValidation(inputControl, validationMessage, options));
        return this;
    }

    public FormValidator addLinerGuideReportWizardValidation(AsqInputControl inputControl,
                                                             String validationMessage,
                                                             GraphicOptionEnum... options) {

        validations.add(new LinerGuideReportWizardValidation(inputControl, validationMessage, options));
        return this;
    }

    public FormValidator addMultiChoiceMandatoryRequirement(AsqMultiChoiceControl<?> multiChoiceControl, String validationMessage) {
        validations.add(new MultiChoiceMandatoryRequirement(multiChoiceControl, validationMessage));
        return this;
    }

    public FormValidator addComboBoxControlValidation(AsqComboBoxControl<?> comboBoxControl, String validationMessage) {
        validations.add(new ComboBoxControlValidation(comboBoxControl, validationMessage, form.getResourceBundle()));
        return this;
    }

    public FormValidator addCipCleaningGroupValidation(CipCleaningGroupValidationInput input, String validationMessage) {
        validations.add(new CipCleaningGroupValidation(input, validationMessage, form.getResourceBundle()));
        return this;
    }

    private void assignChangeListeners(ValidationRequirement requirement, AsqInputControl validationItem) {
        // A requirement may report null controls, and these are skipped.
        if (validationItem == null) {
            return;
        }
        if (validationItem instanceof AsqTextInputControl) {
            // Each listener kind's inner map is created only when the first control of that kind
            // appears.
            if (!validationListeners.containsKey(TextFieldLostFocusListener.class)) {
                Map<AsqInputControl, ChangeListener<?>> map = new HashMap<>();
                validationListeners.put(TextFieldLostFocusListener.class, map);
            }
            // Only the first requirement to reach a control creates its listener. A later
            // requirement on the same control reuses that listener, which still holds the first
            // requirement.
            if (!validationListeners.get(TextFieldLostFocusListener.class).containsKey(validationItem)) {
                validationListeners.get(TextFieldLostFocusListener.class).put(validationItem, new TextFieldLostFocusListener(form, this, requirement));
            }
            ChangeListener<?> listener = validationListeners.get(TextFieldLostFocusListener.class).get(validationItem);
            // The cached instance is passed to UiUtils.assignChangeListener on every validate()
            // run, bound to the control's lostFocusProperty.
            UiUtils.assignChangeListener(((AsqTextInputControl) validationItem).lostFocusProperty(), listener);
        }
        // This is a separate if, not an else-if, so a control that is both a text input and a
        // value select gets both listeners.
        if (validationItem instanceof AsqValueSelectControl) {
            if (!validationListeners.containsKey(ValueChangeListener.class)) {
                Map<AsqInputControl, ChangeListener<?>> map = new HashMap<>();
                validationListeners.put(ValueChangeListener.class, map);
            }
            if (!validationListeners.get(ValueChangeListener.class).containsKey(validationItem)) {
                validationListeners.get(ValueChangeListener.class).put(validationItem, new ValueChangeListener(form, this, requirement));
            }
            ChangeListener<?> listener = validationListeners.get(ValueChangeListener.class).get(validationItem);
            // Value-select controls are bound through valueProperty instead of focus loss.
            UiUtils.assignChangeListener(((AsqValueSelectControl) validationItem).valueProperty(), listener);
        }
    }

    /**
     * Unlike validate(), this only reads isValid(), stops at the first failure, and neither
     * refreshes warnings nor attaches listeners. An empty list gives true, as validate() does.
     */
    public boolean checkValidations() {
        LOGGER.debug("calling checkValidations() {}", validations);
        for (ValidationRequirement requirement : validations) {
            if (!requirement.isValid()) {
                return false;
            }
        }
        return true;
    }

    public void clear() {
        // Only the requirements are reset; the warnings list and the listener cache keep their
        // contents.
        LOGGER.debug("calling clear() {}", validations);
        for (ValidationRequirement requirement : validations) {
            requirement.clear();
        }
    }

    /**
     * Returns the live list rather than a copy, so adding to it registers a requirement.
     */
    public final List<ValidationRequirement> getValidations() {
        return validations;
    }

    /**
     * Returns the same list that each validate() clears and refills.
     */
    public final List<String> getWarnings() {
        return warnings;
    }
}

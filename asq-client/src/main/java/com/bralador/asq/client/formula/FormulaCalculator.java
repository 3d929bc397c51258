package com.bralador.asq.client.formula;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.dao.jdbc.JdbcFormulaParameterDao;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.FormulaParameter;
import com.bralador.asq.database.entities.InstanceKey;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import lombok.extern.slf4j.Slf4j;

import org.antlr.stringtemplate.StringTemplate;

@Slf4j
public class FormulaCalculator {
	/**
	 * Written into the template in place of a null parameter value. When checkQuotationParameters
	 * is set, validate rejects any template containing it.
	 */
	public static final String NOT_VALID_VALUE = "$err";

	/**
	 * Holds every FormulaParameterEnum constant in declaration order. Both fill methods walk this
	 * list.
	 */
	private static final List<FormulaParameterEnum> SUPPORTED_PARAMETERS = new ArrayList<>();

	static {
		Collections.addAll(SUPPORTED_PARAMETERS, FormulaParameterEnum.values());
	}

	private final String formula;
	private final FormulaTypeEnum formulaType;
	private final transient JdbcFormulaParameterDao formulaParameterDao = ApplicationContext.getBean(
			JdbcFormulaParameterDao.class);
	/**
	 * Entries persist across calls on the same instance, so each new template also gets every
	 * parameter computed earlier.
	 */
	private final Map<String, BigDecimal> formulaParameterValueMap = new HashMap<>();
	private QuotationModel quotation;
	private SfcModel sfc;
	private SubsystemModel subsystem;
	private GroupModel group;
	/**
	 * Set only by calculateBigDecimal(Integer) and never cleared. After that call, the checks in
	 * validate also apply to calculateBigDecimal().
	 */
	private boolean checkQuotationParameters;

	public FormulaCalculator(String formula, FormulaTypeEnum formulaType) {
		this.formula = formula;
		this.formulaType = formulaType;
	}

	public final QuotationModel getQuotation() {
		return quotation;
	}

	public final void setQuotation(QuotationModel quotation) {
		this.quotation = quotation;
	}

	public final SfcModel getSfc() {
		return sfc;
	}

	public final void setSfc(SfcModel sfc) {
		this.sfc = sfc;
	}

	public final SubsystemModel getSubsystem() {
		return subsystem;
	}

	public final void setSubsystem(SubsystemModel subsystem) {
		this.subsystem = subsystem;
	}

	public final GroupModel getGroup() {
		return group;
	}

	public final void setGroup(GroupModel group) {
		this.group = group;
	}

	/**
	 * Checks that formula is valid.
	 * As a part of validation it also calculates formula result.
	 *
	 * @return true if formula is valid, otherwise return false
	 */
	public boolean validate(StringTemplate formulaTemplate) {
		if (checkQuotationParameters) {
			// Default-count lookups record dependencies through the group and subsystem and read
			// the quotation, so all three must be set.
			if (FormulaTypeEnum.COMPONENT_DEFAULT_COUNT.equals(formulaType) && (quotation == null
					|| subsystem == null || group == null)) {
				log.warn("One of the expected FormulaCalculator attributes is empty. " + "quotation={}, subsystem={}, group={}",
						quotation, subsystem, group);
				return false;
			}
			if (group == null) {
				log.warn("Group attribute is empty.");
				return false;
			}
			if (formulaTemplate.toString().contains(NOT_VALID_VALUE)) {
				log.warn("One of the expected formulaTemplate value is not valid. {}",
						formulaTemplate);
				return false;
			}
		}

		// Validation runs the script itself, so evaluate runs the formula twice: once here and
		// once for the returned value.
		boolean result = true;
		try {
			calculateFormulaResult(formulaTemplate);
			log.debug("Formula is valid: {}", result);
		} catch (ScriptException e) {
			log.error("Formula validation failed. Initial formula : {}."
					+
					" Formula with parameters: {}. " + "Message from script engine: {}", formula,
					formulaTemplate.toString(), e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Check if formula is valid. All parameters in formula are set to value equal to 1.
	 *
	 * @return true if formula is valid, otherwise return false
	 */
	public boolean validateWithDummyValues() {
		boolean result = true;
		StringTemplate formulaTemplate = fillFormulaParametersForValidation();

		try {
			calculateFormulaResult(formulaTemplate);
		} catch (ScriptException e) {
			log.error("Formula validation failed. Initial formula :{}. Formula with parameters: {}.",
					formula, formulaTemplate);
			log.error("Error validating formula {}: ", formula, e);
			result = false;
		}
		return result;
	}

	public boolean calculateBoolean() {
		// FormulaCalculator supports only big decimal calculations
		return true;
	}

	/**
	 * Returns zero when the script fails or validate rejects the formula. An empty formula can
	 * yield null, because calculateFormulaResult returns null for empty text.
	 */
	public BigDecimal calculateBigDecimal() {
		BigDecimal evaluate = BigDecimal.ZERO;

		try {
			evaluate = evaluate();
		} catch (ScriptException e) {
			log.error("Failed to calculate formula: " + formula, e);
		}
		return evaluate;
	}

	/**
	 * Turns on the quotation checks in validate for this call and every later call on this
	 * instance.
	 */
	public BigDecimal calculateBigDecimal(Integer assetOrdnum) {
		BigDecimal evaluate = BigDecimal.ZERO;
		checkQuotationParameters = true;

		try {
			evaluate = evaluate(assetOrdnum);
		} catch (ScriptException e) {
			log.error("Failed to calculate formula: " + formula, e);
		}
		return evaluate;
	}

	private BigDecimal evaluate() throws ScriptException {
		BigDecimal result = BigDecimal.ZERO;

		StringTemplate formulaTemplate = new StringTemplate(formula);

		if (validate(formulaTemplate)) {
			result = calculateFormulaResult(formulaTemplate);
		} else {
			log.debug("Formula is invalid and can not be calculated.");
		}
		return result;
	}

	private BigDecimal evaluate(Integer assetOrdnum) throws ScriptException {
		BigDecimal result = BigDecimal.ZERO;

		if (FormulaTypeEnum.COMPONENT_DEFAULT_COUNT.equals(formulaType) && (quotation == null
				|| subsystem == null || group == null)) {
			log.warn("One of the expected FormulaCalculator attributes is empty. " + "quotation={}, subsystem={}, group={}",
					quotation, subsystem, group);
			return result;
		}

		StringTemplate formulaTemplate = fillFormulaParameters(assetOrdnum);
		if (validate(formulaTemplate)) {
			result = calculateFormulaResult(formulaTemplate);
		} else {
			log.debug("Formula is invalid and can not be calculated.");
		}
		return result;
	}

	/**
	 * Needs a script engine registered as "nashorn". The engine's result is parsed from its string
	 * form. Null or empty template text returns null without evaluating anything.
	 */
	private BigDecimal calculateFormulaResult(StringTemplate formulaTemplate) throws ScriptException {
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("nashorn");

		BigDecimal result = null;
		if (formulaTemplate != null && !StringUtils.isEmpty(formulaTemplate.toString())) {
			result = StringUtils.parseBigDecimal(engine.eval(formulaTemplate.toString()).toString());
		}
		return result;
	}

	/**
	 * Checks whether the formula template is present and not empty.
	 *
	 * @param formulaTemplate
	 *            formula template filled with parameter values
	 *
	 * @return true if template is NOT null and NOT empty, otherwise it return false
	 */
	private boolean isFormulaValid(StringTemplate formulaTemplate) {
		return formulaTemplate != null && !StringUtils.isEmpty(formulaTemplate.toString());
	}

	/**
	 * A parameter is computed only if its text occurs in the formula. The match is by substring,
	 * so a name contained in a longer one is computed too. Null values are replaced by
	 * NOT_VALID_VALUE.
	 */
	private StringTemplate fillFormulaParameters(Integer assetOrdnum) {
		for (FormulaParameterEnum supportedFormulaParameter : SUPPORTED_PARAMETERS) {
			if (formula.contains(supportedFormulaParameter.toString())) {
				formulaParameterValueMap.put(supportedFormulaParameter.toString(),
						calculateParameterForAsset(supportedFormulaParameter.toString(), assetOrdnum));
			}
		}

		StringTemplate formulaTemplate = new StringTemplate(formula);

		for (Map.Entry<String, BigDecimal> entry : formulaParameterValueMap.entrySet()) {
			formulaTemplate.setAttribute(entry.getKey(), entry.getValue() != null ?
					entry.getValue() : NOT_VALID_VALUE);
		}
		return formulaTemplate;
	}

	/**
	 * Calculates value from strings quotation parameters per assetNum. Return the string parameter as a BigDecimal.
	 *
	 * @param parameterName - quotation parameter name
	 * @param assetOrdnum - asset number
	 *
	 * @return BigDecimal value for the quotation parameter.
	 */
	private BigDecimal calculateParameterForAsset(String parameterName, Integer assetOrdnum) {
		log.debug("calculateParameterForAsset({}, {})", parameterName, assetOrdnum);

		// Constants not handled in the switch keep this value of one.
		BigDecimal result = BigDecimal.ONE;
		// requireNonNull throws NullPointerException when the name maps to no constant.
		FormulaParameterEnum formulaParameterEnum = FormulaParameterEnum.getEnum(parameterName);

		// Note, a new formula parameter has to be handled here to get a calculated value
		switch (Objects.requireNonNull(formulaParameterEnum)) {
			case PART_QTY_IN_TASK:
				result = getPartQuantityInTask();
				break;
			case PART_QTY_WITH_COUNT:
				result = getPartQuantity(assetOrdnum);
				break;
			case TOTAL_COUNT_OF_SUB_SYSTEM:
				result = getComponentAssetTotalCount();
				break;
			case NUM_OF_LINKED_VMS:
				result = getNumberOfLinkedVms(assetOrdnum);
				break;
			case SEL_NBR_MILK_POINTS_PER_PARL:
				// Both quotation parameter lookups need a non-null quotation.
				result = quotation.getParameterValue("Param Number Of Milking Units");
				break;
			case SEL_NBR_MILKING_COWS:
				result = quotation.getParameterValue("Param Number Of Milking Cows");
				break;
			// These add up the quantity of every asset of the mapped component across the whole
			// quotation. assetOrdnum is not used.
			case SEL_NBR_CLAWS:
			case SEL_NBR_ACR_COMP:
			case SEL_NBR_CALF_FEEDERS:
			case SEL_NBR_FEED_WAGONS:
			case SEL_NBR_DISPENSERS:
			case SEL_NBR_MOB_MIXER_WAGONS:
			case SEL_NBR_STAT_MIXER_WAGONS:
			case SEL_NBR_BUFFER_TABLES:
			case SEL_NBR_RTRY_DRIVE_UNITS:
			case SEL_NBR_BARN_MILK_COCK:
			case SEL_NBR_RECEIVER_PLUGS:
			case SEL_NBR_CYLINDERS_LS:
			case SEL_NBR_PNEM_CYL_TYPE:
			case CUR_NBR_CLEAN_U:
			case CUR_NBR_DOSING_P:
			case SEL_NBR_AMR_PLAT:
			case SEL_NBR_CROWD_G:
			case SEL_NBR_MILK_FILT_INSIDE:
			case SEL_NBR_MILK_PUMP:
			case SEL_NBR_OF_DRIVE_UNITS:
			case SEL_REGISTRATION_QUANT:
			case SEL_NBR_PLATE_COOLER:
			case SEL_NBR_RECEIV_INLETS:
			case SEL_NBR_RECEIV_INLETS_VALVE:
			case SEL_NBR_RECEIV_PLUGS:
			case SEL_NBR_REG_SVALV:
			case SEL_NBR_SORT_G:
				result = getComponentAssetQuantity(parameterName);
				break;
			// These read the quantity of the single asset with this ordnum within the current
			// group.
			case SEL_NBR_MILKTRANSPORTS:
			case SEL_NBR_PLUGS:
			case SEL_NBR_RECEIVERS:
			case SEL_NBR_REG_MVALV:
			case SEL_NBR_VACUUMP_IN_OPER:
				result = getComponentAssetQuantityInGroup(parameterName, assetOrdnum);
				break;
			// These read the supplementary quantity of the asset with this ordnum, not its
			// quantity.
			case SEL_NBR_PLATES:
			case SEL_NBR_DRIVE_BOOGIES:
				result = getComponentAssetSupplementaryQuantity(parameterName, assetOrdnum);
				break;
			default:
				break;

		}
		log.debug("calculateParameterForAsset({}, {})={}", parameterName, assetOrdnum, result);
		return result;
	}

	/**
	 * Creates StringTemplate from formula and fills it with fake parameter values.
	 * Parameters are set as number "1", so if formula contains parameters Param1, Param2, etc.
	 * StringTemplate used for formula is created by replacing Param1, etc with number "1".
	 * This is done to check whether the formula result is valid.
	 * Result can not contain empty/null values.
	 *
	 * @return template with fake parameter values
	 */
	private StringTemplate fillFormulaParametersForValidation() {
		// Every supported parameter is set to 1, including ones the formula does not use. The
		// expression is therefore evaluated without quotation data, and a parameter used as a
		// divisor is never zero.
		StringTemplate formulaTemplate = new StringTemplate(formula);
		for (FormulaParameterEnum formulaParameter : SUPPORTED_PARAMETERS) {
			formulaTemplate.setAttribute(formulaParameter.toString(), 1);
		}
		return formulaTemplate;
	}

	private BigDecimal getComponentAssetQuantity(String parameterName, Integer assetOrdnum) {
		FormulaParameter formulaParameter = formulaParameterDao.findByParameterKey(parameterName);
		InstanceKey instanceKey = formulaParameter.getInstanceKey();
		AssetModel assetModel = null;

		if (instanceKey == null) {
			log.warn("No instance key defined for parameter: {}. This should not happen"
							+ " typically when formula parameters are correctly mapped.",
					parameterName);
		} else {
			if (FormulaTypeEnum.COMPONENT_DEFAULT_COUNT.equals(formulaType)) {
				Long dependencyParentId = instanceKey.getEntityInstanceId();

				if (!group.getSubsystemDefaultCountDependencies().containsKey(dependencyParentId)) {
					group.getSubsystemDefaultCountDependencies().put(dependencyParentId, new HashSet<>());
				}

				group.getSubsystemDefaultCountDependencies().get(dependencyParentId).add(subsystem.getId());
			}

			assetModel = quotation.findComponentAsset(instanceKey.getEntityInstanceId(), assetOrdnum);
		}

		return assetModel == null ? null : assetModel.getQuantity();
	}

	/**
	 * Returns null when the parameter has no instance key, and the template turns that into
	 * NOT_VALID_VALUE. For default-count formulas, it records that the current subsystem depends
	 * on this component instance, so group and subsystem must be set.
	 */
	private BigDecimal getComponentAssetQuantity(String parameterName) {
		FormulaParameter formulaParameter = formulaParameterDao.findByParameterKey(parameterName);
		InstanceKey instanceKey = formulaParameter.getInstanceKey();

		if (instanceKey == null) {
			log.warn("No instance key defined for parameter: {}. This should not happen"
							+ " typically when formula parameters are correctly mapped.",
					parameterName);
			return null;
		} else {
			if (FormulaTypeEnum.COMPONENT_DEFAULT_COUNT.equals(formulaType)) {
				Long dependencyParentId = instanceKey.getEntityInstanceId();

				if (!group.getSubsystemDefaultCountDependencies().containsKey(dependencyParentId)) {
					group.getSubsystemDefaultCountDependencies().put(dependencyParentId, new HashSet<>());
				}

				group.getSubsystemDefaultCountDependencies().get(dependencyParentId).add(subsystem.getId());
			}
		}

		return getComponentAssetQuantity(instanceKey);
	}

	/**
	 * Adds the quantities of all matching assets and skips nulls: 2, null and 3 give 5. No
	 * matching asset gives zero, not null.
	 */
	private BigDecimal getComponentAssetQuantity(InstanceKey instanceKey) {
		return quotation.findComponentAsset(instanceKey.getEntityInstanceId())
				.stream()
				.map(AssetModel::getQuantity)
				.filter(Objects::nonNull)
				.reduce(BigDecimal::add)
				.orElse(BigDecimal.ZERO);
	}

	/**
	 * Unlike the other component lookups, this records no default-count dependency. Returns null
	 * when there is no instance key or no asset matches.
	 */
	private BigDecimal getComponentAssetSupplementaryQuantity(String parameterName,
			Integer assetOrdnum) {
		FormulaParameter formulaParameter = formulaParameterDao.findByParameterKey(parameterName);
		InstanceKey instanceKey = formulaParameter.getInstanceKey();
		AssetModel assetModel = null;

		if (instanceKey == null) {
			log.warn("No instance key defined for parameter: {}. This should not happen"
							+ " typically when formula parameters are correctly mapped.",
					parameterName);
		} else {
			assetModel = quotation.findComponentAsset(instanceKey.getEntityInstanceId(), assetOrdnum);
		}

		return assetModel == null ? null : assetModel.getSupplementaryQuantity();
	}

	/**
	 * Return quantity of component asset found in group. Asset quantity is based on
	 * {@param parameterName} whose instance key is retrieved from formula parameter mapping.
	 * <p> Note: component quantity is looked up within the current group and is dependent on
	 * {@param assetOrdnum}.
	 *
	 * @param parameterName retrieve instance key from formula parameter mapping for the parameterName
	 * @param assetOrdnum   the asset number
	 */
	private BigDecimal getComponentAssetQuantityInGroup(String parameterName, Integer assetOrdnum) {
		FormulaParameter formulaParameter = formulaParameterDao.findByParameterKey(parameterName);
		InstanceKey instanceKey = formulaParameter.getInstanceKey();
		AssetModel assetModel = null;

		if (instanceKey == null) {
			log.warn("No instance key defined for parameter: {}. This should not happen typically when formula parameters are correctly mapped.",
					parameterName);
		} else {
			// Records the same default-count dependency as getComponentAssetQuantity.
			if (FormulaTypeEnum.COMPONENT_DEFAULT_COUNT.equals(formulaType)) {
				Long dependencyParentId = instanceKey.getEntityInstanceId();

				if (!group.getSubsystemDefaultCountDependencies().containsKey(dependencyParentId)) {
					group.getSubsystemDefaultCountDependencies().put(dependencyParentId, new HashSet<>());
				}

				group.getSubsystemDefaultCountDependencies().get(dependencyParentId).add(subsystem.getId());
			}

			assetModel = quotation.findComponentAsset(group.getId(), instanceKey.getEntityInstanceId(), assetOrdnum);
		}

		return assetModel == null ? null : assetModel.getQuantity();
	}

	/**
	 * This method calculates quantity of several installs that are made during one task.
	 * For example: 1, 2-fold visit.
	 *
	 * @return quantity for one task visit
	 */
	private BigDecimal getPartQuantityInTask() {
		// The quantity product must be non-null. Example: product 2 and asset quantity 3 give 6.
		// In a milking quotation the result stays 2.
		BigDecimal result = new BigDecimal(sfc.getQuantityProduct());

		// In milking quotation part quantity is used only for one visit
		if (quotation instanceof MilkingQuotation) {
			return result;
		}

		AssetModel asset = sfc.getAsset();
		if (asset.getQuantity() != null) {
			// DECIMAL64 keeps 16 significant digits.
			result = result.multiply(asset.getQuantity(), MathContext.DECIMAL64);
		}

		return result;
	}

	/**
	 * This method calculates quantity of several installs that are made during one task.
	 * For example: 1, 2-fold visit.
	 * <p> For an HN500 component asset the product quantity is kept only if the VMS instance with the given
	 * asset number has HerdNavigator with HN500 separate, otherwise it is zero.
	 * For other assets the product quantity is multiplied by the asset quantity.
	 *
	 * @param assetOrdnum
	 * 		the asset number
	 *
	 * @return BigDecimal quantity for one task visit
	 */
	private BigDecimal getPartQuantity(Integer assetOrdnum) {
		// Example: product 2 and asset quantity 3 give 6. An HN500 asset keeps 2 only if the VMS
		// instance with assetOrdnum has HerdNavigator and HN500 separate, and gets 0 otherwise. A
		// null asset quantity leaves the product unchanged for both kinds.
		BigDecimal result = new BigDecimal(sfc.getQuantityProduct());
		AssetModel asset = sfc.getAsset();

		if (asset.getQuantity() != null) {
			if (Utils.isInstanceKeyFound("Component HN500", asset.getComponent().getId())) {
				boolean isSeparate = false;
				for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
					if (assetOrdnum.equals(vmsInstance.getOrdnum()) && vmsInstance.isHerdNavigator() && vmsInstance.isHn500Separate()) {
						isSeparate = true;
						break;
					}
				}
				if (!isSeparate) {
					result = BigDecimal.ZERO;
				}
			} else {
				result = result.multiply(asset.getQuantity(), MathContext.DECIMAL64);
			}
		}
		return result;
	}

	private BigDecimal getComponentAssetTotalCount() {
		// Zero when no subsystem is set. Null asset quantities count as zero.
		BigDecimal result = BigDecimal.ZERO;

		if (subsystem != null) {
			for (AssetModel componentAsset : subsystem.getAssets()) {
				BigDecimal componentCount = componentAsset.getQuantity();
				result = result.add(componentCount == null ? BigDecimal.ZERO : componentCount, MathContext.DECIMAL64);
			}
		}

		return result;
	}

	/**
	 * This method calculates the number of VMS linked to the asset.
	 * <p>For an HN500 component asset the number of VMS linked with the HN500 option is calculated,
	 * otherwise the number of VMS instances of the asset is returned.
	 *
	 * @param assetOrdnum
	 * 		the asset ordnum
	 *
	 * @return BigDecimal quantity for number of linked VMS
	 */
	private BigDecimal getNumberOfLinkedVms(Integer assetOrdnum) {
		AssetModel asset = sfc.getAsset();
		BigDecimal result;
		if (Utils.isInstanceKeyFound("Component HN500", asset.getComponent().getId())) {
			result = getNumberOfHN500LinkedVms(assetOrdnum,asset.getComponent().getId());
		}else {
			result = new BigDecimal(asset.getVmsInstances().size());
		}
		return result;
	}

	/**
	 * Get number of linked VMS installed with HN500 option.
	 * <p>Only VMS instances with HerdNavigator whose installed Herd Navigator option is the given HN500
	 * component are counted, taking into account whether HN500 is separate and the asset number.
	 *
	 * @param assetOrdnum
	 * 		the asset ordnum
	 * @param hn500Id
	 *        HN500 component id
	 * @return BigDecimal quantity for number of VMS with HN500 option installed.
	 */
	private BigDecimal getNumberOfHN500LinkedVms(Integer assetOrdnum,Long hn500Id){
		// Instances are visited in list order, and only HerdNavigator ones with this HN500
		// installed are counted. Example: asset ordnum 3 with instance 1 separate, 2 not separate
		// and 3 separate. The count reaches 3 at instance 3, then resets to 1 because a separate
		// instance was already seen.
		int linked = 0;
		boolean separate = false;
		for (VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {
			if (vmsInstance.isHerdNavigator()) {
				Component component = vmsInstance.getInstalledOption("Subsystem Herd Navigator");
				if (component != null && component.getId().equals(hn500Id)) {
					linked++;
					// A separate instance past the asset ordnum is uncounted and ends the scan. A
					// non-separate instance at the asset ordnum makes the result zero.
					int order = assetOrdnum.compareTo(vmsInstance.getOrdnum());
					if (vmsInstance.isHn500Separate()) {
						if (order == 0) {
							if (separate) {
								linked = 1;
							}
						} else if (order < 0) {
							linked--;
							break;
						}
						separate = true;
					} else if (order == 0) {
						linked = 0;
						break;
					}
				}
			}
		}
		return new BigDecimal(linked);
	}
}

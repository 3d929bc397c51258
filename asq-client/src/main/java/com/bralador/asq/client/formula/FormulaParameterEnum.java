/*
 * Lists the named parameters a formula can refer to, each tied to a fixed string key. That key is
 * what toString returns and what getEnum matches, so a key read as text can be turned back into
 * its constant. A key need not follow its constant's name; for example SEL_NBR_MILKTRANSPORTS
 * carries "selNumOfUnions".
 */
package com.bralador.asq.client.formula;

public enum FormulaParameterEnum {
	
	CUR_NBR_CLEAN_U("curNbrCleanU"),
	CUR_NBR_DOSING_P("curNbrDosingP"),
	SEL_NBR_AMR_PLAT("selNbrAmrPlat"),
	SEL_NBR_CROWD_G("selNbrCrowdG"),
	SEL_NBR_MILK_FILT_INSIDE("selNbrMilkFiltInside"),
	SEL_NBR_MILK_POINTS_PER_PARL("selNbrMilkPointsPerParl"),
	SEL_NBR_MILK_PUMP("selNbrMilkPump"),
	SEL_NBR_OF_DRIVE_UNITS("selNbrOfDriveUnits"),
	SEL_NBR_PLATE_COOLER("selNbrPlateCooler"),
	SEL_NBR_PLATES("selNbrPlates"),
	SEL_NBR_RECEIVERS("selNbrReceivers"),
	SEL_NBR_RECEIV_INLETS("selNbrReceivInlets"),
	SEL_NBR_RECEIV_INLETS_VALVE("selNbrReceivInletsValve"),
	SEL_NBR_RECEIV_PLUGS("selNbrReceivPlugs"),
	SEL_NBR_REG_MVALV("selNbrRegMvalv"),
	SEL_NBR_REG_SVALV("selNbrRegSvalv"),
	SEL_NBR_SORT_G("selNbrSortG"),
	SEL_NBR_VACUUMP_IN_OPER("selNbrVacuumpInOper"),
	SEL_REGISTRATION_QUANT("selRegistrationQuant"),
	PART_QTY_IN_TASK("partQtyInTask"),
	SEL_NBR_MILKING_COWS("selNbrMilkingCows"),
	SEL_NBR_CLAWS("selNbrClaws"),
	SEL_NBR_CALF_FEEDERS("selNumOfCalfFeeders"),
	SEL_NBR_FEED_WAGONS("selNumOfFeedWagons"),
	SEL_NBR_DRIVE_BOOGIES("selNumOfDriveBoogies"),
	SEL_NBR_DISPENSERS("selNumOfDispensers"),
	SEL_NBR_MOB_MIXER_WAGONS("selNumOfMobMixerWagons"),
	SEL_NBR_STAT_MIXER_WAGONS("selNumOfStatMixerWagons"),
	SEL_NBR_BUFFER_TABLES("selNumOfBufferTables"),
	SEL_NBR_MILKTRANSPORTS("selNumOfUnions"),
	SEL_NBR_ACR_COMP("selNbrACRComp"),
	SEL_NBR_RTRY_DRIVE_UNITS("selNbrOfRtryDriveUnits"),
	SEL_NBR_BARN_MILK_COCK("selNbrOfBarnMilkCock"),
	SEL_NBR_PLUGS("selNbrOfPlugs"),
	SEL_NBR_RECEIVER_PLUGS("selNbrOfReceiverPlugs"),
	SEL_NBR_CYLINDERS_LS("selNbrOfCylindersLS"),
	SEL_NBR_PNEM_CYL_TYPE("selNbrOfPneumCylType"),
	PART_QTY_WITH_COUNT("partQtyWithCount"),
	TOTAL_COUNT_OF_SUB_SYSTEM("totalCountOfSubSystem"),
	NUM_OF_LINKED_VMS("numOfLinkedVms");
	
	private final String parameterKey;
	
	private FormulaParameterEnum(final String parameterKey) {
		this.parameterKey = parameterKey;
	}
	
	/**
	 * A null key gives false rather than an exception. Otherwise the match is exact and
	 * case-sensitive, so "SelNbrClaws" does not match SEL_NBR_CLAWS.
	 */
	public boolean equalsKey(final String otherKey) {
		return otherKey == null? false: this.parameterKey.equals(otherKey);
	}

	/**
	 * Returns the parameter key rather than the constant name, so string concatenation yields
	 * "selNbrClaws" and not "SEL_NBR_CLAWS"; name() still gives the constant name.
	 */
	@Override
	public String toString() {
		return this.parameterKey;
	}
	
	/**
	 * Scans the constants in declaration order and returns the first one whose key matches
	 * exactly. It returns null for a null or unknown key, so callers must check the result.
	 */
	public static FormulaParameterEnum getEnum(final String key) {
		for (final FormulaParameterEnum value : FormulaParameterEnum.values()) {
			if (value.equalsKey(key)) {
				return value;
			}
		}
		return null;
	}

}

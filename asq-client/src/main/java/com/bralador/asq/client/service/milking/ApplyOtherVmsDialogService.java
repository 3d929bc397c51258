/*
 * Declares per-feature update operations that each take a VmsInstanceModel and a second, dependent
 * VmsInstanceModel; several also receive a list of all VMS instance ids. Only three of them report
 * a result back to the caller.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.model.VmsInstanceModel;

import java.util.List;

public interface ApplyOtherVmsDialogService {



    /**
     * Takes only the two models and no id list, like signContract, setRunningHours and
     * updateHn500Separate.
     */
    void updateVmsParameters(VmsInstanceModel vmsInstanceModel, VmsInstanceModel dependentVmsInstance);

    void signContract(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance);

    void setRunningHours(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance);

    void updateMilkSampler(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);

    /**
     * Returns a boxed Boolean, so callers that unbox it must allow for null, unlike the primitive
     * results of updateHn500Separate and updateOnlineCellCounter.
     */
    Boolean updateHerdNavigator(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);

    boolean updateHn500Separate(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance);

    void updateSamplerIntake(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);

    void updateSteamBackFlush(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);

    void updateSandBedding(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);

    void updateTeatCleaningAdditive(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);

    /**
     * One of the three methods here that return a result; every other method returns nothing.
     */
    boolean updateOnlineCellCounter(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);

    void updatePlasticGripper(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);

    void updateVmsHwFrm2025(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);

    void updateMilkCellAnalysis(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance,  List<Long> allVmsInstanceIds);
    void updateLiquidDispenser(VmsInstanceModel vmsInstanceModel, VmsInstanceModel selectedDependentVmsInstance, List<Long> allVmsInstanceIds);
}

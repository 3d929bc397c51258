/*
 * Copies settings from one VMS instance model, the current one, onto another VMS instance model in
 * the apply-other-VMS dialog. Each public method reads from its first argument and changes only
 * the second one and, where one is given, the id list. The option methods append the ids of the
 * components they install to that caller-supplied list, so one list passed through a series of
 * calls gathers the ids for every option copied. Most options are copied whenever they are
 * selected. The herd navigator and online cell counter are first checked against the target, and
 * their return values tell the caller whether the copy went through.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.service.milking.ApplyOtherVmsDialogService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 *
 * This service class provides methods for the update of the VmsInstanceModel in
 * the 'apply other vms' dialog.
 *
 */
@Service("applyOtherVmsDialogService")
public class ApplyOtherVmsDialogServiceImpl implements ApplyOtherVmsDialogService {

   private static final Logger LOGGER = LoggerFactory.getLogger(ApplyOtherVmsDialogServiceImpl.class);

   /**
    * Copies the plant-level figures field by field and touches no options, so no id list is
    * needed.
    */
   @Override
   public void updateVmsParameters(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel) {

      LOGGER.debug("updateVmsParameters()");

      vmsInstanceModel.setPlantStartDate(currentVmsInstanceModel.getPlantStartDate());
      vmsInstanceModel.setMilkingCowsCount(currentVmsInstanceModel.getMilkingCowsCount());
      vmsInstanceModel.setMilkingSessionsCountPerCow(currentVmsInstanceModel.getMilkingSessionsCountPerCow());
      vmsInstanceModel.setCleaningSessionsCount(currentVmsInstanceModel.getCleaningSessionsCount());
      vmsInstanceModel.setUseSponges(currentVmsInstanceModel.isUseSponges());
      vmsInstanceModel.setUseHydraulicOil(currentVmsInstanceModel.isUseHydraulicOil());
      vmsInstanceModel.setLastKnownServiceDate(currentVmsInstanceModel.getLastKnownServiceDate());
   }

   /**
    * Copies the signed flag together with its sign date so the pair stays consistent on the
    * target; unlike the other methods, this one writes no log line.
    */
   @Override
   public void signContract(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel) {
      vmsInstanceModel.setContractSigned(currentVmsInstanceModel.isContractSigned());
      vmsInstanceModel.setContractSignDate(currentVmsInstanceModel.getContractSignDate());
   }

   @Override
   public void setRunningHours(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel) {

      LOGGER.debug("setRunningHours()");

      vmsInstanceModel.setInitialCompressorRunningHours(currentVmsInstanceModel.getInitialCompressorRunningHours());
      vmsInstanceModel.setInitialPumpRunningHours(currentVmsInstanceModel.getInitialPumpRunningHours());
   }

   @Override
   public void updateMilkSampler(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {

      LOGGER.debug("updateMilkSampler()");

      // The source flag drives both branches. When it is false, nothing is installed or added to
      // the id list, but the target's flag is still set to false after the if. No option is
      // uninstalled here.
      boolean milkSamplerSelected = currentVmsInstanceModel.isMilkSampler();

      if (milkSamplerSelected) {

         // The id is resolved from the same component name that is passed to installOption, so the
         // id list and the installed option refer to the same component.
         componentIds.add(Utils.getInstanceId("Component VMSMilkSampler"));
         vmsInstanceModel.installOption("Subsystem VMS Milk Sampler", "Component VMSMilkSampler", milkSamplerSelected);
      }

      vmsInstanceModel.setMilkSampler(milkSamplerSelected);

   }

   /**
    * Besides the true and null results noted below, false comes back when the source has no herd
    * navigator selected or when the target does not accept the source's navigator. Only in the
    * installed cases are the id list and the target's herd navigator flag changed, so an
    * unselected source leaves the target's flag as it was, unlike the milk sampler.
    */
   @Override
   public Boolean updateHerdNavigator(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {

      LOGGER.debug("updateHerdNavigator()");

      // This is read before the selection is checked but is only used when the navigator is
      // selected; the install step then relies on the source having this option installed.
      Component currentHerdNavigator = currentVmsInstanceModel.getInstalledOption("Subsystem Herd Navigator");
      boolean herdNavigatorSelected = currentVmsInstanceModel.isHerdNavigator();
      boolean installedHerdNavigator = false;

      if (herdNavigatorSelected) {
         installedHerdNavigator = installHerdNavigator(vmsInstanceModel, currentHerdNavigator, herdNavigatorSelected);
      }

      // installedHerdNavigator is still false when nothing was selected, so this one check covers
      // both an unselected source and a target that rejected the navigator.
      if (installedHerdNavigator) {

         componentIds.add(currentHerdNavigator.getId());
         vmsInstanceModel.setHerdNavigator(herdNavigatorSelected);

         // true for an installed HN500, null for any other installed herd navigator
         if (currentHerdNavigator.getId().equals(Utils.getInstanceId("Component HN500"))) {
            return true;
         }
         return null;
      }

      return false;
   }

   /**
    * The target's own VMS component decides which navigator it accepts. A V300 (BfR or FDA) takes
    * whatever navigator the source has, a V310 takes only HN100, and any other component takes
    * only HN500. For example, a source with HN100 copied to a V310 is installed and returns true.
    * The same source copied to a component that is neither V300 nor V310 returns false and leaves
    * the target untouched.
    */
   private boolean installHerdNavigator(VmsInstanceModel vmsInstanceModel, Component currentHerdNavigator, boolean herdNavigatorSelected) {

      Long vmsV300BfrId = Utils.getInstanceId("Component VMS V300 (BfR)");
      Long vmsV300FdaId = Utils.getInstanceId("Component VMS V300 (FDA)");
      Long vmsV310Id = Utils.getInstanceId("Component VMS V310");

      boolean installedHerdNavigator = false;

      Long vmsInstanceComponentId = vmsInstanceModel.getComponent().getId();

      if (vmsInstanceComponentId.equals(vmsV300BfrId) || vmsInstanceComponentId.equals(vmsV300FdaId)) {
         // copy HerdNavigator
         vmsInstanceModel.installOption("Subsystem Herd Navigator", currentHerdNavigator, Boolean.valueOf(herdNavigatorSelected));
         installedHerdNavigator = true;
      } else if (vmsInstanceComponentId.equals(vmsV310Id)) {
         Long hn100Id = Utils.getInstanceId("Component HN100");
         if (currentHerdNavigator.getId().equals(hn100Id)) {
            // install HN100
            vmsInstanceModel.installOption("Subsystem Herd Navigator", currentHerdNavigator, Boolean.valueOf(herdNavigatorSelected));
            installedHerdNavigator = true;
         }
      } else {
         Long hn500Id = Utils.getInstanceId("Component HN500");
         if (currentHerdNavigator.getId().equals(hn500Id)) {
            // install HN500
            vmsInstanceModel.installOption("Subsystem Herd Navigator", currentHerdNavigator, Boolean.valueOf(herdNavigatorSelected));
            installedHerdNavigator = true;
         }
      }
      return installedHerdNavigator;
   }

   /**
    * Only ever turns the separate-HN500 flag on, never off, then reports whether the two models
    * agree. With a true source, the target becomes true and the method returns true. With a false
    * source and a true target, the target stays true and the method returns false. With both
    * false, it returns true.
    */
   @Override
   public boolean updateHn500Separate(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel) {

      LOGGER.debug("updateHn500Separate()");

      boolean currentHn500Separated = currentVmsInstanceModel.isHn500Separate();

      if (currentHn500Separated) {
         vmsInstanceModel.setHn500Separate(true);
      }

      return currentHn500Separated == vmsInstanceModel.isHn500Separate();

   }

   @Override
   public void updateSamplerIntake(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {

      LOGGER.debug("updateSamplerIntake()");

      // The component is taken from the source's installed option rather than from a fixed name,
      // so whichever sampler intake variant the source has is copied. The source must have that
      // option installed whenever the flag is selected.
      Component currentSamplerIntake = currentVmsInstanceModel.getInstalledOption("Subsystem Sampler Intake");
      boolean samplerIntakeSelected = currentVmsInstanceModel.isSamplerIntake();

      if (samplerIntakeSelected) {

         componentIds.add(currentSamplerIntake.getId());
         vmsInstanceModel.installOption("Subsystem Sampler Intake", currentSamplerIntake, Boolean.valueOf(true));
      }

      vmsInstanceModel.setSamplerIntake(samplerIntakeSelected);

   }

   /**
    * Follows the fixed-name pattern of updateMilkSampler, as do the sand bedding, teat cleaning
    * additive, plastic gripper, VMS HW 2025 FRM, milk cell analysis and liquid dispenser methods.
    * When the option is selected, the component id is added and the option is installed by name;
    * the flag is copied either way.
    */
   @Override
   public void updateSteamBackFlush(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {

      LOGGER.debug("updateSteamBackFlush()");

      boolean steamBackFlushSelected = currentVmsInstanceModel.isSteamBackFlush();

      if (steamBackFlushSelected) {
         componentIds.add(Utils.getInstanceId("Component SteamBackFlush"));
         vmsInstanceModel.installOption("Subsystem Steam Back Flush", "Component SteamBackFlush", Boolean.valueOf(true));
      }

      vmsInstanceModel.setSteamBackFlush(steamBackFlushSelected);

   }

   @Override
   public void updateSandBedding(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {

      LOGGER.debug("updateSandBedding()");

      boolean sandBeddingSelected = currentVmsInstanceModel.isSandBedding();

      if (sandBeddingSelected) {

         componentIds.add(Utils.getInstanceId("Component SandBedding"));
         vmsInstanceModel.installOption("Subsystem Sand Bedding", "Component SandBedding", Boolean.valueOf(true));
      }

      vmsInstanceModel.setSandBedding(sandBeddingSelected);

   }

   @Override
   public void updateTeatCleaningAdditive(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {
      LOGGER.debug("updateTeatCleaningAdditive()");
      boolean teatCleaningAdditiveSelected = currentVmsInstanceModel.isTeatCleaningAdditive();

      if (teatCleaningAdditiveSelected) {

         componentIds.add(Utils.getInstanceId("Component Teat Cleaning Additive"));
         vmsInstanceModel.installOption("Subsystem Teat Cleaning Additive", "Component Teat Cleaning Additive",
               Boolean.valueOf(true));
      }

      vmsInstanceModel.setTeatCleaningAdditive(teatCleaningAdditiveSelected);
   }

   /**
    * Returns false and changes nothing, neither the flag nor the id list, when the source has the
    * counter selected but the target already has a different counter component installed.
    * Otherwise the flag is copied and installOnlineCellCounterOption receives the id list and the
    * selection. For example, a source with the counter selected and a target with none installed
    * passes the check, gets the flag set and returns true.
    */
   @Override
   public boolean updateOnlineCellCounter(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {
      LOGGER.debug("updateOnlineCellCounter()");

      boolean onlineCellCounterSelected = currentVmsInstanceModel.isOnlineCellCounter();

      // An unselected source skips the comparison, so it always reaches the copy below and returns
      // true.
      if (onlineCellCounterSelected && !isEqualsOnlineCellCounterComponent(currentVmsInstanceModel, vmsInstanceModel)) {
         return false;
      }

      vmsInstanceModel.setOnlineCellCounter(onlineCellCounterSelected);
      vmsInstanceModel.installOnlineCellCounterOption(componentIds, onlineCellCounterSelected);

      return true;
   }

   @Override
   public void updatePlasticGripper(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {
      LOGGER.debug("updatePlasticGripper()");

      boolean plasticGripperSelected = currentVmsInstanceModel.isPlasticGripper();

      if (plasticGripperSelected) {
         componentIds.add(Utils.getInstanceId("Component Plastic Gripper"));
         vmsInstanceModel.installOption("Subsystem Plastic Gripper", "Component Plastic Gripper", Boolean.valueOf(true));
      }

      vmsInstanceModel.setPlasticGripper(plasticGripperSelected);
   }

   @Override
   public void updateVmsHwFrm2025(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {
      LOGGER.debug("updateVmsHwFrm2025()");

      boolean vmsHwFrm2025Selected = currentVmsInstanceModel.isVmsHwFrm2025();

      if (vmsHwFrm2025Selected) {
         componentIds.add(Utils.getInstanceId("Component VMS HW 2025 FRM"));
         vmsInstanceModel.installOption("Subsystem VMS HW 2025 FRM", "Component VMS HW 2025 FRM", Boolean.valueOf(true));
      }

      vmsInstanceModel.setVmsHwFrm2025(vmsHwFrm2025Selected);
   }

   @Override
   public void updateMilkCellAnalysis(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {
      LOGGER.debug("updateMilkCellAnalysis()");

      boolean milkCellAnalysisSelected = currentVmsInstanceModel.isMilkCellAnalysis();

      if (milkCellAnalysisSelected) {
         componentIds.add(Utils.getInstanceId("Component Milk Cell Analysis"));
         vmsInstanceModel.installOption("Subsystem Milk Cell Analysis", "Component Milk Cell Analysis", Boolean.valueOf(true));
      }

      vmsInstanceModel.setMilkCellAnalysis(milkCellAnalysisSelected);
   }

   /**
    * A target with no counter option installed matches anything; otherwise the source's installed
    * counter component must equal the target's. This is called only when the source has the
    * counter selected, and it relies on the source then having the option installed.
    */
   private boolean isEqualsOnlineCellCounterComponent(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel) {
      Component currentOnlineCellCounter = currentVmsInstanceModel.getInstalledOption("Subsystem OCC Online Cell Counter");
      Component onlineCellCounter = vmsInstanceModel.getInstalledOption("Subsystem OCC Online Cell Counter");

      return onlineCellCounter == null || currentOnlineCellCounter.equals(onlineCellCounter);
   }

   @Override
   public void updateLiquidDispenser(VmsInstanceModel currentVmsInstanceModel, VmsInstanceModel vmsInstanceModel, List<Long> componentIds) {
      LOGGER.debug("updateLiquidDispenser()");

      boolean liquidDispenserSelected = currentVmsInstanceModel.isLiquidDispenser();

      if (liquidDispenserSelected) {

         componentIds.add(Utils.getInstanceId("Component Liquid Dispenser L100"));
         vmsInstanceModel.installOption("Subsystem Liquid Dispenser L100", "Component Liquid Dispenser L100", Boolean.valueOf(true));

      }

      vmsInstanceModel.setLiquidDispenser(liquidDispenserSelected);
   }

}

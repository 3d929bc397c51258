/*
 * Fluent builder that adds a VMS instance to a milking quotation and fills in its fields.
 * newVmsInstance registers the instance with the quotation straight away, so the quotation keeps
 * it even if the builder is dropped. Each with-method sets one value on that instance, or on a
 * quotation parameter, and returns the builder for chaining. The constructor and the DAO fields
 * pull beans from ApplicationContext, so the context must be running before a builder is made.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.dao.VmsSupportContractTypeDao;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.ObjectUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmsInstanceBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(VmsInstanceBuilder.class);
    /**
     * Visit types for the "System Milking" and "Model VMS" ids, loaded once per builder and
     * searched by withAgreedFirstVisitType.
     */
    private final List<VisitType> visitTypesList;
    private final ComponentDao componentDao = ApplicationContext.getBean(ComponentDao.class);
    private final VmsSupportContractTypeDao contractTypeDao = ApplicationContext.getBean(VmsSupportContractTypeDao.class);
    /**
     * Set by newVmsInstance. Several with-methods return unchanged when it is null.
     */
    private VmsInstanceModel instance;
    private MilkingQuotation quotation;

    private VmsInstanceBuilder() {
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        Long systemId = Utils.getInstanceId("System Milking");
        Long modelId = Utils.getInstanceId("Model VMS");
        this.visitTypesList = quotationService.getVisitTypes(systemId, modelId);
    }

    /**
     * The only way to create a builder, since the constructor is private.
     */
    public static VmsInstanceBuilder newVmsInstance(MilkingQuotation quotation) {
        VmsInstanceBuilder builder = new VmsInstanceBuilder();
        builder.quotation = quotation;
        builder.instance = quotation.addVmsInstance(5);
        return builder;
    }

    /**
     * LocalDate.of throws DateTimeException for impossible dates such as month 13 or 30 February.
     * The same applies to the other date setters.
     */
    public VmsInstanceBuilder withContractStartDate(int year, int month, int day) {
        instance.setContractStartDate(LocalDate.of(year, month, day));
        return this;
    }

    public VmsInstanceBuilder withContractEndDate(int year, int month, int day) {
        instance.setContractEndDate(LocalDate.of(year, month, day));
        return this;
    }

    public VmsInstanceBuilder withAgreedFirstServiceDate(int year, int month, int day) {
        instance.setAgreedFirstServiceDate(LocalDate.of(year, month, day));
        return this;
    }

    public VmsInstanceBuilder withContractSignDate(int year, int month, int day) {
        instance.setContractSignDate(LocalDate.of(year, month, day));
        return this;
    }

    public VmsInstanceBuilder withContractSigned(boolean contractSigned) {
        instance.setContractSigned(contractSigned);
        return this;
    }

    public VmsInstanceBuilder withPlantStartDate(int year, int month, int day) {
        instance.setPlantStartDate(LocalDate.of(year, month, day));
        return this;
    }

    public VmsInstanceBuilder withSerialNumber(String value) {
        instance.setSerialNumber(value);
        return this;
    }

    /**
     * Matches names case-insensitively among the components of the instance's VMS asset, and the
     * first match wins. When nothing matches, a warning is logged and the component is set to
     * null, which overwrites any earlier component.
     */
    public VmsInstanceBuilder withComponent(String componentName) {
        if (instance == null) {
            return this;
        }
        Component seekComponent = null;
        List<Component> components = componentDao.getComponentsForSubsystem(instance.getVmsAsset());
        for (Component component : components) {
            if (component.getName().equalsIgnoreCase(componentName)) {
                seekComponent = component;
                break;
            }
        }
        if (seekComponent == null) {
            LOGGER.warn("Component with such name {} was not found!", componentName);
        }
        instance.setComponent(seekComponent);
        return this;
    }

    /**
     * The first component fills this instance if it has none. Every further component gets its own
     * new quotation instance carrying only that component, without the other settings. For
     * components A, B and C on an instance with no component, this instance gets A and two new
     * instances get B and C. getInstance still returns the first instance.
     */
    public VmsInstanceBuilder withAllComponents() {
        List<Component> components = componentDao.getComponentsForSubsystem(instance.getVmsAsset());
        components.forEach(component -> {
            LOGGER.info("Add VmsInstance with Component {}!", component.getName());
            if (instance.getComponent() == null) {
                instance.setComponent(component);
            } else {
                VmsInstanceModel vmsInstanceModel = quotation.addVmsInstance(5);
                vmsInstanceModel.setComponent(component);
            }
        });
        return this;
    }

    /**
     * Every visit type is checked, so the last one with a matching ordnum wins. No match leaves
     * the current value unchanged.
     */
    public VmsInstanceBuilder withAgreedFirstVisitType(int visitTypeOrdnum) {
        if (instance == null) {
            return this;
        }
        for (VisitType visitType : visitTypesList) {
            if (visitType.getOrdnum().equals(visitTypeOrdnum)) {
                instance.setAgreedFirstVisitType(visitType);
            }
        }
        return this;
    }

    public VmsInstanceBuilder withInitialPumpRunningHours(int runningHours) {
        if (instance != null) {
            instance.setInitialPumpRunningHours(runningHours);
        }
        return this;
    }

    public VmsInstanceBuilder withInitialCompressorRunningHours(int runningHours) {
        if (instance != null) {
            instance.setInitialCompressorRunningHours(runningHours);
        }
        return this;
    }

    public VmsInstanceBuilder withMilkingSessionsCountPerCow(BigDecimal count) {
        if (instance != null) {
            instance.setMilkingSessionsCountPerCow(count);
        }
        return this;
    }

    public VmsInstanceBuilder withNumberOfMilkingCows(int count) {
        if (instance != null) {
            instance.setMilkingCowsCount(count);
        }
        return this;
    }

    public VmsInstanceBuilder withCleaningSessionsCount(int count) {
        if (instance != null) {
            instance.setCleaningSessionsCount(count);
        }
        return this;
    }

    /**
     * Writes a quotation-wide parameter rather than a field of the instance. The same holds for
     * the compressor setter below.
     */
    public VmsInstanceBuilder withPumpRunningHoursPerDay(int hours) {
        if (quotation != null) {
            quotation.setParameterValue("Param VMS Pump running hours per day", BigDecimal.valueOf(hours));
        }
        return this;
    }

    public VmsInstanceBuilder withCompressorRunningHoursPerYear(int hours) {
        if (quotation != null) {
            quotation.setParameterValue("Param VMS Compressor running hours per year", BigDecimal.valueOf(hours));
        }
        return this;
    }

    /**
     * Only the three listed contract type names are accepted, and any other name is ignored
     * silently. The id is resolved by name and the entity is then loaded through the DAO.
     */
    public VmsInstanceBuilder withVmsSupportContractType(String supportContractTypeEntityName) {
        if (instance == null || !ObjectUtils.isValueIn(supportContractTypeEntityName,
                "VMS Support Contract Type Standard",
                "VMS Support Contract Type Plus",
                "VMS Support Contract Type Premium")) {
            return this;
        }
        Long id = Utils.getInstanceId(supportContractTypeEntityName);
        instance.setSupportContractType(contractTypeDao.findById(id));
        return this;
    }

    /**
     * For each recognised component name, sets the matching flag and installs the option's
     * subsystem and component. Unknown names are ignored. A null entry throws NullPointerException
     * from the string switch. The HN500 option passes a component entity looked up by id instead
     * of a name, and also sets hn500Separate.
     */
    public VmsInstanceBuilder withVmsOptions(String... vmsOptionComponents) {
        for (String vmsOptionComponent : vmsOptionComponents) {
            switch (vmsOptionComponent) {
                case "Component OnlineCellCounter":
                    instance.setOnlineCellCounter(true);
                    instance.installOption("Subsystem OCC Online Cell Counter", "Component OnlineCellCounter", true);
                    break;
                case "Component VMSMilkSampler":
                    instance.setMilkSampler(true);
                    instance.installOption("Subsystem VMS Milk Sampler", "Component VMSMilkSampler", true);
                    break;
                case "Component HN500":
                    instance.setHerdNavigator(true);
                    instance.installOption("Subsystem Herd Navigator", getHerdNavigator500(), true);
                    instance.setHn500Separate(true);
                    break;
                case "Component SteamBackFlush":
                    instance.setSteamBackFlush(true);
                    instance.installOption("Subsystem Steam Back Flush", "Component SteamBackFlush", true);
                    break;
                case "Component SandBedding":
                    instance.setSandBedding(true);
                    instance.installOption("Subsystem Sand Bedding", "Component SandBedding", true);
                    break;
                case "Component Teat Cleaning Additive":
                    instance.setTeatCleaningAdditive(true);
                    instance.installOption("Subsystem Teat Cleaning Additive", "Component Teat Cleaning Additive", true);
                    break;
                case "Component HNS":
                    instance.setSamplerIntake(true);
                    instance.installOption("Subsystem Sampler Intake", "Component HNS", true);
                    break;
                case "Component Plastic Gripper":
                    instance.setPlasticGripper(true);
                    instance.installOption("Subsystem Plastic Gripper", "Component Plastic Gripper", true);
                    break;
                case "Component VMS HW 2025 FRM":
                    instance.setVmsHwFrm2025(true);
                    instance.installOption("Subsystem VMS HW 2025 FRM", "Component VMS HW 2025 FRM", true);
                    break;
                case "Component Milk Cell Analysis":
                    instance.setMilkCellAnalysis(true);
                    instance.installOption("Subsystem Milk Cell Analysis", "Component Milk Cell Analysis", true);
                    break;
                case "Component Liquid Dispenser L100":
                    instance.setLiquidDispenser(true);
                    instance.installOption("Subsystem Liquid Dispenser L100", "Component Liquid Dispenser L100", true);
                    break;
                default:
            }
        }
        return this;
    }

    public VmsInstanceBuilder withYearlySupportFee(BigDecimal yearlySupportFee) {
        if (instance != null) {
            instance.setYearlySupportFee(yearlySupportFee);
        }
        return this;
    }

    public VmsInstanceBuilder withUseSponges(boolean useSponges) {
        if (instance != null) {
            instance.setUseSponges(useSponges);
        }
        return this;
    }

    public VmsInstanceBuilder withUseHydraulicOil(boolean useHydraulicOil) {
        if (instance != null) {
            instance.setUseHydraulicOil(useHydraulicOil);
        }
        return this;
    }

    /**
     * The count is passed to intializeCycleMatrix instead of being stored as a plain value.
     */
    public VmsInstanceBuilder withCleaningCycleCount(int cleaningCycleCount) {
        if (instance != null) {
            instance.intializeCycleMatrix(cleaningCycleCount);
        }
        return this;
    }

    public VmsInstanceBuilder withCleaningRoutineOrdnum(int cleaningRoutineOrdnum) {
        if (instance != null) {
            instance.setCleaningRoutineOrdnum(cleaningRoutineOrdnum);
        }
        return this;
    }

    public VmsInstanceModel getInstance() {
        return instance;
    }

    /**
     * Returns null when no id is known for "Component HN500", so no DAO lookup happens in that
     * case.
     */
    private Component getHerdNavigator500() {
        Long hn500Id = Utils.getInstanceId("Component HN500");
        return hn500Id != null ? componentDao.findById(hn500Id) : null;
    }

}

package com.bralador.asq.database.enumeration;

/**
 * Entity type names. Unlike EntityInstanceName, these are single CamelCase words with no spaces or
 * prefix, such as "AdvisoryTechnicalService".
 */
public final class EntityTypeName {
    private EntityTypeName() {
        throw new IllegalAccessError("Utility class");
    }

    // Insert here all Enum values that you need in the Java Code,
    // using '/' as separation if needed.
    public static final String CONSUMABLE = "Consumable";
    public static final String PART = "Part";
    public static final String ADVISORY_TECHNICAL_SERVICE = "AdvisoryTechnicalService";
    public static final String ADVISORY_CONTRACT_SERVICE = "AdvisoryContractService";
    public static final String DIGITAL_SERVICE = "DigitalService";
    public static final String VMS_SUPPORT_CONTRACT_TYPE = "VmsSupportContractType";
    public static final String MILKING_SUPPORT_CONTRACT_TYPE = "MilkingSupportContractType";

}

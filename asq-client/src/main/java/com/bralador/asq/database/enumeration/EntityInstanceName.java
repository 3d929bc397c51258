/*
 * Holds fixed text values as public static final String constants, sorted by the leading words of
 * each value: System, Grouping, Subsystem, Consumable Type, Consumable Entity Type, Component,
 * Measurement Unit, Frequency Unit, ServiceTask, Liner Guide Parameter and Animal Type. The class
 * has no behaviour of its own and cannot be instantiated. Every field is a String literal
 * constant, so the compiler copies its text into each class that reads it, and a changed value
 * reaches those classes only once they are recompiled. Constant names and their text often differ,
 * so callers should use the constant rather than rebuild the text from its name.
 */
package com.bralador.asq.database.enumeration;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated, and its
 * values are reached only through the static fields.
 */
public final class EntityInstanceName {
    private EntityInstanceName() {
        // Throwing, rather than leaving the body empty, also stops instantiation through
        // reflection with setAccessible, which gets past the private modifier alone.
        throw new IllegalAccessError("Utility class");
    }

    /**
     * The three top-level systems come first, then four style values; each text starts with System
     * followed by a readable name.
     */
    public static final String SYSTEM_MILKING = "System Milking";
    public static final String SYSTEM_FEEDING = "System Feeding";
    public static final String SYSTEM_COOLING = "System Cooling";
    public static final String SYSTEM_STYLE_PARLOR = "System Style Parlor";
    public static final String SYSTEM_STYLE_ROTARY = "System Style Rotary";
    public static final String SYSTEM_STYLE_STANCHION = "System Style Stanchion";
    public static final String SYSTEM_STYLE_AMS = "System Style AMS";
    /**
     * These two use System Type and Model rather than System Style, so a prefix test on System
     * Style matches only the four entries above.
     */
    public static final String SYSTEM_TYPE_VMS = "System Type VMS";
    public static final String MODEL_VMS = "Model VMS";
    public static final String GROUP_ADDITIONAL_ARTICLES = "Grouping Additional Articles";


    public static final String GROUP_CLUSTER = "Grouping Cluster";
    public static final String GROUP_DELIVERY_LINE = "Grouping Delivery Line";
    public static final String GROUP_VACUUM_SYSTEM = "Grouping Vacuum System";
    /**
     * UDDER is upper case in the text, and String.equals is case-sensitive, so Grouping Udder
     * Hygiene would not be equal to this value.
     */
    public static final String GROUP_UDDER_HYGIENE = "Grouping UDDER Hygiene";
    public static final String GROUP_CIP_CLEANING = "Grouping CIP Cleaning";
    public static final String GROUP_ADVISORY_TECHNICAL_SERVICES = "Grouping Advisory Technical Services";
    public static final String GROUP_ADVISORY_CONTRACT_SERVICES = "Grouping Advisory Contract Services";
    public static final String GROUP_HERD_MANAGEMENT = "Grouping Herd Management";

    /**
     * These repeat several milking grouping names with VMS inserted, for example Grouping VMS
     * Cluster against Grouping Cluster, so each pair holds two distinct values.
     */
    public static final String GROUP_VMS = "Grouping VMS";
    public static final String GROUP_VMS_OPTIONS = "Grouping VMS Options";
    public static final String GROUP_VMS_COW_TRAFFIC = "Grouping VMS Cow Traffic";
    public static final String GROUP_VMS_VACUUM_SYSTEM = "Grouping VMS Vacuum System";
    public static final String GROUP_VMS_CLUSTER = "Grouping VMS Cluster";
    public static final String GROUP_VMS_DELIVERY_LINE = "Grouping VMS Delivery Line";
    public static final String GROUP_VMS_AIR_COMPRESSOR = "Grouping VMS Air Compressor";
    public static final String GROUP_VMS_CIP_CLEANING = "Grouping VMS CIP Cleaning";

    /**
     * Feeding and cooling groupings start with Feeding grouping or Cooling grouping in lower case,
     * so a prefix match on Grouping finds the milking and VMS groupings above but none of these
     * five.
     */
    public static final String GROUP_AUTOMATIC_FEEDERS = "Feeding grouping Automatic feeders";
    public static final String GROUP_TREATMENT = "Feeding grouping Treatment";
    public static final String GROUP_TRANSPORT = "Feeding grouping Transport";

    public static final String GROUP_STORAGE_AND_CLEANING = "Cooling grouping Storage and Cleaning";
    public static final String GROUP_BUFFER_SYSTEM = "Cooling grouping Buffer System";
    public static final String GROUP_COOLING_TANK_CLEANING = "Cooling grouping Tank Cleaning";

    /**
     * Subsystem values start with Subsystem and keep mixed casing as written, for example
     * Subsystem Plate cooler with a lower-case c, so they must be matched exactly.
     */
    public static final String SUBSYSTEM_VACUUM_PUMP = "Subsystem Vacuum Pump";
    public static final String SUBSYSTEM_VACUUM_LUBRICATION_SYSTEM = "Subsystem Vacuum Lubrication System";
    public static final String SUBSYSTEM_INTERCEPTOR_VESSEL = "Subsystem Interceptor Vessel";
    public static final String SUBSYSTEM_SHELL = "Subsystem Shell";
    public static final String SUBSYSTEM_CLAW = "Subsystem Claw";
    public static final String SUBSYSTEM_CLUSTER_CLEANER = "Subsystem Cluster Cleaner";

    public static final String SUBSYSTEM_FILTER = "Subsystem Filter";
    public static final String SUBSYSTEM_PLATE_COOLER = "Subsystem Plate cooler";
    public static final String SUBSYSTEM_PIPE_UNIONS = "Subsystem Pipe Unions";

    public static final String SUBSYSTEM_CROWD_GATE = "Subsystem Crowd Gate";
    public static final String SUBSYSTEM_SORT_GATE = "Subsystem Sort Gate";
    /**
     * This holds the same text as SUBSYSTEM_FILTER, Subsystem Filter, so the two constants are
     * equal Strings and any comparison treats them as one value.
     */
    public static final String SUBSYSTEM_FILTRATION_UNIT = "Subsystem Filter";
    public static final String SUBSYSTEM_VACUUM_REGULATOR = "Subsystem Vacuum Regulator";
    public static final String SUBSYSTEM_REGULATOR_SLAVE = "Subsystem Regulator Slave";
    public static final String SUBSYSTEM_SYSTEM_PROCESSOR = "Subsystem System Processor";
    public static final String SUBSYSTEM_RECEIVER = "Subsystem Receiver";
    public static final String SUBSYSTEM_RECEIVER_INLET = "Subsystem Receiver Inlet";
    public static final String SUBSYSTEM_CLEANING_VALVE = "Subsystem Cleaning Valve";
    public static final String SUBSYSTEM_MILK_PUMP = "Subsystem Milk Pump";
    public static final String SUBSYSTEM_AIR_BLOW_VALVE = "Subsystem Air Blow Valve";
    public static final String SUBSYSTEM_AUTOMATIC_DRAIN_VALVE = "Subsystem Automatic Drain Valve";
    public static final String SUBSYSTEM_ACR_COMPONENT = "Subsystem ACR component";
    public static final String SUBSYSTEM_LHMT = "Subsystem Large Herd Milk Transport";
    /**
     * The same name as SUBSYSTEM_LHMT without the Subsystem prefix: Large Herd Milk Transport
     * against Subsystem Large Herd Milk Transport, so the two never compare equal.
     */
    public static final String SUBSYSTEM_NAME_LHMT = "Large Herd Milk Transport";
    public static final String SUBSYSTEM_MILKING_UNIT = "Subsystem Milking Unit";
    public static final String SUBSYSTEM_MILKING_POINT = "Subsystem Milking Point";
    public static final String SUBSYSTEM_REGISTRATION = "Subsystem Registration";
    public static final String SUBSYSTEM_PULSATOR = "Subsystem Pulsator";
    public static final String SUBSYSTEM_AUTOMATION = "Subsystem Automation";
    public static final String SUBSYSTEM_BARN_MILK_COCK = "Subsystem Barn Milk Cock";

    public static final String SUBSYSTEM_CONNECTION_POINTS = "Subsystem Connection Points";

    public static final String SUBSYSTEM_TEAT_SPRAY_ROBOT = "Subsystem Teat Spray Robot";

    public static final String SUBSYSTEM_VMS = "Subsystem VMS";
    /**
     * Only three SUBSYSTEM_VMS constants keep VMS in their text; this one reads Subsystem OCC
     * Online Cell Counter, and the herd navigator, sampler intake, steam back flush and most
     * entries below omit VMS too.
     */
    public static final String SUBSYSTEM_VMS_OCC = "Subsystem OCC Online Cell Counter";
    public static final String SUBSYSTEM_VMS_MILK_SAMPLER = "Subsystem VMS Milk Sampler";
    public static final String SUBSYSTEM_VMS_HERD_NAVIGATOR = "Subsystem Herd Navigator";
    public static final String SUBSYSTEM_VMS_SAMPLER_INTAKE = "Subsystem Sampler Intake";
    public static final String SUBSYSTEM_VMS_SBF = "Subsystem Steam Back Flush";
    public static final String SUBSYSTEM_VMS_SAND_BEDDING = "Subsystem Sand Bedding";
    public static final String SUBSYSTEM_VMS_LIQUID_DISPENSER = "Subsystem Liquid Dispenser L100";
    public static final String SUBSYSTEM_VMS_TEAT_CLEANING_ADDITIVE = "Subsystem Teat Cleaning Additive";
    public static final String SUBSYSTEM_VMS_PLASTIC_GRIPPER = "Subsystem Plastic Gripper";
    public static final String SUBSYSTEM_VMS_HW_2025_FRM = "Subsystem VMS HW 2025 FRM";

    public static final String SUBSYSTEM_MILK_CELL_ANALYSIS = "Subsystem Milk Cell Analysis";
    public static final String SUBSYSTEM_VMS_PURE_CUP_FLUSH = "Subsystem Pure Cup Flush";
    public static final String SUBSYSTEM_VMS_FLOW_REGULATOR = "Subsystem Flow Regulator";
    public static final String SUBSYSTEM_VMS_AIR_COMPRESSOR = "Subsystem Air Compressor";

    /**
     * Feeding subsystems write the word after Subsystem in capitals and the rest in lower case, as
     * in Subsystem Cross conveyor chain.
     */
    public static final String SUBSYSTEM_CALF_FEEDER = "Subsystem Calf feeder";
    public static final String SUBSYSTEM_FEED_WAGON = "Subsystem Feed wagon";
    public static final String SUBSYSTEM_CROSS_CONVEYOR = "Subsystem Cross conveyor";
    /**
     * Cross conveyor is a leading part of Cross conveyor chain, so a startsWith or contains test
     * on the shorter value also matches the longer one.
     */
    public static final String SUBSYSTEM_CROSS_CONVEYOR_CHAIN = "Subsystem Cross conveyor chain";
    public static final String SUBSYSTEM_POWER_RAIL = "Subsystem Power rail";
    public static final String SUBSYSTEM_DISPENSER = "Subsystem Dispenser";

    public static final String SUBSYSTEM_MOBILE_MIXER_WAGON = "Subsystem Mobile Mixer wagon";
    public static final String SUBSYSTEM_STATIONARY_MIXER_WAGON = "Subsystem Stationary Mixer wagon";
    public static final String SUBSYSTEM_AUGER_KNIVES = "Subsystem Auger knives";
    public static final String SUBSYSTEM_SILAGE_CUTTER_KNIVES = "Subsystem Silage cutter knives";
    public static final String SUBSYSTEM_AUGERS = "Subsystem Augers";

    public static final String SUBSYSTEM_BUFFER_TABLE = "Subsystem Buffer table";
    public static final String SUBSYSTEM_CONVEYOR = "Subsystem Conveyor";

    public static final String SUBSYSTEM_TANK_BODY = "Subsystem Tank Body";
    /**
     * Tank Body is a leading part of this value, so only an exact comparison keeps it apart from
     * SUBSYSTEM_TANK_BODY.
     */
    public static final String SUBSYSTEM_TANK_BODY_FOR_BUFFER_SYSTEM = "Subsystem Tank Body for Buffer System";
    public static final String SUBSYSTEM_TANK_VOLUME = "Subsystem Tank Volume";

    /**
     * Both values end in for Cooling System, which sets them apart from other cleaning and dosing
     * names in the text.
     */
    public static final String SUBSYSTEM_CLEANING_UNIT = "Subsystem Cleaning Unit for Cooling System";
    public static final String SUBSYSTEM_DOSING_PUMP = "Subsystem Dosing Pump for Cooling System";

    public static final String SUBSYSTEM_FEEDING_STATION = "Subsystem Feeding Station";
    public static final String SUBSYSTEM_FEEDING_STATION_HOSE = "Subsystem Feeding Station Hose";

    /**
     * Consumable types use Consumable Type and a singular item name; casing varies, as in Short
     * pulse tube against Short Milk Tube.
     */
    public static final String CONSUMABLETYPE_LINER = "Consumable Type Liner";
    public static final String CONSUMABLETYPE_CARTRIDGE = "Consumable Type Cartridge";
    public static final String CONSUMABLETYPE_MILK_FILTER = "Consumable Type Milk Filter";
    public static final String CONSUMABLETYPE_VACUUM_PUMP_OIL = "Consumable Type Vacuum Pump Oil";

    /**
     * Three separate dipping values; the combined one is hyphenated as Pre-post-dipping rather
     * than built by joining the other two.
     */
    public static final String CONSUMABLETYPE_PRE_DIPPING = "Consumable Type Pre-dipping";
    public static final String CONSUMABLETYPE_POST_DIPPING = "Consumable Type Post-dipping";
    public static final String CONSUMABLETYPE_PRE_POST_DIPPING = "Consumable Type Pre-post-dipping";

    /**
     * The two combined detergents join their words with a hyphen, Alkaline-sanitizer and
     * Acid-sanitizer, so each is its own value rather than a pair.
     */
    public static final String CONSUMABLETYPE_ALKALINE = "Consumable Type Alkaline";
    public static final String CONSUMABLETYPE_ACID = "Consumable Type Acid";
    public static final String CONSUMABLETYPE_SANITIZER = "Consumable Type Sanitizer";
    public static final String CONSUMABLETYPE_ALKALINE_SANITIZER = "Consumable Type Alkaline-sanitizer";
    public static final String CONSUMABLETYPE_ACID_SANITIZER = "Consumable Type Acid-sanitizer";

    public static final String CONSUMABLETYPE_MILK_TUBE = "Consumable Type Milk Tube";
    public static final String CONSUMABLETYPE_SHORT_MILK_TUBE = "Consumable Type Short Milk Tube";
    public static final String CONSUMABLETYPE_SHORT_PULSE_TUBE = "Consumable Type Short pulse tube";
    public static final String CONSUMABLETYPE_TWIN_PULSE_TUBE = "Consumable Type Twin pulse tube";

    public static final String CONSUMABLETYPE_ADDITIONAL_TUBE = "Consumable Type Additional Tube";
    public static final String CONSUMABLETYPE_UDDER_TOWEL = "Consumable Type Udder Towel";

    /**
     * Constant names are plural while the text is singular and lower case, for example
     * CONSUMABLE_ENTITY_TYPE_OILS holds Consumable Entity Type oil; all eight follow this pattern.
     */
    public static final String CONSUMABLE_ENTITY_TYPE_OILS = "Consumable Entity Type oil";
    public static final String CONSUMABLE_ENTITY_TYPE_LINERS = "Consumable Entity Type liner";
    public static final String CONSUMABLE_ENTITY_TYPE_TUBES = "Consumable Entity Type tube";
    public static final String CONSUMABLE_ENTITY_TYPE_FILTERS = "Consumable Entity Type filter";
    public static final String CONSUMABLE_ENTITY_TYPE_DETERGENTS = "Consumable Entity Type detergent";
    public static final String CONSUMABLE_ENTITY_TYPE_TEATDIPS = "Consumable Entity Type teatdip";
    public static final String CONSUMABLE_ENTITY_TYPE_TOWELS = "Consumable Entity Type towel";
    public static final String CONSUMABLE_ENTITY_TYPE_CARTRIDGES = "Consumable Entity Type cartridge";


    // Components:
    public static final String COMPONENT_VMS_OCC = "Component OnlineCellCounter";
    /**
     * Several component values run words together, Component VMSMilkSampler against Subsystem VMS
     * Milk Sampler, so component text cannot be obtained by swapping the prefix of the matching
     * subsystem value.
     */
    public static final String COMPONENT_VMS_MILK_SAMPLER = "Component VMSMilkSampler";
    public static final String COMPONENT_VMS_LIQUID_DISPENSER = "Component Liquid Dispenser L100";


    /**
     * The two V300 values differ only in the bracketed suffix, so both must be matched as whole
     * strings, brackets included.
     */
    public static final String COMPONENT_VMS_V300_BFR = "Component VMS V300 (BfR)";
    public static final String COMPONENT_VMS_V300_FDA = "Component VMS V300 (FDA)";
    public static final String COMPONENT_VMS_V310 = "Component VMS V310";
    public static final String COMPONENT_VMS_HN100 = "Component HN100";
    public static final String COMPONENT_VMS_HN500 = "Component HN500";
    public static final String COMPONENT_VMS_SBF = "Component SteamBackFlush";
    public static final String COMPONENT_VMS_SAND_BEDDING = "Component SandBedding";
    public static final String COMPONENT_VMS_TEAT_CLEANING_ADDITIVE = "Component Teat Cleaning Additive";

    public static final String COMPONENT_VMS_HNS = "Component HNS";
    public static final String COMPONENT_VMS_PLASTIC_GRIPPER = "Component Plastic Gripper";

    public static final String COMPONENT_VMS_HW_2025_FRM = "Component VMS HW 2025 FRM";

    public static final String COMPONENT_MILK_CELL_ANALYSIS = "Component Milk Cell Analysis";
    public static final String COMPONENT_MSU = "Component MSU";
    public static final String COMPONENT_CFR100 = "Component CFR100";
    public static final String COMPONENT_IFS = "Component IFS";
    public static final String COMPONENT_INTERNAL = "Component Internal";


    public static final String COMPONENT_BRALADOR_SYSTEM_CONTROLLER = "Component BralaDor System Controller";
    public static final String COMPONENT_BRALADOR_SORT_GATE_DSG5 = "Component BralaDor sort gate DSG5";
    public static final String COMPONENT_SMART_SELECTION_GATE = "Component Smart Selection Gate";

    /**
     * These two values differ only in the 50Hz or 60Hz token; all other characters are identical.
     */
    public static final String COMPONENT_SF4_50HZ = "Component AtlasCopco SF4 50Hz fn API744000";
    public static final String COMPONENT_SF4_60HZ = "Component AtlasCopco SF4 60Hz fn API744000";

    public static final String COMPONENT_LVP7000 = "Component LVP7000";
    public static final String COMPONENT_LVP4500 = "Component LVP4500";
    /**
     * A single component name can contain '/', as in DVP1200/1400F, so splitting such a value on
     * '/' breaks one name into pieces that match no stored value.
     */
    public static final String COMPONENT_DVP1200_1400F = "Component DVP1200/1400F";
    public static final String COMPONENT_DVP2300_2700F = "Component DVP2300/2700F";
    public static final String COMPONENT_LVP3000 = "Component LVP3000";
    public static final String COMPONENT_DVP1600_2000F = "Component DVP1600/2000F";
    public static final String COMPONENT_DVP800_900F = "Component DVP800/900F";
    public static final String COMPONENT_LVP6000 = "Component LVP6000";
    public static final String COMPONENT_LVP8500 = "Component LVP8500";
    public static final String COMPONENT_BRALADOR_LUBRICATOR = "Component BralaDor Lubricator";
    public static final String COMPONENT_CIV75_110 = "Component CIV75/110";
    public static final String COMPONENT_VRS_VRM1500 = "Component VRS/VRM1500";
    /**
     * VRM1500 appears inside Component VRS/VRM1500, so a contains test for Component VRM1500 does
     * not match it, but a contains test for VRM1500 matches both.
     */
    public static final String COMPONENT_VRM1500 = "Component VRM1500";
    public static final String COMPONENT_MVR = "Component MVR";
    /**
     * Component MVR is a leading part of Component MVR-s, so only an exact comparison tells the
     * two apart.
     */
    public static final String COMPONENT_MVR_S = "Component MVR-s";
    public static final String COMPONENT_FRV = "Component FRV";
    /**
     * These values contain a comma inside the name, so splitting on commas turns Component VMS
     * Shell, standard into two fragments.
     */
    public static final String COMPONENT_VMS_SHELL_STANDARD = "Component VMS Shell, standard";
    public static final String COMPONENT_VMS_SHELL_LONG = "Component VMS Shell, long";
    /**
     * The text contains a comma, a hyphen and a percent sign as part of one name, which must be
     * kept as written.
     */
    public static final String COMPONENT_PCF_MIXING_UNIT = "Component PCF Mixing unit 0,2-2%";

    // Insert here all Enum values that you need in the Java Code,
    // using '/' as separation if needed.
    public static final String INSTANCE_KEY_MEASUREMENT_SYSTEM_METRIC = "Measurement System Metric units";
    /**
     * Constant names here carry the INSTANCE_KEY_ prefix on some entries and not others, while all
     * unit values start with Measurement Unit; the metric system value above instead starts with
     * Measurement System.
     */
    public static final String MEASUREMENT_UNIT_METERS = "Measurement Unit Meters";
    public static final String MEASUREMENT_UNIT_PIECES = "Measurement Unit Pieces";
    public static final String MEASUREMENT_UNIT_COILS = "Measurement Unit Coils";
    public static final String INSTANCE_KEY_MEASUREMENT_UNIT_MILLILITERS = "Measurement Unit Milliliters";
    public static final String INSTANCE_KEY_MEASUREMENT_UNIT_LITERS = "Measurement Unit Liters";
    public static final String INSTANCE_KEY_MEASUREMENT_UNIT_DECILITERS = "Measurement Unit Deciliters";
    public static final String INSTANCE_KEY_MEASUREMENT_UNIT_GALLONS = "Measurement Unit Gallons";
    public static final String INSTANCE_KEY_MEASUREMENT_UNIT_FLUID_OUNCES = "Measurement Unit Fluid Ounces";
    public static final String INSTANCE_KEY_MEASUREMENT_UNIT_KGS_PER_LITERS = "Measurement Unit Kgs Per Liters";

    /**
     * Milkings sits beside Hours, Days, Weeks and Months as a fifth frequency unit, a count of
     * events rather than a span of time.
     */
    public static final String FREQUENCY_UNIT_HOURS = "Frequency Unit Hours";
    public static final String FREQUENCY_UNIT_DAYS = "Frequency Unit Days";
    public static final String FREQUENCY_UNIT_WEEKS = "Frequency Unit Weeks";
    public static final String FREQUENCY_UNIT_MONTHS = "Frequency Unit Months";
    public static final String FREQUENCY_UNIT_MILKINGS = "Frequency Unit Milkings";

    /**
     * ServiceTask is written as one word here, unlike the spaced prefixes elsewhere, so a prefix
     * test on Service Task matches none of these three.
     */
    public static final String SERVICE_TASK_REPLACE_ADDITIONAL_PART = "ServiceTask Replace additional part";
    public static final String SERVICE_TASK_PERFORM_SERVICE = "ServiceTask Perform service";
    public static final String SERVICE_TASK_REPLACE_SPONGE = "ServiceTask Replace Sponge";

    /**
     * The three support contract values share one prefix and differ only in the last word:
     * Standard, Plus or Premium.
     */
    public static final String VMS_SUPPORT_CONTRACT_TYPE_STANDARD = "VMS Support Contract Type Standard";
    public static final String VMS_SUPPORT_CONTRACT_TYPE_PLUS = "VMS Support Contract Type Plus";
    public static final String VMS_SUPPORT_CONTRACT_TYPE_PREMIUM = "VMS Support Contract Type Premium";

    /**
     * The nine teat size values form a three by three grid: the first word is Short, Average or
     * Long and the second Thin, Average or Wide, so Long Wide is the cell with the last of each.
     */
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_SHORT_THIN = "Liner Guide Parameter Teat Size Short Thin";
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_SHORT_AVERAGE = "Liner Guide Parameter Teat Size Short Average";
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_SHORT_WIDE = "Liner Guide Parameter Teat Size Short Wide";
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_AVERAGE_THIN = "Liner Guide Parameter Teat Size Average Thin";
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_AVERAGE_AVERAGE = "Liner Guide Parameter Teat Size Average Average";
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_AVERAGE_WIDE = "Liner Guide Parameter Teat Size Average Wide";
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_LONG_THIN = "Liner Guide Parameter Teat Size Long Thin";
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_LONG_AVERAGE = "Liner Guide Parameter Teat Size Long Average";
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_LONG_WIDE = "Liner Guide Parameter Teat Size Long Wide";
    /**
     * Matrix Updated shares the teat size prefix but is not one of the nine grid cells, so code
     * listing the cells by prefix picks up ten values.
     */
    public static final String LINER_GUIDE_PARAMETER_TEAT_SIZE_MATRIX_UPDATED = "Liner Guide Parameter Teat Size Matrix Updated";

    /**
     * Animal types share the Animal Type prefix and end in a singular species name.
     */
    public static final String ANIMAL_TYPE_COW = "Animal Type Cow";
    public static final String ANIMAL_TYPE_GOAT = "Animal Type Goat";
    public static final String ANIMAL_TYPE_SHEEP = "Animal Type Sheep";

}

/*
 * Maps data-item type strings to enum constants. Each constant carries its own string. The static
 * initializer indexes every constant by that string, and getByType resolves strings through that
 * index.
 */
package com.bralador.asq.client.model.cet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum DataItemTypeEnum {

    //Basic
    ECLOUD_PROJECTNAME("ECLOUD_PROJECTNAME"),
    /**
     * The key keeps the leading "$", so getByType("SET_ADDRESSSTREET") returns empty.
     */
    SET_ADDRESSSTREET("$SET_ADDRESSSTREET"),
    ADDRESSCITY("ADDRESSCITY"),
    CUSTOMERCONFN("CUSTOMERCONFN"),
    CUSTOMERCONLN("CUSTOMERCONLN"),
    FOODLEGISLATION("FOODLEGISLATION"),
    /**
     * Keyed by the whole composite string, so only that exact text resolves to this constant.
     */
    TOTAL_MILKING_COWS("USERCHOICE|NUMBEROFMILKINGANIMALS|TOPPANEL=2.PLANNING=3.SITEPLANNING"),

    //CIP
    ASQEXPORT_SANDBEDDING("ASQEXPORT_SANDBEDDING"),

    //Final
    SYS_LASTTRANSACTIONTIME("SYS_LASTTRANSACTIONTIME"),


    //VMS
    ASQEXPORT_NOOFDSG5("ASQEXPORT_NOOFDSG5"),
    ASQEXPORT_NOOFVMSGATESSG("ASQEXPORT_NOOFVMSGATESSG"),
    ASQEXPORT_NOOFAIRCOMPRESSOR("ASQEXPORT_NOOFAIRCOMPRESSOR"),
    ASQEXPORT_SF4("ASQEXPORT_SF4"),
    TYPEOFHM("TYPEOFHM"),

    //Milking Machine
    ASQEXPORT_VACUUMPUMPTYPE("ASQEXPORT_VACUUMPUMPTYPE"),
    ASQEXPORT_VACUUMPUMPNO("ASQEXPORT_VACUUMPUMPNO"),
    PUMPSTYLE("PUMPSTYLE"),
    ASQEXPORT_VACUUMPUMPNOOFCIV("ASQEXPORT_VACUUMPUMPNOOFCIV"),
    ASQEXPORT_VACUUMREGULATOR("ASQEXPORT_VACUUMREGULATOR"),
    ASQEXPORT_VMSCLUSTERLINERTYPE("ASQEXPORT_VMSCLUSTERLINERTYPE");


    private final String type;
    private final static Map<String,DataItemTypeEnum> dataItemTypeEnumMap = new HashMap<>();

    static {
        // toMap throws IllegalStateException on a repeated type string, which fails class
        // initialization; the assert below runs only when assertions are enabled.
        dataItemTypeEnumMap.putAll(Arrays.stream(values()).collect(Collectors.toMap(DataItemTypeEnum::getType,Function.identity())));
        assert(dataItemTypeEnumMap.size() == DataItemTypeEnum.values().length);
    }

    DataItemTypeEnum(String type) {
        this.type = type;
    }

    /**
     * Returns empty for null through ofNullable, and for unknown strings because map.get yields
     * null and Optional.map turns that into empty; matching is exact and case-sensitive.
     */
    public static Optional<DataItemTypeEnum> getByType(String type) {
        return Optional.ofNullable(type).map(dataItemTypeEnumMap::get);
    }

    private String getType() {
        return this.type;
    }
}

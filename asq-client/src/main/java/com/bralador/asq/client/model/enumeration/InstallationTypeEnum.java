/*
 * Installation kinds, new or existing, each with a numeric type code (1 or 2) and a resource
 * bundle key for its label.
 */
package com.bralador.asq.client.model.enumeration;

public enum InstallationTypeEnum {

    /**
     * =1 - new installation
     */
    NEW(1,"InstallationTypeEnum.new"),

    /**
     * =2 - existing installation
     */
    EXISTING(2,"InstallationTypeEnum.existing");

    private final Integer type;
    private final String bundleKey;

    InstallationTypeEnum(Integer type, String bundleKey) {
        this.type = type;
        this.bundleKey = bundleKey;
    }

    public Integer getType() {
        return type;
    }

    public String getBundleKey() {
        return bundleKey;
    }
}

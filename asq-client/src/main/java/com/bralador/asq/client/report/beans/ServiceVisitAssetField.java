/*
 * Holds one asset row of a service-visit report: its subsystem and component names, six QR code
 * text slots and a flag for whether any QR code is present. Equality and hashing depend only on
 * the subsystem and component names, so rows with the same pair collapse together in hash-based
 * collections whatever their QR codes.
 */
package com.bralador.asq.client.report.beans;

public class ServiceVisitAssetField {

    private String subsystemName;
    private String componentName;
    private String qrCode1;
    private String qrCode2;
    private String qrCode3;
    private String qrCode4;
    private String qrCode5;
    private String qrCode6;

    private Boolean hasQrCode;

    public String getSubsystemName() {
        return subsystemName;
    }

    public void setSubsystemName(String subsystemName) {
        this.subsystemName = subsystemName;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getQrCode1() {
        return qrCode1;
    }

    public void setQrCode1(String qrCode1) {
        this.qrCode1 = qrCode1;
    }

    public String getQrCode2() {
        return qrCode2;
    }

    public void setQrCode2(String qrCode2) {
        this.qrCode2 = qrCode2;
    }

    public String getQrCode3() {
        return qrCode3;
    }

    public void setQrCode3(String qrCode3) {
        this.qrCode3 = qrCode3;
    }

    public String getQrCode4() {
        return qrCode4;
    }

    public void setQrCode4(String qrCode4) {
        this.qrCode4 = qrCode4;
    }

    public String getQrCode5() {
        return qrCode5;
    }

    public void setQrCode5(String qrCode5) {
        this.qrCode5 = qrCode5;
    }

    public String getQrCode6() {
        return qrCode6;
    }

    public void setQrCode6(String qrCode6) {
        this.qrCode6 = qrCode6;
    }

    public Boolean getHasQrCode() {
        return hasQrCode;
    }

    public void setHasQrCode(Boolean hasQrCode) {
        this.hasQrCode = hasQrCode;
    }

    @Override
    public int hashCode() {
        // Seeded with 72 and multiplied by 37 per field. For example, with both names null the
        // hash is 37 * (37 * 72) = 98568. The QR fields are left out to stay consistent with
        // `equals`.
        int prime = 37;
        int hash = 48 + 20 + 4;

        hash = prime * hash + (subsystemName != null ? subsystemName.hashCode() : 0);
        hash = prime * hash + (componentName != null ? componentName.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // The pattern match also rejects null, so `equals(null)` returns false.
        if (!(object instanceof ServiceVisitAssetField other)) {
            return false;
        }

        // A null-safe comparison of `subsystemName`: null only matches null.
        if ((subsystemName == null && other.subsystemName != null) || (subsystemName != null && !subsystemName.equals(other.subsystemName))) {
            return false;
        }

        // This applies the same null-safe rule to `componentName`: null matches only null,
        // otherwise `String.equals` decides.
        return (componentName != null || other.componentName == null) && (componentName == null || componentName.equals(other.componentName));
    }

    @Override
    public String toString() {
        // Prints only the two identity fields; the QR codes are omitted.
        return "ServiceVisitAssetField [subsystemName=" + subsystemName + ", componentName=" + componentName + "]";
    }

}

/*
 * Holds the options for an agreed maintenance plan report as a mutable bean: three enum-valued
 * detail settings for services, liners/tubes and consumables, plus boolean switches. Every field
 * is reached only through a plain getter/setter pair, and no setter validates its input or changes
 * any other field. The booleans default to false and the enum fields to null until they are set.
 * toString prints every field, so the whole configuration can be logged in one line.
 */
package com.bralador.asq.client.report.beans;

import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum;

public class AgreedMaintenancePlanReportParams {

    /**
     * Null until setServices is called, because the class gives no default; the same holds for
     * linersTubes and consumables, so anything reading these three must handle null.
     */
    private AgreedMaintenancePlanReportDetailsOptionEnum services;
    private AgreedMaintenancePlanReportDetailsOptionEnum linersTubes;
    private AgreedMaintenancePlanReportDetailsOptionEnum consumables;

    /**
     * The "show" flags form a group of per-unit options (cow, milking unit) and per-period options
     * (day, month, year, kg of milk, working hours). Nothing in this class ties a show flag to its
     * replaceTotal counterpart, so both may be true or false in any combination.
     */
    private boolean showPerCow;
    private boolean showPerMilkingUnit;

    private boolean showPerDay;
    private boolean showPerMonth;
    private boolean showPerYear;
    private boolean showPerKgOfMilk;

    /**
     * Split payment is the only show option with no matching replaceTotal flag among the fields
     * below.
     */
    private boolean showSplitPayment;

    private boolean showPerWorkingHours;

    /**
     * These flags pair one for one with the show flags above: cow, milking unit, day, month, year,
     * kg of milk and working hours. Split payment has no counterpart. Like the show flags, each
     * one is false on a new instance.
     */
    private boolean replaceTotalPerCow;
    private boolean replaceTotalPerMilkingUnit;

    private boolean replaceTotalPerDay;
    private boolean replaceTotalPerMonth;
    private boolean replaceTotalPerYear;
    private boolean replaceTotalPerKgOfMilk;

    private boolean replaceTotalPerWorkingHours;

    public AgreedMaintenancePlanReportDetailsOptionEnum getServices() {
        return services;
    }

    public void setServices(AgreedMaintenancePlanReportDetailsOptionEnum services) {
        this.services = services;
    }

    public AgreedMaintenancePlanReportDetailsOptionEnum getLinersTubes() {
        return linersTubes;
    }

    public void setLinersTubes(AgreedMaintenancePlanReportDetailsOptionEnum linersTubes) {
        this.linersTubes = linersTubes;
    }

    public AgreedMaintenancePlanReportDetailsOptionEnum getConsumables() {
        return consumables;
    }

    public void setConsumables(AgreedMaintenancePlanReportDetailsOptionEnum consumables) {
        this.consumables = consumables;
    }

    /**
     * Boolean getters use the "is" prefix, so JavaBeans introspection exposes each one under its
     * field name, for example showPerCow.
     */
    public boolean isShowPerCow() {
        return showPerCow;
    }

    public void setShowPerCow(boolean showPerCow) {
        this.showPerCow = showPerCow;
    }

    public boolean isShowPerMilkingUnit() {
        return showPerMilkingUnit;
    }

    public void setShowPerMilkingUnit(boolean showPerMilkingUnit) {
        this.showPerMilkingUnit = showPerMilkingUnit;
    }

    public boolean isShowPerDay() {
        return showPerDay;
    }

    public void setShowPerDay(boolean showPerDay) {
        this.showPerDay = showPerDay;
    }

    public boolean isShowPerMonth() {
        return showPerMonth;
    }

    public void setShowPerMonth(boolean showPerMonth) {
        this.showPerMonth = showPerMonth;
    }

    public boolean isShowPerYear() {
        return showPerYear;
    }

    public void setShowPerYear(boolean showPerYear) {
        this.showPerYear = showPerYear;
    }

    public boolean isShowPerKgOfMilk() {
        return showPerKgOfMilk;
    }

    public void setShowPerKgOfMilk(boolean showPerKgOfMilk) {
        this.showPerKgOfMilk = showPerKgOfMilk;
    }

    public boolean isShowPerWorkingHours() {
        return showPerWorkingHours;
    }

    public void setShowPerWorkingHours(boolean showPerWorkingHours) {
        this.showPerWorkingHours = showPerWorkingHours;
    }

    public boolean isShowSplitPayment() {
        return showSplitPayment;
    }

    public void setShowSplitPayment(boolean showSplitPayment) {
        this.showSplitPayment = showSplitPayment;
    }

    public boolean isReplaceTotalPerCow() {
        return replaceTotalPerCow;
    }

    public void setReplaceTotalPerCow(boolean replaceTotalPerCow) {
        this.replaceTotalPerCow = replaceTotalPerCow;
    }

    public boolean isReplaceTotalPerMilkingUnit() {
        return replaceTotalPerMilkingUnit;
    }

    public void setReplaceTotalPerMilkingUnit(boolean replaceTotalPerMilkingUnit) {
        this.replaceTotalPerMilkingUnit = replaceTotalPerMilkingUnit;
    }

    public boolean isReplaceTotalPerDay() {
        return replaceTotalPerDay;
    }

    public void setReplaceTotalPerDay(boolean replaceTotalPerDay) {
        this.replaceTotalPerDay = replaceTotalPerDay;
    }

    public boolean isReplaceTotalPerMonth() {
        return replaceTotalPerMonth;
    }

    public void setReplaceTotalPerMonth(boolean replaceTotalPerMonth) {
        this.replaceTotalPerMonth = replaceTotalPerMonth;
    }

    public boolean isReplaceTotalPerYear() {
        return replaceTotalPerYear;
    }

    public void setReplaceTotalPerYear(boolean replaceTotalPerYear) {
        this.replaceTotalPerYear = replaceTotalPerYear;
    }

    public boolean isReplaceTotalPerKgOfMilk() {
        return replaceTotalPerKgOfMilk;
    }

    public void setReplaceTotalPerKgOfMilk(boolean replaceTotalPerKgOfMilk) {
        this.replaceTotalPerKgOfMilk = replaceTotalPerKgOfMilk;
    }

    public boolean isReplaceTotalPerWorkingHours() {
        return replaceTotalPerWorkingHours;
    }

    public void setReplaceTotalPerWorkingHours(boolean replaceTotalPerWorkingHours) {
        this.replaceTotalPerWorkingHours = replaceTotalPerWorkingHours;
    }

    /**
     * Concatenation prints an unset enum field as "null" and each boolean as true or false. Fields
     * are listed in declaration order, which differs from the order of the getters above.
     */
    @Override
    public String toString() {
        return "AgreedMaintenancePlanReportParams [services=" + services + ", linersTubes=" + linersTubes + ", consumables=" + consumables +
                ", showPerCow=" + showPerCow + ", showPerMilkingUnit=" + showPerMilkingUnit + ", showPerDay=" + showPerDay +
                ", showPerMonth=" + showPerMonth + ", showPerYear=" + showPerYear + ", showPerKgOfMilk=" + showPerKgOfMilk +
                ", showSplitPayment=" + showSplitPayment + ", showPerWorkingHours=" + showPerWorkingHours +
                ", replaceTotalPerCow=" + replaceTotalPerCow + ", replaceTotalPerMilkingUnit=" + replaceTotalPerMilkingUnit +
                ", replaceTotalPerDay=" + replaceTotalPerDay + ", replaceTotalPerMonth=" + replaceTotalPerMonth +
                ", replaceTotalPerYear=" + replaceTotalPerYear + ", replaceTotalPerKgOfMilk=" + replaceTotalPerKgOfMilk +
                ", replaceTotalPerWorkingHours=" + replaceTotalPerWorkingHours + "]";
    }

}

/*
 * Declares the columns of a customer and site export, each with a zero-based position and a
 * resource key string for its header. Only ID gets its index directly. Every later constant is
 * given its predecessor and takes that index plus one, so the 18 constants run from ID = 0 to
 * CUSTOMER_SAPID = 17.
 */
package com.bralador.asq.client.transfer;

public enum SiteColumnEnum {
  /**
   * Each constant names the constant before it. Inserting or removing one shifts the index of
   * every constant after it, and a constant can only refer to one declared earlier.
   */
  ID(0, "CustomerListExporter.excel.column.id"), PARENT_ID(ID, "CustomerListExporter.excel.column.parentId"), TYPE(PARENT_ID,
      "CustomerListExporter.excel.column.type"), NAME(TYPE, "CustomerListExporter.excel.column.name"), COUNTRY(NAME,
          "CustomerListExporter.excel.column.country"), STREET_ADDR(COUNTRY, "CustomerListExporter.excel.column.streetAddr"), STREET_ADDR2(
              STREET_ADDR, "CustomerListExporter.excel.column.streetAddr2"), CITY(STREET_ADDR2,
                  "CustomerListExporter.excel.column.city"), ZIP_CODE(CITY,
                      "CustomerListExporter.excel.column.zipCode"), MAIN_PHONE(ZIP_CODE,
                          "CustomerListExporter.excel.column.mainPhone"), MOBILE_PHONE(MAIN_PHONE,
                              "CustomerListExporter.excel.column.mobilePhone"), LOCATION(MOBILE_PHONE,
                                  "CustomerListExporter.excel.column.location"), LATITUDE(LOCATION,
                                      "CustomerListExporter.excel.column.latitude"), LONGITUDE(LATITUDE,
                                          "CustomerListExporter.excel.column.longitude"), ORGANISATION_CODE(
                                              LONGITUDE,
                                              "CustomerListExporter.excel.column.organisationCode"), CUSTOMER_VATNO(ORGANISATION_CODE,
                                                  "CustomerListExporter.excel.column.customerVatNo"), CUSTOMER_EMAIL(CUSTOMER_VATNO,
                                                      "CustomerListExporter.excel.column.customerEmail"), CUSTOMER_SAPID(CUSTOMER_EMAIL,
                                                          "CustomerListExporter.excel.column.sapId");

  private final int index;

  /**
   * Holds the header key such as "CustomerListExporter.excel.column.id", not the constant's name.
   * Enum.name() still returns the constant's identifier.
   */
  private final String name;

  private SiteColumnEnum(int index, String name) {
    this.index = index;
    this.name = name;
  }

  /**
   * Chained constructor: for example, TYPE gets PARENT_ID's index 1 plus one, which is 2.
   */
  private SiteColumnEnum(SiteColumnEnum preceding, String name) {
    this.index = preceding.getIndex() + 1;
    this.name = name;
  }

  public int getIndex() {
    return this.index;
  }

  public String getName() {
    return this.name;
  }
}

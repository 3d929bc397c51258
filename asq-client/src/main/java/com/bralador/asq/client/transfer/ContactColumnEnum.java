/*
 * Defines the ordered columns of a contact sheet, each with a zero-based column index and a
 * resource-bundle key for its header text. Only PARENT_ID has an explicit index; every other
 * constant takes the index of the constant before it plus one, so PARENT_ID is 0, FIRST_NAME 1 and
 * so on up to COMMENTS at 7. Inserting a constant in the chain shifts the index of every later
 * one.
 */
package com.bralador.asq.client.transfer;

public enum ContactColumnEnum {

    PARENT_ID(0, "CustomerListExporter.excel.column.parentId"),
    FIRST_NAME(PARENT_ID, "CustomerListExporter.excel.column.firstName"),
    LAST_NAME(FIRST_NAME, "CustomerListExporter.excel.column.lastName"),
    MAIN_PHONE(LAST_NAME, "CustomerListExporter.excel.column.mainPhone"),
    MOBILE_PHONE(MAIN_PHONE, "CustomerListExporter.excel.column.mobilePhone"),
    EMAIL(MOBILE_PHONE, "CustomerListExporter.excel.column.email"),
    ROLE(EMAIL, "CustomerListExporter.excel.column.role"),
    COMMENTS(ROLE, "CustomerListExporter.excel.column.comments");

    private final int index;
    private final String name;

    ContactColumnEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    ContactColumnEnum(ContactColumnEnum preceding, String name) {
        this.index = preceding.getIndex() + 1;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}

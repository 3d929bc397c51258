/*
 * Seven int codes, 1 through 7 with none repeated, each naming one notification kind; the private
 * constructor throws, so the class only groups these constants.
 */
package com.bralador.asq.database.enumeration;

public class NotificationType {
    private NotificationType() {
        throw new IllegalAccessError("Utility class");
    }

    public static final int DETAILS_NOTIFICATION = 1;
    public static final int UPDATE_UI_NOTIFICATION = 2;
    public static final int UPDATE_METADATA_NOTIFICATION = 3;
    public static final int UPDATE_PRICELIST_NOTIFICATION = 4;
    public static final int UPDATE_BINARY_NOTIFICATION = 5;
    public static final int UPDATE_DEALER_PRICELIST_NOTIFICATION = 6;
    public static final int UPDATE_CUSTOM_NOTIFICATION_NOTIFICATION = 7;


}

/*
 * Describes the transparent synchronization progress dialog, which is parameterized by an integer
 * operation code plus optional arguments that the loaded scene reads back through getters. Each
 * constructor fills only the arguments it takes and sets the rest to null, so a reader must pick
 * the getters that match the operation. The size is fixed at 510 by 310, and subclasses cannot
 * change it because both size getters are final.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.database.entities.Customer;

import java.util.List;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SynchronizeProgressWindow extends AbstractDialog {

    /**
     * Operation codes are plain ints rather than an enum, so any int compiles as an operation.
     * Each constant here has a distinct value from 1 to 29, and a new one needs a value not
     * already used.
     */
    public static final int OPERATION_INIT_DATA = 1;
    public static final int OPERATION_SYNC_DATA = 2;
    public static final int OPERATION_CHECK_UPDATES = 3;
    public static final int OPERATION_SYNC_UI = 4;

    public static final int OPERATION_SYNC_METADATA = 5;
    public static final int OPERATION_SYNC_PRICES = 6;
    public static final int OPERATION_SYNC_BINARY_DATA = 7;
    public static final int OPERATION_SYNC_DEALER_PRICES = 8;
    public static final int OPERATION_SYNC_CUSTOM_NOTIFICATIONS = 9;

    public static final int OPERATION_VERIFY_MIGRATION = 10;

    public static final int OPERATION_SAVE_CUSTOMER = 11;
    public static final int OPERATION_SAVE_FARM = 12;
    public static final int OPERATION_SAVE_BARN = 13;
    public static final int OPERATION_SAVE_QUOTATION = 14;
    public static final int OPERATION_SAVE_QUOTATION_SYSTEM_GROUP = 15;
    public static final int OPERATION_SAVE_QUOTATION_RENEWAL = 16;
    public static final int OPERATION_SAVE_SNAPSHOT = 17;
    public static final int OPERATION_REMOVE_CUSTOMER = 18;
    public static final int OPERATION_REMOVE_FARM = 19;
    public static final int OPERATION_REMOVE_BARN = 20;
    public static final int OPERATION_REMOVE_QUOTATION_SYSTEM_GROUP = 21;
    public static final int OPERATION_IMPORT_CUSTOMERS = 22;
    public static final int OPERATION_LOAD_TEAM_CUSTOMERS = 23;
    public static final int OPERATION_MOVE_CUSTOMER = 24;
    public static final int OPERATION_ACCESS_USER = 25;
    public static final int OPERATION_RELEASE_USER = 26;
    public static final int OPERATION_COPY_QUOTATION = 27;
    public static final int OPERATION_MOVE_MULTIPLE_CUSTOMERS = 28;
    public static final int OPERATION_CHANGE_TEAM = 29;

    private final int operation;
    /**
     * No constructor sets both entityId and customers: the entity-id constructors leave customers
     * null, and the customer-list constructors leave entityId null.
     */
    private final Long entityId;
    /**
     * Set only by the two constructors that take it, paired with either an entityId or a customer
     * list; otherwise it is null.
     */
    private final Long customId;
    /**
     * The caller's list reference is stored as given, so later changes the caller makes to that
     * list are visible through getCustomers.
     */
    private final List<Customer> customers;

    /**
     * Operation only; entityId, customId and customers are all null.
     */
    public SynchronizeProgressWindow(Stage owner, int operation) {
        super(owner);
        this.operation = operation;
        this.entityId = null;
        this.customId = null;
        this.customers = null;
    }

    public SynchronizeProgressWindow(Stage owner, int operation, Long entityId) {
        super(owner);
        this.operation = operation;
        this.entityId = entityId;
        this.customId = null;
        this.customers = null;
    }

    public SynchronizeProgressWindow(Stage owner, int operation, Long entityId, Long customId) {
        super(owner);
        this.operation = operation;
        this.entityId = entityId;
        this.customId = customId;
        this.customers = null;
    }

    /**
     * Customer list only; entityId and customId stay null.
     */
    public SynchronizeProgressWindow(Stage owner, int operation, List<Customer> customers) {
        super(owner);
        this.operation = operation;
        this.entityId = null;
        this.customId = null;
        this.customers = customers;
    }

    public SynchronizeProgressWindow(Stage owner, int operation, List<Customer> customers, Long customId) {
        super(owner);
        this.operation = operation;
        this.entityId = null;
        this.customId = customId;
        this.customers = customers;
    }

    public int getOperation() {
        return operation;
    }

    public Long getEntityId() {
        return entityId;
    }

    public Long getCustomId() {
        return customId;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/main/sync.fxml";
    }

    @Override
    protected StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }

    @Override
    protected final Double getDialogWidth() {
        return 510.0;
    }

    @Override
    protected final Double getDialogHeight() {
        return 310.0;
    }
}

/*
 * A JavaFX footer bar, loaded from hButtonPane.fxml, that holds action buttons and menu buttons in
 * a left and a right HBox, plus a progress indicator and validation, saving and saved labels.
 * Callers choose the shown controls with the BUTTON enum through the constructor or
 * initializeButtons, which only remove nodes the FXML created; initSaveAsTechnicianTemplateButton
 * and the renewal init methods can put some back. Handlers are set through one ObjectProperty per
 * control, whose invalidated() copies the handler onto the injected control, so they rely on the
 * FXML load done in the constructor. disableButtons and enableButtons bracket long work, showing
 * the indicator while locked and restoring the stored renewal disabled flag on enable. The saved
 * label hides itself after 15 seconds through a PauseTransition that other message changes stop.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.util.PlatformHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.animation.PauseTransition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Bottom pane holding several buttons which are needed (or not)
 * 
 * 
 * @param <T>
 *            entity this pane is displayed
 */
@Slf4j
public class AsqButtonPane<T> extends StackPane implements Initializable {

    /**
     * Each constant is a distinct EventType under Event.ANY, so a handler registered for Event.ANY
     * also receives it; the name string only identifies the type, and the ActionEvent parameter
     * fixes the event class handlers get.
     */
    public static final EventType<ActionEvent> ON_SAVE_ACTION = new EventType<>(Event.ANY, "ON_BUTTON_PANE_SAVE_ACTION");

    public static final EventType<ActionEvent> ON_CANCEL_ACTION = new EventType<>(Event.ANY, "ON_BUTTON_PANE_CANCEL_ACTION");

    public static final EventType<ActionEvent> ON_REMOVE_ACTION = new EventType<>(Event.ANY, "ON_BUTTON_PANE_REMOVE_ACTION");

    public static final EventType<ActionEvent> ON_CLOSE_ACTION = new EventType<>(Event.ANY, "ON_BUTTON_PANE_CLOSE_ACTION");

    public static final EventType<ActionEvent> ON_PROCEED_ACTION = new EventType<>(Event.ANY, "ON_BUTTON_PANE_PROCEED_ACTION");

    public static final EventType<ActionEvent> ON_MANAGE_ACCESS_ACTION = new EventType<>(Event.ANY, "ON_BUTTON_PANE_MANAGE_ACCESS_ACTION");

    /**
     * Enum of possible buttons
     */
    public enum BUTTON {
        /**
         * Each constant's value is its predecessor's plus one, starting from 0:
         * PROCEED_TO_WORKSPACE is 0, CLOSE 1, CANCEL 2, and so on up to VMS_RENEWAL_CONTRACT_ISAI
         * at 10. A constant appended to the chain gets the next number without editing the others.
         */
        PROCEED_TO_WORKSPACE(0),
        CLOSE(PROCEED_TO_WORKSPACE),
        CANCEL(CLOSE),
        SAVE(CANCEL),
        REMOVE(SAVE),
        SAVE_AS(REMOVE),
        SAVE_AS_TECHNICIAN(SAVE_AS),
        MANAGE_ACCESS(SAVE_AS_TECHNICIAN),
        RENEWAL_CONTRACT(MANAGE_ACCESS),
        VMS_RENEWAL_CONTRACT(RENEWAL_CONTRACT),
        VMS_RENEWAL_CONTRACT_ISAI(VMS_RENEWAL_CONTRACT);

        static {
            // this is to make sure that there is no conflict when adding new enum values
            Set<Integer> values = new HashSet<>();
            // Collects every value in a set; if two constants share a number the set ends up
            // smaller than values() and the assert fails, but only when the JVM runs with
            // assertions enabled (-ea).
            for (BUTTON button : BUTTON.values()) {
                values.add(button.value);
            }
            assert values.size() == BUTTON.values().length;
        }

        /**
         * Numeric position in the chain above, read through the Lombok-generated getValue().
         */
        @Getter
        private final int value;

        BUTTON(int value) {
            this.value = value;
        }

        /**
         * The preceding constant must be declared earlier, because a later one cannot be
         * referenced while the constants are still being built.
         */
        BUTTON(BUTTON preceding) {
            this.value = preceding.getValue() + 1;
        }
    }

    /** empty constructor creating all buttons */
    public AsqButtonPane() {
        // Loads the FXML without pruning, so every control declared there stays in place.
        loadFxml();
    }

    /** constructor choosing which buttons will be displayed */
    public AsqButtonPane(BUTTON... buttons) {
        // The FXML has to be loaded first because initializeButtons dereferences the injected
        // fields; an empty argument list removes every control that has a BUTTON constant.
        loadFxml();
        initializeButtons(buttons);
    }

    private void loadFxml() {
        // Passes this pane and the FXML path to UiInitializer; the @FXML fields below stay null
        // until this load has run, which is why both constructors call it before touching them.
        UiInitializer.loadFxmlResource(this, "fxml/component/hButtonPane.fxml");
    }

    /**
     * Define which buttons should be displayed
     *
     * @param buttons
     *            {@link BUTTON}
     */
    public final void initializeButtons(BUTTON... buttons) {
        // Pruning only: a control whose constant is missing from the arguments is removed, while a
        // listed one is merely logged and left where it is, so a second call can never bring back
        // what the first removed. Removing a node that is already gone is a no-op. Example:
        // passing CLOSE and SAVE keeps closeButton and saveButton and removes proceed, cancel, the
        // save menu, remove, manage access and all three renewal controls.
        List<BUTTON> buttonList = new ArrayList<>(Arrays.asList(buttons));

        if (buttonList.contains(BUTTON.PROCEED_TO_WORKSPACE)) {
            log.debug("adding button proceedToWorkspaceButton");
        } else {
            leftButtonPane.getChildren().remove(proceedToWorkspaceButton);
        }

        if (buttonList.contains(BUTTON.CLOSE)) {
            log.debug("adding button closeButton");
        } else {
            leftButtonPane.getChildren().remove(closeButton);
        }

        if (buttonList.contains(BUTTON.CANCEL)) {
            log.debug("adding button cancelButton");
        } else {
            leftButtonPane.getChildren().remove(cancelButton);
        }

        if (buttonList.contains(BUTTON.SAVE)) {
            log.debug("adding button saveButton");
        } else {
            leftButtonPane.getChildren().remove(saveButton);
        }

        // The technician item is taken out of saveMenuButton's items, not out of a pane, so
        // listing SAVE_AS_TECHNICIAN without SAVE_AS keeps the item inside a menu button that the
        // next check removes.
        if (buttonList.contains(BUTTON.SAVE_AS_TECHNICIAN)) {
            log.debug("adding menu button saveAsTechnicianTemplateMenuItem");
        } else {
            saveMenuButton.getItems().remove(saveAsTechnicianTemplateMenuItem);
        }

        // saveMenuButton also holds saveAsTemplateMenuItem, which has no BUTTON constant and so
        // goes only together with the whole menu button.
        if (buttonList.contains(BUTTON.SAVE_AS)) {
            log.debug("adding menu button saveMenuButton");
        } else {
            leftButtonPane.getChildren().remove(saveMenuButton);
        }

        // removeButton is the one control kept in rightButtonPane; every other check here works on
        // leftButtonPane.
        if (buttonList.contains(BUTTON.REMOVE)) {
            log.debug("adding button removeButton");
        } else {
            rightButtonPane.getChildren().remove(removeButton);
        }

        if (buttonList.contains(BUTTON.MANAGE_ACCESS)) {
            log.debug("adding button manageAccessButton");
        } else {
            leftButtonPane.getChildren().remove(manageAccessButton);
        }

        // RENEWAL_CONTRACT maps to the classic renewal menu button, VMS_RENEWAL_CONTRACT to the
        // plain VMS button and VMS_RENEWAL_CONTRACT_ISAI to the VMS menu button.
        if (buttonList.contains(BUTTON.RENEWAL_CONTRACT)) {
            log.debug("adding menu button renewContractButton");
        } else {
            leftButtonPane.getChildren().remove(renewalContractMenuButton);
        }

        if (buttonList.contains(BUTTON.VMS_RENEWAL_CONTRACT)) {
            log.debug("adding button vmsRenewContractButton");
        } else {
            leftButtonPane.getChildren().remove(vmsRenewalContractButton);
        }

        if (buttonList.contains(BUTTON.VMS_RENEWAL_CONTRACT_ISAI)) {
            log.debug("adding button vmsRenewalContractMenuButton");
        } else {
            leftButtonPane.getChildren().remove(vmsRenewalContractMenuButton);
        }
    }

    /**
     * Define which buttons should be removed
     *
     * @param buttons
     *            {@link BUTTON}
     */
    public final void removeButtons(BUTTON... buttons) {        
        // Mirror image of initializeButtons: only the listed controls are removed and unlisted
        // ones are left alone. An empty call changes nothing, and a constant whose control is
        // already gone is ignored.
        List<BUTTON> buttonList = new ArrayList<>(Arrays.asList(buttons));

        if (buttonList.contains(BUTTON.PROCEED_TO_WORKSPACE)) {
            leftButtonPane.getChildren().remove(proceedToWorkspaceButton);
        }

        if (buttonList.contains(BUTTON.CLOSE)) {
            leftButtonPane.getChildren().remove(closeButton);
        }

        if (buttonList.contains(BUTTON.CANCEL)) {
            leftButtonPane.getChildren().remove(cancelButton);
        }

        if (buttonList.contains(BUTTON.SAVE)) {
            leftButtonPane.getChildren().remove(saveButton);
        }

        if (buttonList.contains(BUTTON.SAVE_AS_TECHNICIAN)) {
            saveMenuButton.getItems().remove(saveAsTechnicianTemplateMenuItem);
        }

        if (buttonList.contains(BUTTON.SAVE_AS)) {
            leftButtonPane.getChildren().remove(saveMenuButton);
        }

        if (buttonList.contains(BUTTON.REMOVE)) {
            rightButtonPane.getChildren().remove(removeButton);
        }

        if (buttonList.contains(BUTTON.MANAGE_ACCESS)) {
            leftButtonPane.getChildren().remove(manageAccessButton);
        }

        if (buttonList.contains(BUTTON.RENEWAL_CONTRACT)) {
            leftButtonPane.getChildren().remove(renewalContractMenuButton);
        }

        if (buttonList.contains(BUTTON.VMS_RENEWAL_CONTRACT)) {
            leftButtonPane.getChildren().remove(vmsRenewalContractButton);
        }

        if (buttonList.contains(BUTTON.VMS_RENEWAL_CONTRACT_ISAI)) {
            leftButtonPane.getChildren().remove(vmsRenewalContractMenuButton);
        }
    }
    /**
     * Holds every control except removeButton; the enable, disable and reset loops walk its
     * current children, so a control removed from it is no longer touched by them.
     */
    @FXML
    private HBox leftButtonPane;

    /**
     * Holds removeButton, kept apart from the left-hand controls.
     */
    @FXML
    private HBox rightButtonPane;

    @FXML
    private Button cancelButton;

    /**
     * ObjectPropertyBase calls invalidated() when set stores a different handler; the get() inside
     * it revalidates the property, so the next change triggers it again. The handler is copied
     * onto cancelButton, so setting null clears the button's onAction.
     */
    protected ObjectProperty<EventHandler<ActionEvent>> onCancelAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            cancelButton.setOnAction(get());
        }

        // getBean here returns the anonymous property object itself, and getName the label
        // reported for it.
        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onCancelAction";
        }
    };

    @FXML
    private Button closeButton;

    /**
     * Same pattern as onCancelAction, targeting closeButton.
     */
    protected ObjectProperty<EventHandler<ActionEvent>> onCloseAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            closeButton.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onCloseAction";
        }
    };

    @FXML
    private Button proceedToWorkspaceButton;

    /**
     * Same pattern, targeting proceedToWorkspaceButton.
     */
    protected ObjectProperty<EventHandler<ActionEvent>> onProceedAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            proceedToWorkspaceButton.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onProceedAction";
        }
    };

    @FXML
    private Button saveButton;

    @FXML
    private MenuButton saveMenuButton;

    /**
     * One handler drives both save controls: each change installs it on saveButton and on
     * saveMenuButton, so whichever of them the screen shows runs the same code.
     */
    protected ObjectProperty<EventHandler<ActionEvent>> onSaveAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            saveButton.setOnAction(get());
            saveMenuButton.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onSaveAction";
        }
    };

    @FXML
    private MenuItem saveAsTemplateMenuItem;

    /**
     * Handler for the template item inside saveMenuButton, set independently of onSaveAction.
     */
    protected ObjectProperty<EventHandler<ActionEvent>> onSaveAsTemplateAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            saveAsTemplateMenuItem.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onSaveAsTemplateAction";
        }
    };

    @FXML
    private MenuItem saveAsTechnicianTemplateMenuItem;

    /**
     * The menu item keeps its handler while removed from the menu, so re-adding it through
     * initSaveAsTechnicianTemplateButton brings back the same behaviour.
     */
    protected ObjectProperty<EventHandler<ActionEvent>> onSaveAsTechnicianTemplateAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            saveAsTechnicianTemplateMenuItem.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onSaveAsTechnicianTemplateAction";
        }
    };

    @FXML
    private Button removeButton;

    /**
     * Same pattern, targeting removeButton in the right pane.
     */
    protected ObjectProperty<EventHandler<ActionEvent>> onRemoveAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            removeButton.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onRemoveAction";
        }
    };

    @FXML
    private Button manageAccessButton;

    /**
     * Same pattern, targeting manageAccessButton.
     */
    protected ObjectProperty<EventHandler<ActionEvent>> onManageAccessAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            manageAccessButton.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onManageAccessAction";
        }
    };

    /**
     * Visibility is the only thing changed after initialize; showProgress, hideProgress,
     * toggleIndicator and the enable/disable methods all flip it.
     */
    @FXML
    private ProgressIndicator progressIndicator;

    /**
     * Visible and managed are switched together, so when hidden the label takes no layout space.
     */
    @FXML
    private Label validationMessage;

    @FXML
    private MenuButton renewalContractMenuButton;

    @FXML
    private MenuItem renewalContractSixMonths;

    /**
     * Each renewal item inside renewalContractMenuButton gets its own handler property, so a
     * screen can react differently to six months and to one, two, three or four years.
     */
    @SuppressWarnings("unused")
    protected ObjectProperty<EventHandler<ActionEvent>> onRenewalContractSixMonthsAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            renewalContractSixMonths.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onRenewContractSixMonthsAction";
        }
    };

    @FXML
    private MenuItem renewalContractOneYear;

    @SuppressWarnings("unused")
    protected ObjectProperty<EventHandler<ActionEvent>> onRenewalContractOneYearAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            renewalContractOneYear.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onRenewalContractOneYearAction";
        }
    };

    @FXML
    private MenuItem renewalContractTwoYears;

    @SuppressWarnings("unused")
    protected ObjectProperty<EventHandler<ActionEvent>> onRenewalContractTwoYearsAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            renewalContractTwoYears.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onRenewalContractTwoYearsAction";
        }
    };

    @FXML
    private MenuItem renewalContractThreeYears;

    @SuppressWarnings("unused")
    protected ObjectProperty<EventHandler<ActionEvent>> onRenewalContractThreeYearsAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            renewalContractThreeYears.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onRenewalContractThreeYearsAction";
        }
    };

    @FXML
    private MenuItem renewalContractFourYears;

    @SuppressWarnings("unused")
    protected ObjectProperty<EventHandler<ActionEvent>> onRenewalContractFourYearsAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            renewalContractFourYears.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onRenewalContractFourYearsAction";
        }
    };
    
    @FXML
    private MenuButton vmsRenewalContractMenuButton;

    @FXML
    private MenuItem upgradeIsaiPlus;

    /**
     * Handler for the upgradeIsaiPlus menu item, set independently of onVmsRenewalContractAction.
     */
    @SuppressWarnings("unused")
    protected ObjectProperty<EventHandler<ActionEvent>> onUpgradeIsaiPlusAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            upgradeIsaiPlus.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onUpgradeIsaiPlusAction";
        }
    };

    @FXML
    private Button vmsRenewalContractButton;

    /**
     * Like onSaveAction, one handler goes to both VMS controls; initVmsRenewalContractMenuButton
     * leaves only one of them in the pane, and the handler works whichever is shown.
     */
    protected ObjectProperty<EventHandler<ActionEvent>> onVmsRenewalContractAction = new ObjectPropertyBase<EventHandler<ActionEvent>>() {
        @Override
        protected void invalidated() {
            vmsRenewalContractButton.setOnAction(get());
            vmsRenewalContractMenuButton.setOnAction(get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "onVmsRenewalContractAction";
        }
    };

    @FXML
    private Label savedMessage;

    @FXML
    private Label savingMessage;

    /**
     * Timer that hides the saved label; replaced on each showSavedMessage, stopped whenever the
     * label is hidden, and null until the first saved message.
     */
    private PauseTransition savedTimer;

    /**
     * Last renewal disabled state, seeded in initialize from the FXML and updated by
     * setDisabledRenewalContractButton; enableButtons reapplies it after enabling everything.
     */
    private boolean renewalContractButtonDisabled;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs as the Initializable callback once the FXML fields are injected and puts the pane
        // in its idle look: no progress and no messages.
        log.debug("initialize AsqButtonPane");
        progressIndicator.setVisible(false);
        // -1.0 is JavaFX's indeterminate progress, so the indicator spins instead of showing a
        // fraction whenever it is made visible.
        progressIndicator.setProgress(-1.0);
        // Read before anything can change it, so the stored flag starts equal to the disabled
        // state the FXML gives the VMS button.
        renewalContractButtonDisabled = vmsRenewalContractButton.isDisabled();
        validationMessage.setVisible(false);
        validationMessage.setManaged(false);
        setVisibleSavedMessage(false);
        setVisibleSavingMessage(false);
        // Insets are top, right, bottom, left, so each renewal control gets an 80 pixel gap on its
        // left, setting it apart from the preceding buttons.
        HBox.setMargin(renewalContractMenuButton, new Insets(0, 0, 0, 80));
        HBox.setMargin(vmsRenewalContractButton, new Insets(0, 0, 0, 80));
        HBox.setMargin(vmsRenewalContractMenuButton, new Insets(0, 0, 0, 80));        
    }

    @FXML
    protected final void handleOnShowRenewalContractMenuAction(ActionEvent event) {
        // Opens the renewal menu from an FXML-bound action; a click while it is already open
        // leaves it as it is.
        if (!renewalContractMenuButton.isShowing()) {
            renewalContractMenuButton.show();
        }
    }

    /**
     * Display the validation message
     *
     * @param message
     *            error message
     */
    public void showValidationMessage(String message) {
        // Validation, saving and saved messages are exclusive: the other two are hidden first, and
        // hiding the saved one also stops its timer so it cannot fire later.
        hideSavedMessage();
        hideSavingMessage();
        validationMessage.setText(message);
        validationMessage.setVisible(true);
        validationMessage.setManaged(true);
    }

    /**
     * Hide the validation message
     */
    public void hideValidationMessage() {
        validationMessage.setVisible(false);
        validationMessage.setManaged(false);
    }

    /**
     * Show the progress indicator for blocking UI
     */
    public void showProgress() {
        // Only visibility changes; the indeterminate progress value was set once in initialize.
        progressIndicator.setVisible(true);
    }

    /**
     * Hide the progress indicator
     */
    public void hideProgress() {
        progressIndicator.setVisible(false);
    }

    /**
     * Toggle progress indicator
     */
    public void toggleIndicator() {

        // Flips visibility now and starts a new background thread that flips it back about 100 ms
        // later, so a hidden indicator flashes briefly and a visible one blinks off. If the sleep
        // is interrupted the warning is logged and the flip back happens at once.
        progressIndicator.setVisible(!progressIndicator.isVisible());
        // toggle the indicator back after a short delay
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {

                try {
                    // The sleep runs directly in call(); only the second flip runs inside the
                    // callback given to PlatformHelper.run.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    log.warn(e.getMessage());
                }
                // The flip back inverts the current visibility rather than restoring a saved
                // value, so overlapping calls or a showProgress in between decide the end state.
                PlatformHelper.run(() -> {
                    progressIndicator.setVisible(!progressIndicator.isVisible());

                });

                return null;
            }
        };
        // Each call runs its Task on its own new thread; nothing joins or cancels it, and the
        // thread ends once call() returns.
        Thread t = new Thread(task);
        t.start();
    }

    /**
     * Cancel action property
     *
     * @return ObjectProperty<EventHandler<ActionEvent>> onCancelAction
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onCancelActionProperty() {
        // Property accessors follow the JavaFX pattern: get and set go through the property, so
        // setOnCancelAction triggers invalidated() and installs the handler on cancelButton.
        return onCancelAction;
    }

    /**
     * Cancel action getter
     *
     * @return EventHandler<ActionEvent>
     */
    public final EventHandler<ActionEvent> getOnCancelAction() {
        return onCancelActionProperty().get();
    }

    /**
     * Cancel action setter
     *
     * @param value
     *            EventHandler<ActionEvent>
     */
    public final void setOnCancelAction(EventHandler<ActionEvent> value) {
        onCancelActionProperty().set(value);
    }

    /**
     * Save action property
     *
     * @return ObjectProperty<EventHandler<ActionEvent>> onSaveAction
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onSaveActionProperty() {
        return onSaveAction;
    }

    /**
     * Save action getter
     *
     * @return EventHandler<ActionEvent>
     */
    public final EventHandler<ActionEvent> getOnSaveAction() {
        return onSaveActionProperty().get();
    }

    /**
     * Save action setter
     *
     * @param value
     *            EventHandler<ActionEvent>
     */
    public final void setOnSaveAction(EventHandler<ActionEvent> value) {
        onSaveActionProperty().set(value);
    }

    /**
     * Close action property
     *
     * @return ObjectProperty<EventHandler<ActionEvent>> onCloseAction
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onCloseActionProperty() {
        return onCloseAction;
    }

    /**
     * Close action getter
     *
     * @return EventHandler<ActionEvent>
     */
    public final EventHandler<ActionEvent> getOnCloseAction() {
        return onCloseActionProperty().get();
    }

    /**
     * Close action setter
     *
     * @param value
     *            EventHandler<ActionEvent>
     */
    public final void setOnCloseAction(EventHandler<ActionEvent> value) {
        onCloseActionProperty().set(value);
    }

    /**
     * Proceed action property
     *
     * @return ObjectProperty<EventHandler<ActionEvent>> onProceedAction
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onProceedActionProperty() {
        return onProceedAction;
    }

    /**
     * Proceed action getter
     *
     * @return EventHandler<ActionEvent>
     */
    public final EventHandler<ActionEvent> getOnProceedAction() {
        return onProceedActionProperty().get();
    }

    /**
     * Proceed action setter
     *
     * @param value
     *            EventHandler<ActionEvent>
     */
    public final void setOnProceedAction(EventHandler<ActionEvent> value) {
        onProceedActionProperty().set(value);
    }

    /**
     * Remove action property
     *
     * @return ObjectProperty<EventHandler<ActionEvent>> onRemoveAction
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onRemoveActionProperty() {
        return onRemoveAction;
    }

    /**
     * Remove action getter
     *
     * @return EventHandler<ActionEvent>
     */
    public final EventHandler<ActionEvent> getOnRemoveAction() {
        return onRemoveActionProperty().get();
    }

    /**
     * Remove action setter
     *
     * @param value
     *            EventHandler<ActionEvent>
     */
    public final void setOnRemoveAction(EventHandler<ActionEvent> value) {
        onRemoveActionProperty().set(value);
    }

    /**
     * Save as template action property
     *
     * @return ObjectProperty<EventHandler<ActionEvent>> onSaveAsTemplateAction
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onSaveAsTemplateActionProperty() {
        return onSaveAsTemplateAction;
    }

    /**
     * Save as template action getter
     *
     * @return EventHandler<ActionEvent>
     */
    public final EventHandler<ActionEvent> getOnSaveAsTemplateAction() {
        return onSaveAsTemplateActionProperty().get();
    }

    /**
     * Save as template action setter
     *
     * @param value
     *            EventHandler<ActionEvent>
     */
    public final void setOnSaveAsTemplateAction(EventHandler<ActionEvent> value) {
        onSaveAsTemplateActionProperty().set(value);
    }

    /**
     * Save as technician template action property
     *
     * @return ObjectProperty<EventHandler<ActionEvent>> onSaveAsTechnicianTemplateAction
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onSaveAsTechnicianTemplateActionProperty() {
        return onSaveAsTechnicianTemplateAction;
    }

    /**
     * Save as technician template action getter
     *
     * @return EventHandler<ActionEvent>
     */
    public final EventHandler<ActionEvent> getOnSaveAsTechnicianTemplateAction() {
        return onSaveAsTechnicianTemplateActionProperty().get();
    }

    /**
     * Save as technician template action setter
     *
     * @param value
     *            EventHandler<ActionEvent>
     */
    public final void setOnSaveAsTechnicianTemplateAction(EventHandler<ActionEvent> value) {
        onSaveAsTechnicianTemplateActionProperty().set(value);
    }

    /** Manage access action property */
    public final ObjectProperty<EventHandler<ActionEvent>> onManageAccessActionProperty() {
        // Manage access accessors work like the cancel ones and target manageAccessButton.
        return onManageAccessAction;
    }

    public final EventHandler<ActionEvent> getOnManageAccessAction() {
        return onManageAccessActionProperty().get();
    }

    public final void setOnManageAccessAction(EventHandler<ActionEvent> value) {
        onManageAccessActionProperty().set(value);
    }

    /**
     * The renewal accessors use the fields directly; set still goes through the property, so
     * invalidated() installs the handler on the matching menu item.
     */
    public EventHandler<ActionEvent> getOnRenewalContractSixMonthsAction() {
        return onRenewalContractSixMonthsAction.get();
    }

    public void setOnRenewalContractSixMonthsAction(EventHandler<ActionEvent> onRenewalContractSixMonthsAction) {
        this.onRenewalContractSixMonthsAction.set(onRenewalContractSixMonthsAction);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onRenewalContractSixMonthsActionProperty() {
        return onRenewalContractSixMonthsAction;
    }

    public EventHandler<ActionEvent> getOnRenewalContractOneYearAction() {
        return onRenewalContractOneYearAction.get();
    }

    public void setOnRenewalContractOneYearAction(EventHandler<ActionEvent> onRenewalContractOneYearAction) {
        this.onRenewalContractOneYearAction.set(onRenewalContractOneYearAction);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onRenewalContractOneYearActionProperty() {
        return onRenewalContractOneYearAction;
    }

    public EventHandler<ActionEvent> getOnRenewalContractTwoYearsAction() {
        return onRenewalContractTwoYearsAction.get();
    }

    public void setOnRenewalContractTwoYearsAction(EventHandler<ActionEvent> onRenewalContractTwoYearsAction) {
        this.onRenewalContractTwoYearsAction.set(onRenewalContractTwoYearsAction);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onRenewalContractTwoYearsActionProperty() {
        return onRenewalContractTwoYearsAction;
    }

    public EventHandler<ActionEvent> getOnRenewalContractThreeYearsAction() {
        return onRenewalContractThreeYearsAction.get();
    }

    public void setOnRenewalContractThreeYearsAction(EventHandler<ActionEvent> onRenewalContractThreeYearsAction) {
        this.onRenewalContractThreeYearsAction.set(onRenewalContractThreeYearsAction);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onRenewalContractThreeYearsActionProperty() {
        return onRenewalContractThreeYearsAction;
    }

    public EventHandler<ActionEvent> getOnRenewalContractFourYearsAction() {
        return onRenewalContractFourYearsAction.get();
    }

    public void setOnRenewalContractFourYearsAction(EventHandler<ActionEvent> onRenewalContractFourYearsAction) {
        this.onRenewalContractFourYearsAction.set(onRenewalContractFourYearsAction);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onRenewalContractFourYearsActionProperty() {
        return onRenewalContractFourYearsAction;
    }

    public EventHandler<ActionEvent> getOnVmsRenewalContractAction() {
        return onVmsRenewalContractAction.get();
    }

    public void setOnVmsRenewalContractAction(EventHandler<ActionEvent> onVmsRenewalContractAction) {
        this.onVmsRenewalContractAction.set(onVmsRenewalContractAction);
    }

    /**
     * Returns the property behind get/setOnVmsRenewalContractAction; listeners or bindings on it
     * see the handler shared by both VMS controls.
     */
    public ObjectProperty<EventHandler<ActionEvent>> onVmsRenewalContractProperty() {
        return onVmsRenewalContractAction;
    }

    public EventHandler<ActionEvent> getOnUpgradeIsaiPlusAction() {
        return onUpgradeIsaiPlusAction.get();
    }

    public void setOnUpgradeIsaiPlusAction(EventHandler<ActionEvent> onUpgradeIsaiPlusAction) {
        this.onUpgradeIsaiPlusAction.set(onUpgradeIsaiPlusAction);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onUpgradeIsaiPlusActionProperty() {
        return onUpgradeIsaiPlusAction;
    }

    /**
     * Set button as defaultButton on the screen
     *
     * @param button
     *            {@link BUTTON}
     */
    public void setDefaultButton(AsqButtonPane.BUTTON button) {
        // Only PROCEED_TO_WORKSPACE, CLOSE, CANCEL, SAVE and MANAGE_ACCESS map to a plain Button
        // here; the other constants fall to default and change nothing, and a null argument throws
        // NullPointerException from the switch. A default button fires on Enter. Earlier default
        // flags are not cleared, so call resetButtons first to move the default elsewhere.
        switch (button) {
            case PROCEED_TO_WORKSPACE: {
                proceedToWorkspaceButton.setDefaultButton(true);
                break;
            }
            case CLOSE: {
                closeButton.setDefaultButton(true);
                break;
            }
            case CANCEL: {
                cancelButton.setDefaultButton(true);
                break;
            }
            case SAVE: {
                saveButton.setDefaultButton(true);
                break;
            }
            case MANAGE_ACCESS: {
                manageAccessButton.setDefaultButton(true);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Set button as cancel button on the screen
     *
     * @param button
     *            {@link BUTTON}
     */
    public void setCancelButton(AsqButtonPane.BUTTON button) {
        // Same mapping as setDefaultButton; a cancel button fires on Escape. Example:
        // setDefaultButton(SAVE) with setCancelButton(CLOSE) lets Enter save and Escape close.
        switch (button) {
            case PROCEED_TO_WORKSPACE: {
                proceedToWorkspaceButton.setCancelButton(true);
                break;
            }
            case CLOSE: {
                closeButton.setCancelButton(true);
                break;
            }
            case CANCEL: {
                cancelButton.setCancelButton(true);
                break;
            }
            case SAVE: {
                saveButton.setCancelButton(true);
                break;
            }
            case MANAGE_ACCESS: {
                manageAccessButton.setCancelButton(true);
                break;
            }
            default: {
                break;
            }
        }
    }

    /** Reset all default and cancel button to false */
    public void resetButtons() {
        // Clears both flags only on plain Buttons currently in the panes; a button removed earlier
        // keeps whatever flags it had, and MenuButtons are skipped.
        for (Node node : leftButtonPane.getChildren()) {
            if (node instanceof Button) {
                ((Button) node).setDefaultButton(false);
                ((Button) node).setCancelButton(false);
            }
        }
        for (Node node : rightButtonPane.getChildren()) {
            if (node instanceof Button) {
                ((Button) node).setDefaultButton(false);
                ((Button) node).setCancelButton(false);
            }
        }
    }

    /**
     * Disable all visible buttons
     */
    public void disableButtons() {
        // Hides the saving and saved messages (stopping the saved timer) and shows the spinning
        // indicator before locking the controls; the validation message is left as it is.
        hideSavedMessage();
        hideSavingMessage();
        showProgress();
        for (Node node : leftButtonPane.getChildren()) {
            // Labels and the progress indicator fail the instanceof test and stay enabled; focus
            // is requested on each left-pane control in turn as it is disabled.
            if (node instanceof Button || node instanceof MenuButton) {
                node.setDisable(true);
                node.requestFocus();
            }
        }

        for (Node node : rightButtonPane.getChildren()) {
            if (node instanceof Button || node instanceof MenuButton) {
                node.setDisable(true);
            }
        }
    }    
    /**
     * Enable all visible buttons
     */
    public void enableButtons() {
        hideProgress();
        
        // This is the renewal state last set through setDisabledRenewalContractButton (or from
        // the FXML). Afterwards all three renewal controls take this state, so this call does not
        // necessarily enable them.
        boolean vmsRenewalButtonDisabled = renewalContractButtonDisabled;
        // Every Button and MenuButton in both panes is enabled here, including renewal controls
        // the caller had disabled; the last step puts their stored state back.
        for (Node node : leftButtonPane.getChildren()) {
            if (node instanceof Button || node instanceof MenuButton) {
                node.setDisable(false);
            }
        }
        for (Node node : rightButtonPane.getChildren()) {
            if (node instanceof Button || node instanceof MenuButton) {
                node.setDisable(false);
            }
        }
        setDisabledRenewalContractButton(vmsRenewalButtonDisabled);
    }

    /** @return current validation message label */
    public Label getValidationMessageLabel() {
        return validationMessage;
    }

    /** Show or hide the save as technician template menu item */
    public void initSaveAsTechnicianTemplateButton(boolean showButton) {
        // The contains check keeps the item from being added twice; a re-added item goes to the
        // end of the menu, after any items the FXML placed after it.
        if (showButton) {
            if (!saveMenuButton.getItems().contains(saveAsTechnicianTemplateMenuItem)) {
                saveMenuButton.getItems().add(saveAsTechnicianTemplateMenuItem);
            }
        } else {
            saveMenuButton.getItems().remove(saveAsTechnicianTemplateMenuItem);
        }
    }

    /** Show or hide the renewal contract button */
    public void initRenewalContractButton(boolean vmsRenewalContractBtn, boolean vmsRenewalContractMenuBtn) {
        // With the first flag true, the second picks the VMS control: true,true leaves the VMS
        // menu button and true,false the plain VMS button. With the first flag false, the second
        // is ignored, the classic renewal menu is shown and both VMS controls are removed.
        if (vmsRenewalContractBtn) {
            leftButtonPane.getChildren().remove(renewalContractMenuButton);
            initVmsRenewalContractMenuButton(vmsRenewalContractMenuBtn);
        } else {
            if (!leftButtonPane.getChildren().contains(renewalContractMenuButton)) {
                // Appended at the end of the left pane, which may differ from the position the
                // FXML gave it.
                leftButtonPane.getChildren().add(renewalContractMenuButton);
            }
            removeVmsRenewalContractMenuButton();
        }
    }
    
    /**
     * Afterwards exactly one of the two VMS controls is in the left pane, the added one at the
     * end. renewalContractMenuButton is not touched, so a direct call can leave the classic menu
     * beside a VMS control.
     */
    public void initVmsRenewalContractMenuButton(boolean vmsRenewalContractMenuBtn) {
        if (vmsRenewalContractMenuBtn) {
            leftButtonPane.getChildren().remove(vmsRenewalContractButton);
            if (!leftButtonPane.getChildren().contains(vmsRenewalContractMenuButton)) {
                leftButtonPane.getChildren().add(vmsRenewalContractMenuButton);
            }
        } else {
            if (!leftButtonPane.getChildren().contains(vmsRenewalContractButton)) {
                leftButtonPane.getChildren().add(vmsRenewalContractButton);
            }
            leftButtonPane.getChildren().remove(vmsRenewalContractMenuButton);
        }
    }
    
    /**
     * Removes both VMS controls; their handlers stay set on the nodes for a later re-add.
     */
    public void removeVmsRenewalContractMenuButton() {
        leftButtonPane.getChildren().remove(vmsRenewalContractMenuButton);
        leftButtonPane.getChildren().remove(vmsRenewalContractButton);
    }
    
    /** disable or enable contract renewal button */
    public void setDisabledRenewalContractButton(boolean disabledRenewalContractButton) {
        // The flag is stored first so enableButtons, which enables everything, can restore it. The
        // state goes onto all three renewal controls even when they are not in the pane, so a
        // later re-add shows the right state.
        renewalContractButtonDisabled = disabledRenewalContractButton;
        renewalContractMenuButton.setDisable(disabledRenewalContractButton);
        vmsRenewalContractButton.setDisable(disabledRenewalContractButton);
        vmsRenewalContractMenuButton.setDisable(disabledRenewalContractButton);        
    }

    /** Show saving message */
    public void showSavingMessage() {
        // The saving label stays until a validation message, a saved message or disableButtons
        // hides it; no timer is involved.
        hideValidationMessage();
        hideSavedMessage();
        setVisibleSavingMessage(true);
    }

    /**
     * show the saved template message for 15 seconds
     */
    public void showSavedMessage() {
        // Any running timer is stopped and a new 15 second one started, so the label stays the
        // full time after the latest call. Example: calls at 0 s and 10 s hide it at 25 s, since
        // the first timer is stopped before it can hide it at 15 s.
        hideValidationMessage();
        hideSavingMessage();
        if (savedTimer != null) {
            savedTimer.stop();
        }

        setVisibleSavedMessage(true);
        savedTimer = new PauseTransition(Duration.seconds(15));
        savedTimer.setOnFinished(event -> {
            setVisibleSavedMessage(false);
        });
        savedTimer.play();
    }

    private void hideSavedMessage() {
        // Stopping the timer first keeps a pending finish from running after the label has been
        // hidden.
        if (savedTimer != null) {
            savedTimer.stop();
        }
        setVisibleSavedMessage(false);
    }

    private void setVisibleSavedMessage(boolean value) {
        // Does nothing while the field is null, that is when no such label was injected; visible
        // and managed move together so the hidden label takes no space.
        if (savedMessage != null) {
            savedMessage.setVisible(value);
            savedMessage.setManaged(value);
        }
    }

    private void hideSavingMessage() {
        setVisibleSavingMessage(false);
    }

    private void setVisibleSavingMessage(boolean value) {
        // Same null guard and visible/managed pairing as setVisibleSavedMessage.
        if (savingMessage != null) {
            savingMessage.setVisible(value);
            savingMessage.setManaged(value);
        }
    }
}

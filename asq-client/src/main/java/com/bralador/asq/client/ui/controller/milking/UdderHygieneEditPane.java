/*
 * Runs the JavaFX editor for one group's udder hygiene data. A teat dip tab and a towels tab take
 * turns inside one content stack pane. setGroup stores the group, fills the header with the update
 * time and total sum, builds the teat dip tab, and shows a warning icon if any selected pre- or
 * post-dipping detergent is flagged incompatible. Switching tabs or minimizing first checks
 * whether the active tab is persisted and otherwise asks whether to save, discard or cancel.
 * Height changes are passed to the parent control, and closing and cancelling are announced by
 * firing events on this pane.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.milking.UdderHygieneDetergentService;
import com.bralador.asq.client.ui.AsqForm;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.controller.GroupEditControl;
import com.bralador.asq.client.ui.controller.GroupEditTabControl;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UdderHygieneEditPane extends AbstractComponent implements GroupEditControl {

    /**
     * Owning groups control; it is handed to every tab this pane creates, told to readjust after
     * height changes, and used by cancel to close the active editor.
     */
    protected final GroupsControl parentControl;
    @FXML
    protected StackPane contentsPane;
    @FXML
    protected StackPane groupEditPane;
    @FXML
    protected Text txtTotal;
    @FXML
    protected ImageView imgGroupWarn;
    @FXML
    protected UdderHygieneTeatdipsTab udderHygieneTeatdipTab;
    @FXML
    protected StackPane btnTeatdips;
    @FXML
    protected Text txtTeatdips;
    @FXML
    protected Text txtTowels;
    /**
     * The tab currently shown, queried for isPersisted and saveAndRun; it stays null until
     * initializeTabs runs, so runAction and handleMinimizeClick need setGroup to have been called
     * first.
     */
    protected GroupEditTabControl activeTabControl;
    /**
     * Set only through setGroup; fillDetails, refresh and the warning check dereference it without
     * a null check.
     */
    protected GroupModel group;
    /**
     * Each time this property changes, invalidated registers the new value (possibly null) as the
     * handler for ON_CLOSE_ACTION, which is the event close() fires on this pane.
     */
    protected ObjectProperty<EventHandler<Event>> onCloseAction =
            new ObjectPropertyBase<EventHandler<Event>>() {
                @Override
                protected void invalidated() {
                    setEventHandler(GroupEditControl.ON_CLOSE_ACTION, get());
                }

                @Override
                public Object getBean() {
                    return UdderHygieneEditPane.this;
                }

                @Override
                public String getName() {
                    return "onCloseAction";
                }
            };
    private UdderHygieneDetergentService udderHygieneDetergentService;
    @FXML
    private Text txtUpdated;
    @FXML
    private UdderHygieneTowelsTab udderHygieneTowelTab;
    @FXML
    private StackPane btnTowels;

    // ------------------ Constructors

    /**
     * Instantiates a new udder hygiene edit pane.
     *
     * @param parentControl the parent control
     */
    public UdderHygieneEditPane(final GroupsControl parentControl) {
        // Loads the default layout; the FXML must supply the nodes this class dereferences, such
        // as contentsPane, groupEditPane, txtTotal and imgGroupWarn.
        super("fxml/milking/udderHygieneEditPane.fxml");
        this.parentControl = parentControl;
        loadFxml();
    }

    public UdderHygieneEditPane(GroupsControl parentControl, String sceneFile) {
        super(sceneFile);
        this.parentControl = parentControl;
        loadFxml();
    }

    /**
     * Replaces whatever udderHygieneTeatdipTab held with a new tab bound to the current group and
     * read-only flag, and makes it the active tab; the towels tab is not built here.
     */
    protected void initializeTabs(final GroupsControl parentControl) {
        udderHygieneTeatdipTab = new UdderHygieneTeatdipsTab(parentControl);
        udderHygieneTeatdipTab.setGroup(group);
        udderHygieneTeatdipTab.setReadOnly(readOnly.getValue());

        contentsPane.getChildren().add(udderHygieneTeatdipTab.getNode());
        activeTabControl = udderHygieneTeatdipTab;
    }

    @FXML
    protected final void handleTeatdipsMouseClicked(MouseEvent event) {
        // Both the save and the discard branches navigate, so the tab changes unless the dialog is
        // cancelled, in which case only a debug line is logged.
        runAction(
                this::navigateToTeatdipsTab,
                this::navigateToTeatdipsTab,
                () -> log.debug("handleTeatdipsMouseClicked, response Cancel. Do nothing.")
        );
    }

    /**
     * handles the tab navigation to the towels tab.
     *
     * @param event is the event
     */
    @FXML
    protected final void handleTowelsMouseClicked(MouseEvent event) {
        runAction(
                this::navigateToTowelsTab,
                this::navigateToTowelsTab,
                () -> log.debug("handleTowelsMouseClicked, response Cancel. Do nothing.")
        );
    }

    private void navigateToTeatdipsTab() {
        // update headers
        toggleButton(btnTeatdips, txtTeatdips, true);
        toggleButton(btnTowels, txtTowels, false);
        contentsPane.getChildren().clear();
        contentsPane.getChildren().add(udderHygieneTeatdipTab.getNode());
        activeTabControl = udderHygieneTeatdipTab;
        // Unlike the towels tab, the height is taken from the teat dip tab itself.
        setWorkspaceHeight(udderHygieneTeatdipTab.getWorkspaceHeight());
    }

    private void navigateToTowelsTab() {
        // update headers
        toggleButton(btnTeatdips, txtTeatdips, false);
        toggleButton(btnTowels, txtTowels, true);
        // the towels tab is created lazily on first visit
        if (udderHygieneTowelTab == null) {
            udderHygieneTowelTab = new UdderHygieneTowelsTab(parentControl);
            udderHygieneTowelTab.setGroup(group);
            udderHygieneTowelTab.setReadOnly(readOnly.getValue());
        }
        contentsPane.getChildren().clear();
        contentsPane.getChildren().add(udderHygieneTowelTab.getNode());
        activeTabControl = udderHygieneTowelTab;
        // Uses a fixed height here instead of asking the towels tab.
        setWorkspaceHeight(546.0);
    }

    /**
     * Replaces every style class on both nodes with exactly one selected or unselected class, so
     * any other classes set in FXML are dropped; if either node is null nothing changes.
     */
    private void toggleButton(StackPane btnPane, Text btnText, boolean buttonSelected) {
        if (btnPane != null && btnText != null) {
            btnPane.getStyleClass().clear();
            btnPane.getStyleClass().add(buttonSelected ? "group-edit-button-pane-selected" : "group-edit-button-pane");

            btnText.getStyleClass().clear();
            btnText.getStyleClass().add(buttonSelected ? "group-edit-button-text-selected" : "group-edit-button-text");
        }

    }

    /**
     * Guards a navigation behind the unsaved-data check. If the active tab is persisted, yesAction
     * runs at once. Otherwise a dialog asks: YES passes yesAction to saveAndRun so the tab runs it
     * after saving, NO runs noAction without saving, and any other result runs
     * noActionWithCanceled.
     */
    public void runAction(final Runnable yesAction, final Runnable noAction, final Runnable noActionWithCanceled) {

        if (!activeTabControl.isPersisted()) {

            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            Optional<ButtonType> result = applicationService.showYesNoConfirmDialog(
                    resourceBundle.getString("GroupEditPane.dialog.title.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.message.dataChanged"));

            // An empty result, such as a dialog closed without a button, fails both checks and
            // falls through to the cancel branch.
            if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
                activeTabControl.saveAndRun(yesAction);
            } else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.NO) {
                noAction.run();
            } else {
                noActionWithCanceled.run();
            }

        } else {
            yesAction.run();
        }

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Fetches the detergent service and clears the total and the warning icon; real values
        // appear only once setGroup fills the details.
        super.initialize(url, rb);

        udderHygieneDetergentService = ApplicationContext.getBean(UdderHygieneDetergentService.class);

        txtTotal.setText("");

        imgGroupWarn.setVisible(false);

    }

    /**
     * The cast assumes the group's quotation is a MilkingQuotation and throws ClassCastException
     * otherwise.
     */
    private void initVisibleForImgGroupWarn() {

        List<QuotationDetergent> preparedQuotationDetergents = new ArrayList<>();

        MilkingQuotation quotation = ((MilkingQuotation) group.getQuotation());

        List<QuotationDetergent> quotationDetergents = quotation.getDetergents();

        // Pre- and post-dipping detergents are filtered from the same quotation detergent list
        // with matching consumable, usage and application-method types, then merged before the
        // check.
        ObservableList<QuotationDetergent> preQuotationDetergents = udderHygieneDetergentService
                .getFilteredCellByDipping(quotation,
                        ConsumableTypeEnum.PRE_DIPPING,
                        DetergentUsageTypeEnum.PRE_DIPPING,
                        ApplicationMethodTypeEnum.APPMETHOD_PRE, quotationDetergents);

        ObservableList<QuotationDetergent> postQuotationDetergents = udderHygieneDetergentService
                .getFilteredCellByDipping(quotation,
                        ConsumableTypeEnum.POST_DIPPING,
                        DetergentUsageTypeEnum.POST_DIPPING,
                        ApplicationMethodTypeEnum.APPMETHOD_POST, quotationDetergents);

        preparedQuotationDetergents.addAll(preQuotationDetergents);
        preparedQuotationDetergents.addAll(postQuotationDetergents);

        imgGroupWarn.setVisible(isIncompatible(preparedQuotationDetergents));
    }

    private boolean isIncompatible(List<QuotationDetergent> quotationDetergents) {
        // anyMatch returns false for an empty list, so with no dipping detergents the icon stays
        // hidden; one incompatible detergent in either list is enough to show it.
        return quotationDetergents.stream()
                .anyMatch(quotationDetergent -> quotationDetergent.getDetergent().getIncompatible());
    }

    /**
     * Runs from setGroup: header text first, then the teat dip tab is rebuilt, then the warning
     * icon is re-evaluated against the new group.
     */
    protected void fillDetails() {
        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("udderHygieneEditPane.label.updated") +
                    " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }
        // getTotalSum(false) is called again for logging and formatting instead of being stored
        // once.
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText("");
        }

        initializeTabs(parentControl);

        initVisibleForImgGroupWarn();
    }

    /**
     * Handle minimize click.
     *
     * @param event the event
     */
    @FXML
    protected void handleMinimizeClick(MouseEvent event) {
        // Works like runAction, with different choices: YES saves and then closes, NO discards
        // through cancel(), and a dismissed dialog leaves the pane open.
        if (!activeTabControl.isPersisted()) {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            Optional<ButtonType> result = applicationService.showYesNoConfirmDialog(
                    resourceBundle.getString("GroupEditPane.dialog.title.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.message.dataChanged"));

            if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
                activeTabControl.saveAndRun(this::close);
            } else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.NO) {
                cancel();
            }
        } else {
            close();
        }
    }

    @Override
    public void refresh() {

        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("udderHygieneEditPane.label.updated") +
                    " " + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }

        if (group.getTotalSum(false) != null) {
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText("");
        }

        udderHygieneTeatdipTab.refresh();
        if (udderHygieneTowelTab != null) {
            udderHygieneTowelTab.refresh();
        }

        initVisibleForImgGroupWarn();

    }

    /**
     * Returns zero when the quotation has no value for fieldName, so callers can do arithmetic
     * without null checks; a missing field yields BigDecimal.ZERO.
     */
    protected BigDecimal getParameterValue(final QuotationModel quotation, final String fieldName) {
        BigDecimal result = quotation.getParameterValue(fieldName);
        return (result == null) ? BigDecimal.ZERO : result;
    }

    @Override
    public final GroupModel getGroup() {
        return group;
    }

    @Override
    public void setGroup(GroupModel group) {
        // Every call rebuilds the teat dip tab through fillDetails, so a new group never reuses
        // the previous tab.
        this.group = group;
        fillDetails();
    }

    @Override
    public final ObjectProperty<EventHandler<Event>> onCloseActionProperty() {
        return onCloseAction;
    }

    /**
     * Callers get null instead of a property, so among these three only the close handler can be
     * set through a property.
     */
    @Override
    public final ObjectProperty<EventHandler<Event>> onCancelActionProperty() {
        return null;
    }

    @Override
    public final ObjectProperty<EventHandler<Event>> onSavedActionProperty() {
        return null;
    }

    @Override
    public void close() {
        // Fired on this pane, so it reaches the handler registered through onCloseAction.
        Event.fireEvent(this, new Event(GroupEditControl.ON_CLOSE_ACTION));
    }

    @Override
    public double getWorkspaceHeight() {
        log.debug("groupEditPane.getPrefHeight()={}", groupEditPane.getPrefHeight());
        return groupEditPane.getPrefHeight();
    }

    @Override
    public void setWorkspaceHeight(Double newHeight) {
        log.debug("calling GroupEditControl.setWorkspaceHeight({})...", newHeight);
        // The parent is asked to readjust only after the new preferred height has been set.
        groupEditPane.setPrefHeight(newHeight);
        parentControl.adjustWorkspaceHeight();
    }

    @Override
    public void cancel() {
        // After the parent cancels, whichever edit control it reports as active is closed, which
        // may be this pane, and then ON_CANCEL_ACTION is fired on this pane.
        parentControl.cancel();
        parentControl.getActiveGroupEditControl().close();
        Event.fireEvent(this, new Event(AsqForm.ON_CANCEL_ACTION));
    }
}

/*
 * Base for a workspace tree node drawn as a caption plus a collapsible contents area, which holds
 * child workspace controls and an optional edit control shown inside a titled pane. The
 * constructor loads the FXML scene and then wires listeners through a WeakAdapter. initialize
 * links the edit control to this container, the button pane and the stage. setObject stores the
 * data but defers fillDetails until the DatabaseExecutor reports completed work. fillDetails and
 * setExpanded load children lazily through loadChildControls, which runs loadAndProcessChildren
 * once. Selection is mirrored into the current customer's workspace, and a caption click either
 * selects the node or, if it is already selected, toggles its expansion.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.Expandable;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.controller.cooling.CoolingSystemPane;
import com.bralador.asq.client.ui.controller.feeding.FeedingSystemPane;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.UserSessionInstanceWorkspaceHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.utils.ObjectUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

// @formatter:off
/**
 * abstract {@linkplain WorkspaceControl} that displays a titled pane and can contain {@linkplain WorkspaceControl} children's. a {@linkplain ContainerEditControl} may be contained
 * within.
 *
 * @param <T> data type
 */
// @formatter:on
@Slf4j
public abstract class AbstractContainerPane<T> extends Group implements ContainerControl<T> {

    /**
     * Renewal intervals in months. The five renewal menu handlers pass them to
     * handleOnRenewalContractAction together with a localized confirm message.
     */
    public static final int RENEWAL_CONTRACT_INTERVAL_SIX_MONTHS = 6;
    public static final int RENEWAL_CONTRACT_INTERVAL_ONE_YEAR = 12;
    public static final int RENEWAL_CONTRACT_INTERVAL_TWO_YEARS = 24;
    public static final int RENEWAL_CONTRACT_INTERVAL_THREE_YEARS = 36;
    public static final int RENEWAL_CONTRACT_INTERVAL_FOUR_YEARS = 48;

    /**
     * Child nodes in display order. addChildQuotations appends to the end.
     * addChildSystemControl(control) inserts at index quotationsSize, so a new quotation control
     * lands directly after the quotation controls counted so far.
     */
    protected final List<WorkspaceControl> childControls = new ArrayList<>();
    protected final WorkspaceController workspaceController;
    protected final Stage stage;

    /**
     * Resource key built from the runtime subclass name, so each subclass gets its own key; for
     * example, a MilkingSystemPane yields "MilkingSystemPane.error.inputInvalid".
     */
    protected final String defaultValidationMessage = getClass().getSimpleName() + ".error.inputInvalid";

    /**
     * addChildQuotations binds each child system pane's readOnlyProperty to this property, so
     * changing it here changes all those children at once.
     */
    protected final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly", false);

    /**
     * Expansion state of the contents area. It is separate from the titled pane's expanded state,
     * which shows the edit control. The constructor seeds it from childrenLoaded.
     */
    private final BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded", false);
    /**
     * A listener set up in the constructor forwards every change to onSetSelected. Setting it to
     * true through setSelected also registers this node as the workspace's selected control.
     */
    private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected", false);
    protected ResourceBundle resourceBundle;
    /**
     * True once loadAndProcessChildren has run, or from the start when the caller passes children
     * that are already loaded. loadChildControls checks it so children are not reloaded.
     */
    protected boolean childrenLoaded;

    /**
     * Number of quotation system children. addChildQuotations resets it to the list size, the two
     * add methods increment it, and removeChildControl decrements it for quotation types.
     */
    protected int quotationsSize;
    protected WorkspaceControl parentControl;
    protected T t;

    @FXML
    protected StackPane captionPane;
    @FXML
    protected StackPane contentsPane;
    @FXML
    protected TitledPane titledPane;
    @FXML
    protected AsqButtonPane<T> buttonPane;

    /**
     * Collects the listeners registered by this node so that disposeReferences can release them in
     * one call. instantiate receives the current adapter, both here and again in initialize.
     */
    protected WeakAdapter weak;

    protected Farm expandedFarm;
    protected Barn expandedBarn;
    protected QuotationSystemGroup expandedQuotationSystemGroup;

    /**
     * Created on the first setObject and then reused, so repeated calls register the same listener
     * instance. It unregisters itself the first time it sees true.
     */
    private ChangeListener<Boolean> dataLoadedListener;
    /**
     * Set by initContainerEditControl. The titled-pane listener and the caption click read it so
     * the edit control is initialized only on first need.
     */
    @Getter
    private boolean containerEditControlLoaded;

    /**
     * stage, workspaceController and childrenLoaded are assigned before loadFxml, and the
     * listeners are wired after it, because the listeners dereference the FXML-injected
     * captionPane, contentsPane and titledPane.
     */
    protected AbstractContainerPane(WorkspaceController workspaceController, Stage stage, WorkspaceControl parentControl, boolean childrenLoaded) {
        super();
        this.stage = stage;
        this.workspaceController = workspaceController;
        this.childrenLoaded = childrenLoaded;
        // A node built with its children already loaded starts out expanded.
        expanded.set(childrenLoaded);
        this.parentControl = parentControl;

        loadFxml();

        weak = WeakAdapter.instantiate(weak);
        addTitledPaneExpandedPropertyListener();

        weak.addChangeListener(selectedProperty(), (observable, oldValue, newValue) -> onSetSelected(newValue));

        // Swaps the caption style between its expanded and closed variants. Clearing first leaves
        // exactly one of the two classes, and also drops any other class on the caption.
        weak.addChangeListener(contentsPane.visibleProperty(), (observable, oldValue, newValue) -> {
            captionPane.getStyleClass().clear();
            if (newValue) {
                captionPane.getStyleClass().add("selected-caption-pane-expanded");
            } else {
                captionPane.getStyleClass().add("selected-caption-pane-closed");
            }
        });

    }

    /**
     * Any expand or collapse of the titled (edit) pane selects this node and passes the new state
     * to onEditPaneExpand. Only an expansion while the edit control is not yet loaded triggers
     * initContainerEditControl. Subclasses may override this method to replace the wiring.
     */
    protected void addTitledPaneExpandedPropertyListener() {
        weak.addChangeListener(titledPane.expandedProperty(), (observable, oldValue, newValue) -> {
            setSelected(true);
            onEditPaneExpand(newValue);
            if (newValue && !containerEditControlLoaded) {
                initContainerEditControl();
            }
        });

    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, getSceneFile());
    }

    /**
     * FXML initialization callback. It stores the bundle that the renewal handlers read their
     * messages from, and makes the contents visibility match the expanded flag.
     */
    public void initialize(URL url, ResourceBundle rb) {
        log.debug("initialize " + getClass().getSimpleName());

        resourceBundle = rb;
        weak = WeakAdapter.instantiate(weak);
        expanded.set(isExpanded());

        contentsPane.setVisible(this.isExpanded());
        // The preferred height is reset to 0 here and in setExpanded whenever visibility is set.
        contentsPane.setPrefHeight(0.0);

        layoutChildren();
        requestLayout();

        ContainerEditControl<T> containerEditControl = getContainerEditControl();

        // A subclass without an edit control returns null, and then no linking happens.
        if (getContainerEditControl() != null) {

            containerEditControl.setContainerControl(this);
            containerEditControl.setButtonPane(this.buttonPane);
            containerEditControl.setStage(stage);
        }
    }

    /**
     * Resource path of the FXML scene that the constructor loads through UiInitializer.
     */
    protected abstract String getSceneFile();

    /**
     * May return null. initialize tolerates that, but the Save, Cancel and Saved handlers call the
     * result directly, so nodes using those buttons need a non-null edit control.
     */
    protected abstract ContainerEditControl<T> getContainerEditControl();

    /**
     * Receives the titled pane's new expanded state, after selection is set and before lazy
     * edit-control initialization.
     */
    protected abstract void onEditPaneExpand(boolean expanded);

    /**
     * Receives the new value each time the selected property changes, including changes to false.
     */
    protected abstract void onSetSelected(boolean selected);

    @Override
    public final T getObject() {
        return t;
    }

    /**
     * The data object is stored immediately, while fillDetails runs later on the FX thread through
     * PlatformHelper, once database work is reported complete.
     */
    public final void setObject(T t) {
        this.t = t;

        if (dataLoadedListener == null) {
            dataLoadedListener = (observable, oldValue, newValue) -> {
                if (newValue) {
                    // Unregistering before scheduling means one completion signal triggers at most
                    // one fill per registration, even if the property flips to true again later.
                    DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);

                    PlatformHelper.run(() -> {
                        // Reads the field at run time, so if setObject was called again before the
                        // fill runs, the latest object is filled.
                        fillDetails(this.t);
                    });
                }
            };
        }

        DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
    }

    /**
     * Default behaviour only loads children when the node is already expanded. Subclasses extend
     * it to populate their own views.
     */
    protected void fillDetails(T t) {

        if (isExpanded()) {
            loadChildControls();
        }

    }

    /**
     * Only records the flag. An override that does not set it will run again on every caption
     * click and every titled-pane expansion.
     */
    protected void initContainerEditControl() {
        this.containerEditControlLoaded = true;
    }

    /**
     * The first click on an unselected node only selects it and focuses the titled pane. A click
     * on the node that is already the workspace's selected control toggles expansion: for example,
     * a collapsed node becomes expanded, shows its contents, closes any open edit pane and calls
     * expand() on each Expandable child. A refresh follows in both cases.
     */
    @FXML
    protected void handleCaptionPaneClick(MouseEvent event) {
        log.debug("handling mouse click on captionPane. current state: expanded={}, titled pane state: expanded={}", isExpanded(), titledPane.isExpanded());

        if (!containerEditControlLoaded) {
            initContainerEditControl();
        }

        // The selected control is looked up in the workspace of the customer that owns this node's
        // data.
        WorkspaceControl selectedControl = UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(getCurrentCustomerId()).getSelectedControl();

        if (equals(selectedControl)) {
            setExpanded(!isExpanded());
            contentsPane.setVisible(isExpanded());

            if (titledPane.expandedProperty().get()) {
                titledPane.setExpanded(false);
            }

            // Uses the state just toggled above, so collapsing calls collapse() on the children
            // and expanding calls expand().
            loadOrClearData(isExpanded());
        } else {
            this.setSelected(true);
            titledPane.requestFocus();
        }

        refresh();
    }

    /**
     * Only direct children of the contents pane that implement Expandable are touched. Any other
     * child is just logged.
     */
    private void loadOrClearData(boolean newState) {
        ObservableList<Node> children = contentsPane.getChildren();
        log.debug("Amount of children: {}", children.size());
        for (Node node : children) {
            if (node instanceof Expandable) {
                Expandable expandablePane = (Expandable) node;
                if (newState) {
                    expandablePane.expand();
                } else {
                    expandablePane.collapse();
                }
            }
            log.debug("Child {}", node);
        }
    }

    /**
     * Clicking the contents area closes an open edit pane but leaves expansion and selection
     * unchanged.
     */
    @FXML
    protected final void handleContentsPaneClick(MouseEvent event) {
        log.debug("handling mouse click on contentsPane");

        if (titledPane.expandedProperty().get()) {
            titledPane.setExpanded(false);
        }
    }

    /**
     * Input validity is checked before business validity. The && short-circuits, so invalid input
     * skips the business check, and update runs only when both checks pass.
     */
    @FXML
    protected final void handleOnSaveEditAction(ActionEvent event) {
        log.debug("handling Save button pressed on edit pane");

        if (getContainerEditControl().isInputValid() && getContainerEditControl().isBusinessDataValid()) {
            getContainerEditControl().update();
        }
    }

    /**
     * The indicator is toggled once before and once after cancel, bracketing it. The edit pane is
     * then closed.
     */
    @FXML
    protected final void handleOnCancelEditAction(ActionEvent event) {
        log.debug("handling Cancel button pressed on edit pane");

        buttonPane.toggleIndicator();
        getContainerEditControl().cancel();
        buttonPane.toggleIndicator();
        this.titledPane.setExpanded(false);
    }

    /**
     * Refreshes this node first, then its edit control.
     */
    @FXML
    protected final void handleOnSavedAction(Event event) {
        log.debug("handling OnSavedAction");
        refresh();
        getContainerEditControl().refresh();
    }

    @FXML
    protected final void handleOnRemoveAction(ActionEvent event) {
        log.debug("handling Remove button pressed on edit pane");

        remove();
    }

    /**
     * Each renewal handler passes its localized confirm message and its interval in months, with
     * vmsContractSigned set to false and no downgrade type.
     */
    @FXML
    protected final void handleOnRenewalContractSixMonthsAction(ActionEvent event) {
        handleOnRenewalContractAction( //
                resourceBundle.getString("systemPane.renewalContract.interval.sixMonths"), RENEWAL_CONTRACT_INTERVAL_SIX_MONTHS, //
                false, null //
        );
    }

    @FXML
    protected final void handleOnRenewalContractOneYearAction(ActionEvent event) {
        handleOnRenewalContractAction( //
                resourceBundle.getString("systemPane.renewalContract.interval.oneYear"), RENEWAL_CONTRACT_INTERVAL_ONE_YEAR, //
                false, null //
        );
    }

    @FXML
    protected final void handleOnRenewalContractTwoYearsAction(ActionEvent event) {
        handleOnRenewalContractAction( //
                resourceBundle.getString("systemPane.renewalContract.interval.twoYears"), RENEWAL_CONTRACT_INTERVAL_TWO_YEARS, //
                false, null //
        );
    }

    @FXML
    protected final void handleOnRenewalContractThreeYearsAction(ActionEvent event) {
        handleOnRenewalContractAction( //
                resourceBundle.getString("systemPane.renewalContract.interval.threeYears"), RENEWAL_CONTRACT_INTERVAL_THREE_YEARS, //
                false, null //
        );
    }

    @FXML
    protected final void handleOnRenewalContractFourYearsAction(ActionEvent event) {
        handleOnRenewalContractAction( //
                resourceBundle.getString("systemPane.renewalContract.interval.fourYears"), RENEWAL_CONTRACT_INTERVAL_FOUR_YEARS, //
                false, null //
        );
    }

    /**
     * default implementation. raise exception
     *
     * @param renewalContractConfirmMessage renewal confirm message
     * @param renewalContractInterval       renewalContract interval
     * @param vmsContractSigned             VMS contract was signed
     * @param downgradeContractType         downgrade contract type
     */
    protected void handleOnRenewalContractAction(String renewalContractConfirmMessage, int renewalContractInterval, boolean vmsContractSigned, VmsSupportContractType downgradeContractType) {
        // Every renewal menu handler reaches this four-argument overload, so a subclass that
        // exposes those menu items must override it or the click throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * default implementation. raise exception
     *
     * @param renewalContractConfirmMessage renewal confirm message
     * @param renewalContractInterval       renewalContract interval
     * @param vmsContractSigned             VMS contract was signed
     * @param downgradeContractType         downgrade contract type
     * @param upgradeIsaiPlus               approve ISAI plus service
     */
    protected void handleOnRenewalContractAction(String renewalContractConfirmMessage, int renewalContractInterval, boolean vmsContractSigned, VmsSupportContractType downgradeContractType, boolean upgradeIsaiPlus) {
        // Five-argument variant that adds the ISAI plus upgrade flag. None of the handlers here
        // call it, and unless overridden it also throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sorts by creation time, then groups quotations that share a contract key in a LinkedHashMap.
     * Groups keep the order of their earliest member, and members stay sorted within a group. For
     * example, A(id 1, t=10), B(id 2, t=20) and C(original 1, t=30) come out as A, C, B. An empty
     * list gives an empty list.
     */
    protected List<Quotation> getSortedQuotations(List<Quotation> quotations) {
        return quotations.stream()
                .sorted(Comparator.comparingLong(quotation -> quotation.getCreated().getTime()))
                .collect(Collectors.groupingBy(this::getQuotationKey, LinkedHashMap::new, Collectors.toList()))
                .values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

    }

    /**
     * The key is the original contract quotation id when it is set, otherwise the quotation's own
     * id, so an original and the quotations pointing to it share one key. Both ids are narrowed to
     * int.
     */
    private int getQuotationKey(Quotation quotation) {
        Long originalContractQuotationId = quotation.getOriginalContractQuotationId();
        return originalContractQuotationId != null ? originalContractQuotationId.intValue() : quotation.getId().intValue();
    }

    @Override
    public final Boolean isExpanded() {
        return expanded.get();
    }

    /**
     * Sets the flag and the contents visibility, lays out, loads children once when expanding, and
     * finally asks the workspace controller to lay out all controls, so the newly loaded children
     * are included.
     */
    @Override
    public void setExpanded(Boolean expanded) {
        this.expanded.set(expanded);
        contentsPane.setVisible(isExpanded());
        contentsPane.setPrefHeight(0.0);
        requestLayout();
        layoutChildren();

        if (isExpanded()) {
            loadChildControls();
        }

        workspaceController.layoutControls();
    }

    /**
     * Loads at most once. Collapsing and re-expanding the node does not reload its children.
     */
    protected void loadChildControls() {
        if (!childrenLoaded) {
            loadAndProcessChildren();
        }
    }

    /**
     * The default implementation only marks the children as loaded. An override that neither calls
     * it nor sets childrenLoaded reloads children on every expansion.
     */
    protected void loadAndProcessChildren() {
        log.debug("calling loadAndProcessChildren()...");

        childrenLoaded = true;
    }

    public final BooleanProperty expandedProperty() {
        return expanded;
    }

    @Override
    public final StackPane getContentsPane() {
        return contentsPane;
    }

    @Override
    public final Boolean isSelected() {
        return selected.get();
    }

    /**
     * Selecting registers this node with the current customer's workspace. Deselecting only clears
     * the flag and leaves the workspace's selected control as it was. Either change fires
     * onSetSelected through the property listener.
     */
    @Override
    public final void setSelected(Boolean selected) {
        this.selected.set(selected);

        if (selected) {
            UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(getCurrentCustomerId()).setSelectedControl(this);
        }

    }

    public final BooleanProperty selectedProperty() {
        return selected;
    }

    @Override
    public final List<WorkspaceControl> getChildControls() {
        return childControls;
    }

    /**
     * Only quotation controls (types 3 to 5) are accepted; any other control is ignored without an
     * error. For example, with 2 quotations the new control goes to index 2 and the count becomes
     * 3.
     */
    @Override
    public void addChildSystemControl(WorkspaceControl control) {
        if (isQuotationControl(control.getControlType())) {

            control.setParentControl(this);
            childControls.add(quotationsSize, control);
            quotationsSize++;
        }
    }

    /**
     * Places the control directly after the given position; for example, parentPosition 4 puts it
     * at index 5. The quotation count grows by one.
     */
    @Override
    public void addChildSystemControl(WorkspaceControl control, int parentPosition) {
        if (isQuotationControl(control.getControlType())) {

            control.setParentControl(this);
            childControls.add(parentPosition + 1, control);
            quotationsSize++;
        }
    }

    @Override
    public void disposeReferences() {
        weak.dispose();
    }

    @Override
    public final AsqButtonPane<T> getButtonPane() {
        return buttonPane;
    }

    @Override
    public final WorkspaceControl getParentControl() {
        return parentControl;
    }

    @Override
    public final void setParentControl(WorkspaceControl parentControl) {
        this.parentControl = parentControl;
    }

    @Override
    public final Boolean hasChildren() {
        return !childControls.isEmpty();
    }

    @Override
    public void removeChildControl(WorkspaceControl control) {

        // control types 3, 4 and 5 are the quotation (system) controls
        if (control.getControlType() == 3 || control.getControlType() == 4 || control.getControlType() == 5) {
            quotationsSize--;
        }

        // Removes every entry equal to the control, matching with equals.
        childControls.removeIf(seek -> seek.equals(control));
    }

    @Override
    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    @Override
    public boolean isChildrenLoaded() {
        return childrenLoaded;
    }

    /**
     * Debug text that lists the children one per line and writes #NULL# for null entries.
     */
    protected String childControlsString() {
        String separator = "\n         ";

        StringBuilder result = new StringBuilder();
        for (Iterator<WorkspaceControl> it = childControls.iterator(); it.hasNext(); ) {
            Object o = it.next();
            result.append(o != null ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }

        return "\nChildren:" + result.toString();
    }

    /**
     * this is a convenience method used for converting the passed quotation list into a list of {@linkplain QuotationModel} objects.<br>
     * it also adds the contained child control. type of child control is based on the system id from the passed quotation.
     *
     * @param quotations the quotations to convert
     * @return a list of {@link QuotationModel} objects
     */
    protected final List<QuotationModel> addChildQuotations(List<Quotation> quotations) {

        // The count is set from the list before the loop, and each created pane is appended to the
        // end of childControls.
        this.quotationsSize = quotations.size();

        log.debug("Processing quotation list. {} quotation(s) found", quotations.size());

        List<QuotationModel> quotationModels = new ArrayList<>();

        for (Quotation quotation : quotations) {
            // Dispatches on the name mapped from the system id. Any other name throws
            // IllegalStateException, leaving the panes for earlier quotations already added to
            // childControls.
            String systemInstanceName = Utils.getSystemInstanceName(quotation.getSystem().getSystemId());

            switch (systemInstanceName) {
                case "System Milking":
                    // @formatter:off
                        MilkingSystemPane milkingSystemPane = new MilkingSystemPane(workspaceController, this, stage);
                        MilkingQuotation milking = QuotationBuilder.create()
                                .withSystemInstanceName(systemInstanceName)
                                .withQuotation(quotation)
                                .buildMilking();
                        quotationModels.add(milking);
                        // Once bound, the child's read-only state follows this container's and
                        // cannot be set on its own.
                        milkingSystemPane.readOnlyProperty().bind(readOnly);
                        // As in this class, the child defers its fillDetails until database work
                        // is reported complete.
                        milkingSystemPane.setObject(milking);
                        childControls.add(milkingSystemPane);
                    break;
                case "System Feeding":
                    // @formatter:off
                        FeedingSystemPane feedingSystemPane = new FeedingSystemPane(workspaceController, this, stage);
                        FeedingQuotation feeding = QuotationBuilder.create()
                                .withSystemInstanceName(systemInstanceName)
                                .withQuotation(quotation)
                                .buildFeeding();
                        quotationModels.add(feeding);
                        feedingSystemPane.readOnlyProperty().bind(readOnly);
                        feedingSystemPane.setObject(feeding);
                        childControls.add(feedingSystemPane);
                    break;
                case "System Cooling":
                    // @formatter:off
                        CoolingSystemPane coolingSystemPane = new CoolingSystemPane(workspaceController, this, stage);
                        CoolingQuotation cooling = QuotationBuilder.create()
                                .withSystemInstanceName(systemInstanceName)
                                .withQuotation(quotation)
                                .buildCooling();
                        quotationModels.add(cooling);
                        coolingSystemPane.readOnlyProperty().bind(readOnly);
                        coolingSystemPane.setObject(cooling);
                        childControls.add(coolingSystemPane);
                    break;
                default:
                    throw new IllegalStateException("Invalid system!");
            }

        }

        return quotationModels;
    }

    public void setAutoScrollDisable(boolean disable) {
        workspaceController.setAutoScrollDisable(disable);
    }

    /**
     * Walks the direct children to open the path to a farm, barn or system group matched by id.
     * Only a farm match recurses, passing all three targets down so the barn or group can be found
     * in that farm's subtree. Barn and group matches are only selected and expanded. Nothing
     * happens when all three arguments are null.
     */
    public void expand(Farm farm, Barn barn, QuotationSystemGroup quotationSystemGroup) {
        log.debug("expand({}, {}, {})", farm, barn, quotationSystemGroup);

        if (!ObjectUtils.allAreNull(farm, barn, quotationSystemGroup)) {
            for (WorkspaceControl childControl : childControls) {
                // control type 1: farm, 2: barn, 6: quotation system group
                if (farm != null && childControl.getControlType() == 1) {

                    Farm controlObject = (Farm) childControl.getObject();
                    if (Objects.equals(controlObject.getId(), farm.getId())) {
                        log.debug("Expanding {}", farm);
                        childControl.setSelected(true);
                        childControl.setExpanded(true);

                        ((AbstractContainerPane) childControl).expand(farm, barn, quotationSystemGroup);
                    }
                } else if (barn != null && childControl.getControlType() == 2) {

                    Barn controlObject = (Barn) childControl.getObject();
                    if (Objects.equals(controlObject.getId(), barn.getId())) {
                        log.debug("Expanding {}", barn);
                        childControl.setSelected(true);
                        childControl.setExpanded(true);
                    }

                } else if (quotationSystemGroup != null && childControl.getControlType() == 6) {

                    QuotationSystemGroup controlObject = (QuotationSystemGroup) childControl.getObject();
                    if (Objects.equals(controlObject.getId(), quotationSystemGroup.getId())) {
                        log.debug("Expanding {}", quotationSystemGroup);
                        childControl.setSelected(true);
                        childControl.setExpanded(true);
                    }

                }
            }
        }
    }

    /**
     * A pattern switch picks the customer that owns the data object. A barn is resolved through
     * its farm, and any other type falls back to the session's active customer. Because there is
     * no case null, a null object throws NullPointerException.
     */
    protected Long getCurrentCustomerId() {
        return switch (getObject()) {
            case QuotationModel quotationModel -> quotationModel.getCustomerId();
            case Farm farm -> farm.getCustomerId();
            case Barn barn -> barn.getFarm().getCustomerId();
            case QuotationSystemGroup qsg -> qsg.getCustomerId();
            default -> UserSession.getInstance().getWorkspace().getActiveCustomer().getId();
        };
    }

    /**
     * Types 3, 4 and 5 count as quotation controls. removeChildControl repeats the same test
     * inline.
     */
    protected boolean isQuotationControl(int controlType) {
        return controlType == 3
                || controlType == 4
                || controlType == 5;
    }

    /**
     * Reports the state flags only, not the data object or the children; childControlsString
     * covers the children.
     */
    @Override
    public String toString() {
        return "AbstractContainerPane{" +
                "expanded=" + isExpanded() +
                ", selected=" + isSelected() +
                ", isContainerEditControlLoaded=" + containerEditControlLoaded +
                ", childrenLoaded=" + childrenLoaded +
                ", readOnly=" + isReadOnly() +
                '}';
    }
}

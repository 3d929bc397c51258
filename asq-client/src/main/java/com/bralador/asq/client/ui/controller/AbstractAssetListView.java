/*
 * Implements a searchable picker for AssetItem values: a text field sits above a list view, and
 * each item is matched and shown using the text the StringFormatter produces. Two lists are
 * involved. The items property holds the full source list and backs the outer selection model. The
 * list view holds its own copy, which the filter may shrink. Typing three or more characters
 * starts a 500 ms timer that filters the copy. Arrow and page keys move the list view's selection,
 * and Enter or a click copies that choice into the outer selection model and hides the window. The
 * text, refresh and values flags mute listeners while the code itself changes text or selection.
 * setFormatter must be called before text, selection or refresh work begins.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.service.PictureService;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.component.AsqListView;
import com.bralador.asq.client.ui.component.StringFormatter;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractAssetListView extends VBox implements AssetListView {

    /**
     * Minimum text length that starts the filter timer; anything shorter stops a pending filter
     * and restores the full list.
     */
    protected static final int CHAR_COUNT = 3;
    /**
     * Used by refresh to size the list: preferred height is row count times 29 plus 2, so 4 items
     * give 118.
     */
    protected static final double ROW_HEIGHT = 29.0;
    protected static final double LIST_VIEW_HEIGHT_WITH_FULL_LIST_TOGGLE = 146.0;
    protected static final double LIST_VIEW_HEIGHT_WITHOUT_FULL_LIST_TOGGLE = 180.0;

    /**
     * Length of the timer's single key frame; filtering runs when the timer finishes, 500 ms after
     * its last start or restart.
     */
    private static final Duration OPEN_DELAY = new Duration(500.0);
    /**
     * Number of rows PAGE_UP and PAGE_DOWN jump.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * Read once from PictureService in the constructor.
     */
    protected final String imagePath;
    protected final AssetEditPane parent;
    /**
     * Locale used to lowercase both sides of the filter match. It is taken from the session when
     * the instance is created, so a later change of the active locale does not affect this
     * instance.
     */
    protected final Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
    /**
     * Receives its key frame and finish handler in initialize; the finish handler is what performs
     * the filtering.
     */
    private final Timeline activationTimer = new Timeline();
    /**
     * Outer selection: its index points into getItems(), the source list, not into the list view's
     * possibly filtered copy.
     */
    private final ObjectProperty<SingleSelectionModel<AssetItem>> selectionModel
            = new SimpleObjectProperty<>(this, "selectionModel");

    protected ResourceBundle resourceBundle;
    /**
     * While true, the text field listener ignores changes, so text written from a selection or by
     * refresh does not start filtering.
     */
    protected boolean textSetProgrammatically;
    /**
     * While true, the list view selection listener does nothing, so refresh can move the list
     * selection without rewriting the text.
     */
    protected boolean isRefreshing;
    /**
     * Set by disableListeners and refresh, and cleared by enableListeners and at the end of
     * refresh; it is protected, so subclasses can read it.
     */
    protected boolean valuesSetProgrammatically;
    /**
     * Holds the listeners registered in initialize; disposeReferences releases them through
     * dispose.
     */
    protected WeakAdapter weak;
    /**
     * Turns an item into its display text; the same text is used for filtering and for the text
     * field.
     */
    protected StringFormatter<AssetItem> formatter;
    @FXML
    protected VBox vbox;
    @FXML
    protected TextField textField;
    @FXML
    protected AsqListView<AssetItem> listView;

    //items property
    protected final ObjectProperty<ObservableList<AssetItem>> items = new ObjectPropertyBase<ObservableList<AssetItem>>() {
        // Previous list, kept so its listener can be removed; lists are compared by identity.
        private ObservableList<AssetItem> old;

        @Override
        protected void invalidated() {
            ObservableList<AssetItem> newItems = get();
            // Setting the same list instance again changes nothing.
            if (old != newItems) {
                if (old != null) {
                    old.removeListener(itemsListener);
                }
                if (newItems != null) {
                    newItems.addListener(itemsListener);
                }
                SingleSelectionModel<AssetItem> sm = AbstractAssetListView.this.getSelectionModel();
                if (sm != null) {
                    // An empty new list sets the index straight to -1 through setSelectIndex.
                    if (newItems != null && newItems.isEmpty()) {
                        ((AssetListViewSelectionModel)sm).setSelectIndex(-1);
                    }
                    // when there is a selected item without an index, 
                    // look up its index in the new items list
                    else if (sm.getSelectedIndex() == -1 && sm.getSelectedItem() != null) {
                        // Example: the selected item is B with index -1, and the new list is [A,
                        // B], so the index becomes 1.
                        int newIndex = getItems().indexOf(sm.getSelectedItem());
                        if (newIndex != -1) {
                            ((AssetListViewSelectionModel)sm).setSelectIndex(newIndex);
                        }
                    } // in all other situations we clear the selection
                    else {
                        // Any other swap clears the selection, even when the old index was valid.
                        sm.clearSelection();
                    }
                }
                old = newItems;
            }
        }

        @Override
        public Object getBean() {
            return AbstractAssetListView.this;
        }

        @Override
        public String getName() {
            return "items";
        }
    };

    /*
     * Listener to changes on content
     */
    private final ListChangeListener<AssetItem> itemsListener = new ListChangeListener<AssetItem>() {
        @Override
        public void onChanged(Change<? extends AssetItem> c) {
            SingleSelectionModel<AssetItem> sm = AbstractAssetListView.this.getSelectionModel();
            if (sm != null) {
                if (getItems() == null || getItems().isEmpty()) {
                    sm.clearSelection();
                } else {
                    // revert to previous selectedIndex by finding the index of the selectedItem
                    int newIndex = getItems().indexOf(sm.getSelectedItem());
                    ((AssetListViewSelectionModel)sm).setSelectIndex(newIndex);
                }
            }

            if (sm != null) {
                AssetItem selectedItem = sm.getSelectedItem();

                // Check if the selected item was removed
                while (c.next()) {
                    if (selectedItem != null && c.getRemoved().contains(selectedItem)) {
                        sm.clearSelection();
                        break;
                    }
                }
            }
        }
    };

    /**
     * The FXML load runs before parent and the selection model are assigned. The selection model
     * is built while items is still null, so it only starts watching contents once setItems
     * installs a list.
     */
    public AbstractAssetListView(AssetEditPane control) {
        loadFxml();
        parent = control;
        setSelectionModel(new AssetListViewSelectionModel(this));
        PictureService pictureService = ApplicationContext.getBean(PictureService.class);
        imagePath = pictureService.getImagePath();
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, getSceneFile());
    }

    /**
     * Subclasses may return another layout. It is called from the constructor, so an override runs
     * before the subclass's own fields are initialized.
     */
    protected String getSceneFile() {
        return "fxml/assetListView.fxml";
    }

    /**
     * Height of everything except the list; refresh adds it to the list's preferred height to size
     * the vbox.
     */
    protected Double getUnmodifiableHeight() {
        return 34.0;
    }

    /**
     * Needs the FXML fields injected. Every listener below calls formatter, so formatter must be
     * set before any user input arrives.
     */
    public void initialize(final URL url, final ResourceBundle rb) {
        log.debug("initialize " + getClass().getSimpleName());

        this.resourceBundle = rb;

        weak = new WeakAdapter();
        // When the list selection changes through keys or a click, the item's text is written into
        // the field. The flag keeps the text listener from filtering on it. Selecting all lets the
        // next keystroke replace the text.
        weak.addChangeListener(listView.getSelectionModel().selectedItemProperty(), new ChangeListener<AssetItem>() {
            @Override
            public void changed(ObservableValue<? extends AssetItem> ov, AssetItem oldVal, AssetItem newVal) {
                if (isRefreshing) {
                    return;
                }
                log.debug("in listView selectedItemChangeListener");
                if (newVal != null) {
                    textSetProgrammatically = true;
                    textField.setText(formatter.format(newVal));
                    textField.end();
                    textField.selectAll();
                    textSetProgrammatically = false;
                }
            }
        });

        // Calling initialize a second time would add a second frame of the same length.
        activationTimer.getKeyFrames().add(new KeyFrame(OPEN_DELAY));
        activationTimer.setOnFinished(event -> {
            log.debug("start filtering");
            // filter and update list view values

            ObservableList<AssetItem> filteredItems = FXCollections.observableList(new ArrayList<>());

            log.debug("source.size={}", getItems().size());

            for (int i = 0; i < getItems().size(); i++) {
                AssetItem sourceItem = getItems().get(i);
                if (formatter.format(sourceItem).toLowerCase(locale).contains(textField.getText().toLowerCase(locale))) {
                    filteredItems.add(sourceItem);
                }
            }
            log.debug("filtered items.size={}", filteredItems.size());
            listView.setItems(filteredItems);
            listView.refreshCells();
        });

        weak.addChangeListener(textField.textProperty(), new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldVal, String newVal) {

                if (textSetProgrammatically) {
                    return;
                }
                log.debug("in textField ChangeListener textField.getText() = {}", textField.getText());
                log.debug("textField.getLength() = {}", textField.getLength());
                // play on a timer that is already running lets it continue. The key release
                // handler restarts it, so filtering happens 500 ms after the last key release.
                if (textField.getLength() >= CHAR_COUNT) {
                    log.debug("start timer");
                    activationTimer.play();
                } else {
                    if (activationTimer.getStatus() == Animation.Status.RUNNING) {
                        activationTimer.stop();
                    }

                    log.debug("check list for filtering");
                    // The full list is restored only if the view currently shows fewer rows than
                    // the source. Example: the view was filtered to 5 of 40, and deleting down to
                    // 2 characters brings back all 40.
                    if (listView.getItems().size() < getItems().size()) {
                        log.debug("reset list");

                        ObservableList<AssetItem> listItems = FXCollections.observableList(new ArrayList<>());
                        listItems.addAll(getItems());

                        listView.setItems(listItems);
                        listView.refreshCells();
                    }
                }
            }
        });

        //keyboard navigation and selection in the list view
        textField.setOnKeyReleased(event -> {
            log.debug("in handle KeyReleased Event {}", event.getCode());
            log.debug("textField.getText() = {}", textField.getText());
            if (activationTimer.getStatus() == Animation.Status.RUNNING) {
                log.debug("restart timer");
                activationTimer.playFromStart();
            }
            switch (event.getCode()) {
                // Enter commits the list view's choice to the outer selection before hiding;
                // Escape hides without touching the outer selection.
                case ENTER:
                    selectItemBasedOnTextFieldValue();
                    getScene().getWindow().hide();
                    break;
                case ESCAPE:
                    log.debug("closing without changes");
                    getScene().getWindow().hide();
                    break;
                // With no selection, DOWN selects the first row; otherwise it moves one row down
                // and stops at the last row.
                case DOWN:
                    log.debug("listView.getSelectionModel().getSelectedItem() = {}", listView.getSelectionModel().getSelectedItem());

                    if (listView.getSelectionModel().getSelectedItem() == null) {
                        listView.getSelectionModel().clearAndSelect(0);
                    } else {
                        int selectedIndex = listView.getSelectionModel().getSelectedIndex();
                        if (selectedIndex < listView.getItems().size() - 1) {
                            listView.getSelectionModel().clearAndSelect(selectedIndex + 1);
                            listView.scrollTo(selectedIndex + 1);
                        }
                    }
                    listView.refreshCells();
                    break;
                // UP moves one row up, stops at row 0, and does nothing when nothing is selected.
                case UP:
                    log.debug("listView.getSelectionModel().getSelectedItem() = {}", listView.getSelectionModel().getSelectedItem());
                    if (listView.getSelectionModel().getSelectedItem() != null) {
                        int selectedIndex = listView.getSelectionModel().getSelectedIndex();
                        if (selectedIndex > 0) {
                            listView.getSelectionModel().clearAndSelect(selectedIndex - 1);
                            listView.scrollTo(selectedIndex - 1);
                            listView.refreshCells();
                        }
                    }
                    break;
                // Example with 20 rows: from no selection it goes to row 5, from 3 to 9, and from
                // 16 to 19, because 16 is not below 20 - 6 = 14. With 6 or fewer rows and no
                // selection, it goes to the last row.
                case PAGE_DOWN:
                    log.debug("listView.getSelectionModel().getSelectedItem() = {}", listView.getSelectionModel().getSelectedItem());
                    if (listView.getSelectionModel().getSelectedItem() == null) {
                        if (PAGE_SIZE < listView.getItems().size()) {
                            listView.getSelectionModel().clearAndSelect(PAGE_SIZE - 1);
                            listView.scrollTo(PAGE_SIZE - 1);
                        } else {
                            listView.getSelectionModel().clearAndSelect(listView.getItems().size() - 1);
                            listView.scrollTo(listView.getItems().size() - 1);
                        }
                    } else {
                        int selectedIndex = listView.getSelectionModel().getSelectedIndex();
                        if (selectedIndex < listView.getItems().size() - PAGE_SIZE) {
                            listView.getSelectionModel().clearAndSelect(selectedIndex + PAGE_SIZE);
                            listView.scrollTo(selectedIndex + PAGE_SIZE);
                        } else {
                            listView.getSelectionModel().clearAndSelect(listView.getItems().size() - 1);
                            listView.scrollTo(listView.getItems().size() - 1);
                        }
                    }
                    listView.refreshCells();
                    break;
                // Example: from 8 it goes to 2, and from 4 it goes to 0; with no selection it goes
                // to row 0.
                case PAGE_UP:
                    log.debug("listView.getSelectionModel().getSelectedItem() = {}", listView.getSelectionModel().getSelectedItem());
                    if (listView.getSelectionModel().getSelectedItem() != null) {
                        int selectedIndex = listView.getSelectionModel().getSelectedIndex();
                        if (selectedIndex >= PAGE_SIZE) {
                            listView.getSelectionModel().clearAndSelect(selectedIndex - PAGE_SIZE);
                            listView.scrollTo(selectedIndex - PAGE_SIZE);
                        } else {
                            listView.getSelectionModel().clearAndSelect(0);
                            listView.scrollTo(0);
                        }
                    } else {
                        listView.getSelectionModel().clearAndSelect(0);
                        listView.scrollTo(0);
                    }
                    listView.refreshCells();
                    break;
                case HOME:
                    listView.getSelectionModel().clearAndSelect(0);
                    listView.scrollTo(0);
                    listView.refreshCells();
                    break;
                // On an empty list the target index is -1.
                case END:
                    listView.getSelectionModel().clearAndSelect(listView.getItems().size() - 1);
                    listView.scrollTo(listView.getItems().size() - 1);
                    listView.refreshCells();
                    break;
            }
        });
    }

    @Override
    public final void enableListeners() {
        valuesSetProgrammatically = false;
    }

    @Override
    public final void disableListeners() {
        valuesSetProgrammatically = true;
    }

    @Override
    public final Node getNode() {
        return this;
    }

    /**
     * Returns the source list, not the list view's filtered copy.
     */
    @Override
    public final ObservableList<AssetItem> getItems() {
        return items.get();
    }

    public final void setItems(ObservableList<AssetItem> value) {
        items.set(value);
    }

    @Override
    public final SingleSelectionModel<AssetItem> getSelectionModel() {
        return selectionModelProperty().get();
    }

    public final void setSelectionModel(SingleSelectionModel<AssetItem> value) {
        selectionModelProperty().set(value);
    }

    public final ObjectProperty<SingleSelectionModel<AssetItem>> selectionModelProperty() {
        return selectionModel;
    }

    @Override
    public final ObjectProperty<ObservableList<AssetItem>> itemsProperty() {
        return items;
    }

    /**
     * Copies the source into the list view and sizes it from the row count: 10 items give 292 px,
     * and the vbox gets 34 + 292 = 326. The list stays hidden until the inner runLater has synced
     * the selection and text.
     */
    @Override
    public void refresh() {
        ObservableList<AssetItem> listItems = FXCollections.observableList(new ArrayList<>());
        listItems.addAll(getItems());

        listView.setItems(listItems);
        listView.setPrefHeight(listView.getItems().size() * ROW_HEIGHT + 2);
        listView.setVisible(false);
        vbox.setPrefHeight(getUnmodifiableHeight() + listView.getPrefHeight());

        // The nested runLater calls defer the work twice. The outer one sets the muting flags and
        // requests focus, and the inner one runs after that request has been handled.
        Platform.runLater(() -> {
            textSetProgrammatically = true;
            isRefreshing = true;
            valuesSetProgrammatically = true;
            textField.requestFocus();

            Platform.runLater(() -> {
                log.debug("on Show getSelectionModel().getSelectedItem() = {}", getSelectionModel().getSelectedItem());
                String s = "";
                // The outer index can be reused directly in the list view, because the view now
                // holds a same-order copy of the source.
                if (getSelectionModel().getSelectedItem() != null) {
                    int selectedIndex = getSelectionModel().getSelectedIndex();
                    log.debug("selectedIndex = {}", selectedIndex);
                    listView.getSelectionModel().clearAndSelect(selectedIndex);
                    listView.scrollTo(selectedIndex);
                    // If that index selected nothing in the view, the text falls back to the
                    // parent's selected item.
                    if (listView.getSelectionModel().getSelectedItem() != null) {
                        s = formatter.format(listView.getSelectionModel().getSelectedItem());
                    } else if (parent.getSelectedAssetItem() != null) {
                        s = formatter.format(parent.getSelectedAssetItem());
                    }
                } else {
                    if (parent.getSelectedAssetItem() != null) {
                        s = formatter.format(parent.getSelectedAssetItem());
                    }
                    listView.getSelectionModel().clearSelection();
                }

                textField.setText(s);

                // Selecting all the text lets the next keystroke replace it.
                if (!textField.getText().isEmpty()) {
                    textField.end();
                    textField.selectAll();
                }

                listView.setVisible(true);
                listView.refreshCells();
                // The flags are cleared only after the text is set, so the listeners do not react
                // to the sync.
                textSetProgrammatically = false;
                isRefreshing = false;
                valuesSetProgrammatically = false;
            });
        });
    }

    /**
     * Selects by object in the list view and then commits the same way a click does; the null
     * event is never read.
     */
    @Override
    public final void selectAndClose(AssetItem assetItem) {
        listView.getSelectionModel().select(assetItem);
        handleMouseClicked(null);
    }

    @FXML
    protected final void handleMouseClicked(MouseEvent event) {
        selectItemBasedOnTextFieldValue();
        getScene().getWindow().hide();
    }

    /**
     * With empty text, if the outer model has no index, the parent's asset is cleared and the
     * parent refreshed, and the outer selection is cleared either way. Otherwise the list view's
     * selected item is matched by id in the source list. If several items share that id, the last
     * one wins. If nothing is selected in the list view, the resulting exception is caught and
     * logged, and the outer selection stays as it was.
     */
    protected void selectItemBasedOnTextFieldValue() {
        String s = textField.getText();
        if (s.isEmpty()) {
            if (getSelectionModel().getSelectedIndex() == -1) {
                log.debug("force remove asset from parent pane");
                parent.selectAssetItem(null);
                parent.refresh();
            }
            getSelectionModel().clearSelection();
        } // otherwise set the selection to that of the selected item in the
        // listview

        else {
            try {
                Long selectedItemId = listView.getSelectionModel().getSelectedItem().getId();
                for (int i = 0; i < getItems().size(); i++) {
                    if (Objects.equals(getItems().get(i).getId(), selectedItemId)) {
                        getSelectionModel().clearAndSelect(i);
                        log.debug("clearAndSelect: item: id({})", selectedItemId);
                    }
                }
            } catch (Exception ex) {
                log.warn("Exception in clearAndSelect: {}", ex.getMessage());
                log.debug(ex.getMessage(), ex);
            }
        }
    }

    public final String getText() {
        return textProperty().get();
    }

    public final void setText(String value) {
        textProperty().set(value);
    }

    /**
     * This is the text field's own property, so setText starts filtering unless
     * textSetProgrammatically is true.
     */
    public final StringProperty textProperty() {
        return textField.textProperty();
    }

    public final ListView<AssetItem> getListView() {
        return listView;
    }

    /**
     * Exceptions from refreshing the cells are logged and swallowed.
     */
    @Override
    public final void refreshListCells() {
        try {
            listView.refreshCells();
        } catch (Exception ex) {
            log.warn("Refreshing when listview is not visible: {}", ex);
        }
    }

    /**
     * Must follow initialize, which creates weak.
     */
    @Override
    public final void disposeReferences() {
        weak.dispose();
    }

    @Override
    public final void setFormatter(StringFormatter<AssetItem> formatter) {
        this.formatter = formatter;
    }

    /**
     * Single-selection model over the owning view's getItems(). It keeps the index in step when
     * the list's contents change or the list is swapped.
     */
    static class AssetListViewSelectionModel extends SingleSelectionModel<AssetItem> {

        private final AssetListView parent;

        public AssetListViewSelectionModel(final AssetListView control) {
            if (control == null) {
                throw new IllegalArgumentException("AssetListView can not be null");
            }

            this.parent = control;

            final ListChangeListener<AssetItem> itemsContentObserver = new ListChangeListener<AssetItem>() {
                @Override
                public void onChanged(ListChangeListener.Change<? extends AssetItem> c) {
                    if (parent.getItems() == null || parent.getItems().isEmpty()) {
                        // There are no items in the list, so nothing to change
                        setSelectedIndex(-1);
                    } // if we currently have a selected item without an index
                    // and the list of items is changed, look up its index
                    else if (getSelectedIndex() == -1 && getSelectedItem() != null) {
                        int newIndex = parent.getItems().indexOf(getSelectedItem());
                        if (newIndex != -1) {
                            setSelectedIndex(newIndex);
                        }
                    }
                }
            };

            // The outer constructor creates this while items is still null, so the content
            // observer is attached later, through itemsObserver.
            if (parent.getItems() != null) {
                parent.getItems().addListener(itemsContentObserver);
            }

            final ChangeListener<ObservableList<AssetItem>> itemsObserver = new ChangeListener<ObservableList<AssetItem>>() {
                @Override
                public void changed(ObservableValue<? extends ObservableList<AssetItem>> valueModel, ObservableList<AssetItem> oldList,
                        ObservableList<AssetItem> newList) {
                    if (oldList != null) {
                        oldList.removeListener(itemsContentObserver);
                    }

                    if (newList != null) {
                        newList.addListener(itemsContentObserver);
                    }

                    // when the items list totally changes, we should clear
                    // out the selection
                    setSelectedIndex(-1);

                    // if the selected item is in the new list, we select it,
                    // otherwise the selection stays at -1.
                    if (getSelectedItem() != null) {
                        int newIndex = parent.getItems().indexOf(getSelectedItem());
                        if (newIndex != -1) {
                            setSelectedIndex(newIndex);
                        }
                    }
                }
            };

            // watch for items list being swapped...
            parent.itemsProperty().addListener(itemsObserver);
        }

        /**
         * Resolves an index to an item; it returns null for a null list or an index outside 0 to
         * size - 1.
         */
        @Override
        protected AssetItem getModelItem(int index) {
            ObservableList<AssetItem> listItems = parent.getItems();
            if (listItems == null) {
                return null;
            }
            if (index < 0 || index >= listItems.size()) {
                return null;
            }
            return listItems.get(index);
        }

        /**
         * Reports a count of 0 when there is no list.
         */
        @Override
        protected int getItemCount() {
            ObservableList<AssetItem> listItems = parent.getItems();
            return listItems == null ? 0 : listItems.size();
        }

        /**
         * Exposes the protected setSelectedIndex to the enclosing class, whose items listeners
         * call it.
         */
        protected void setSelectIndex(int index) {
            super.setSelectedIndex(index);
        }
    }
}

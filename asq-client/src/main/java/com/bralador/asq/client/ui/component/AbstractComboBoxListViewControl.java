/*
 * Implements a popup combo-box style control: a text field sits above a list of items, and typing
 * filters that list. Typing at least three characters starts a half-second timer; when it fires,
 * the list is narrowed to items whose formatted text contains the typed text, ignoring case.
 * Shorter text restores the full list. Arrow, page, home and end keys move the list's highlighted
 * row, and each highlight writes that row's text back into the field, with two flags stopping the
 * write from being taken as typing. Enter or a mouse click looks up an exact text match in the
 * control's own selection model and hides the window, while Escape hides it unchanged.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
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

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractComboBoxListViewControl<T> extends VBox implements AsqComboBoxListViewParentControl<T> {

	/**
	 * Delay from a qualifying keystroke to the filter pass; key releases restart a running timer,
	 * so filtering waits until typing pauses.
	 */
	private static final Duration OPEN_DELAY = new Duration(500);

	/**
	 * Minimum text length that schedules filtering; shorter text restores the full list instead.
	 */
	private static final int CHAR_COUNT = 3;

	/**
	 * Row height in pixels used to size the list in refreshList, both as a fallback and as a
	 * floor.
	 */
	private static final int ROW_HEIGHT = 24;

	/**
	 * Extra pixels added to the list height, e.g. 5 rows of 24px give 5 * 24 + 2 = 122.
	 */
	private static final int HEIGHT_MARGIN = 2;

	/**
	 * Rows moved by Page Up and Page Down until setPageSize changes it.
	 */
	private static final int DEFAULT_PAGE_SIZE = 6;

	/**
	 * Read once at construction and used for the lower-casing in the filter.
	 */
	protected final Locale locale = UserSession.getInstance().getActiveLocale().toLocale();

	/**
	 * One-shot timer whose single key frame at OPEN_DELAY only serves to fire the onFinished
	 * filter pass.
	 */
	private final Timeline activationTimer = new Timeline();

	/**
	 * The control's committed selection, distinct from the list view's highlighted row; it changes
	 * on Enter, on a click or on item changes, not on arrow keys.
	 */
	private final ObjectProperty<SingleSelectionModel<T>> selectionModel = new SimpleObjectProperty<SingleSelectionModel<T>>(
			this, "selectionModel");

	/**
	 * Created in initialize, so calling disposeReferences before initialize throws a
	 * NullPointerException.
	 */
	protected WeakAdapter weak;

	@Getter
	private int pageSize = DEFAULT_PAGE_SIZE;

	@FXML
	protected VBox vbox;

	@FXML
	protected TextField textField;

	@FXML
	protected AsqListView<T> listView;

	/**
	 * Must be set through setFormatter before any text change or highlight, because the listeners
	 * call it with no null check.
	 */
	protected StringFormatter<T> formatter;
	/**
	 * True while this class writes the text field itself, so the text listener does not treat the
	 * write as typing and start filtering.
	 */
	private boolean textSetProgrammatically;
	/**
	 * True during refreshList's deferred passes, so highlighting rows there does not overwrite the
	 * text field.
	 */
	private boolean isRefreshing;

	@SuppressWarnings("unchecked")
	public AbstractComboBoxListViewControl() {
		this(FXCollections.<T> observableArrayList());
	}

	/**
	 * Items are set before the selection model exists, so the items property skips its selection
	 * fixups here; the selection model's constructor then attaches to that same list.
	 */
	public AbstractComboBoxListViewControl(final ObservableList<T> items) {
		loadFxml();
		setItems(items);
		setSelectionModel(new AsqComboBoxListViewSelectionModel<T>(this));
	}

	private void loadFxml() {
		UiInitializer.loadFxmlResource(this, getSceneFile());
	}

	public void initialize(final URL url, final ResourceBundle rb) {

		weak = new WeakAdapter();

		// Null highlights are ignored, so clearing the list selection leaves the typed text in
		// place; select-all makes the next keystroke replace the copied text.
		weak.addChangeListener(listView.getSelectionModel().selectedItemProperty(), new ChangeListener<T>() {

			@Override
			public void changed(final ObservableValue<? extends T> ov, final T oldValue, final T newValue) {
				if (isRefreshing) {
					return;
				}

				if (newValue != null) {
					textSetProgrammatically = true;
					textField.setText(formatter.format(newValue));
					textField.end();
					textField.selectAll();
					textSetProgrammatically = false;
				}
			}
		});

		activationTimer.getKeyFrames().add(new KeyFrame(OPEN_DELAY));
		activationTimer.setOnFinished(event -> {

			log.debug("start filtering");

			// Rebuilt from the full item list every time, so the filter can widen as well as
			// narrow; e.g. "bol" keeps "Bolt M6" and "Symbol" but drops "Nut".
			ObservableList<T> filteredItems = FXCollections.observableList(new ArrayList<>());

			log.debug("source.size={}", getItems().size());

			for (int i = 0; i < getItems().size(); i++) {
				T sourceItem = getItems().get(i);
				if (formatter.format(sourceItem).toLowerCase(locale).contains(textField.getText().toLowerCase(locale))) {
					filteredItems.add(sourceItem);
				}
			}

			log.debug("filtered items.size={}", filteredItems.size());

			// The filtered copy goes to the list view only, so the control's items list is never
			// changed by filtering.
			listView.setItems(filteredItems);
			listView.refreshCells();

		});

		weak.addChangeListener((ObservableValue<? super String>) textField.textProperty(), new ChangeListener<String>() {
			@Override
			public void changed(final ObservableValue<? extends String> ov, final String oldValue, final String newValue) {
				if (textSetProgrammatically) {
					return;
				}

				log.debug("in textField ChangeListener textField.getText() = {}", textField.getText());
				log.debug("textField.getLength() = {}", textField.getLength());
				// E.g. "ab" (length 2) stops any pending filter and resets the list, while "abc"
				// starts the timer.
				if (textField.getLength() >= CHAR_COUNT) {
					log.debug("start timer");
					activationTimer.play();
				} else {
					if (activationTimer.getStatus() == Animation.Status.RUNNING) {
						activationTimer.stop();
					}

					log.debug("check list for filtering");
					// A smaller list view means a filter is in effect; when a filter kept every
					// item, the sizes match and the list is left as it is.
					if (listView.getItems().size() < getItems().size()) {
						log.debug("reset list");
						final ObservableList<T> newItems = FXCollections.observableList(new ArrayList<>());
						newItems.addAll(getItems());
						listView.setItems(newItems);
						listView.refreshCells();
					}
				}
			}
		});

		// Every key release, including navigation keys, restarts a running timer from zero, so the
		// filter waits for a pause in all key activity.
		textField.setOnKeyReleased(event -> {
			log.debug("in handle KeyReleased Event {}", event.getCode());
			log.debug("textField.getText() = {}", textField.getText());
			if (activationTimer.getStatus() == Animation.Status.RUNNING) {
				log.debug("restart timer");
				activationTimer.playFromStart();
			}

			switch (event.getCode()) {
			case ENTER:
				// get current selection
				selectItemBasedOnTextFieldValue();
				getScene().getWindow().hide();
				break;
			case ESCAPE:
				log.debug("closing without changes");
				getScene().getWindow().hide();
				break;
			case DOWN:
				log.debug("listView.getSelectionModel().getSelectedItem() = {}",
						listView.getSelectionModel().getSelectedItem());
				// With nothing highlighted, Down goes to the first row; on the last row it stays
				// put.
				if (listView.getSelectionModel().getSelectedItem() == null) {
					listView.getSelectionModel().clearAndSelect(0);
				} else {
					final int selectedIndex = listView.getSelectionModel().getSelectedIndex();
					if (selectedIndex < listView.getItems().size() - 1) {
						listView.getSelectionModel().clearAndSelect(selectedIndex + 1);
						listView.scrollTo(selectedIndex + 1);
					}
				}
				listView.refreshCells();
				break;
			case UP:
				log.debug("listView.getSelectionModel().getSelectedItem() = {}",
						listView.getSelectionModel().getSelectedItem());
				// With nothing highlighted, Up does nothing; on the first row it stays put.
				if (listView.getSelectionModel().getSelectedItem() != null) {
					final int selectedIndex = listView.getSelectionModel().getSelectedIndex();
					if (selectedIndex > 0) {
						listView.getSelectionModel().clearAndSelect(selectedIndex - 1);
						listView.scrollTo(selectedIndex - 1);
						listView.refreshCells();
					}
				}
				break;
			case PAGE_DOWN:
				log.debug("listView.getSelectionModel().getSelectedItem() = {}",
						listView.getSelectionModel().getSelectedItem());
				if (listView.getSelectionModel().getSelectedItem() == null) {
					// E.g. pageSize 6: with no highlight, 20 items go to index 5 and 4 items to
					// index 3; from index 10 of 20 to 16; from 16 (not below 20 - 6 = 14) to 19.
					if (pageSize < listView.getItems().size()) {
						listView.getSelectionModel().clearAndSelect(pageSize - 1);
						listView.scrollTo(pageSize - 1);
					} else {
						listView.getSelectionModel().clearAndSelect(listView.getItems().size() - 1);
						listView.scrollTo(listView.getItems().size() - 1);
					}
				} else {
					final int selectedIndex = listView.getSelectionModel().getSelectedIndex();
					if (selectedIndex < (listView.getItems().size() - pageSize)) {
						listView.getSelectionModel().clearAndSelect(selectedIndex + pageSize);
						listView.scrollTo(selectedIndex + pageSize);
					} else {
						listView.getSelectionModel().clearAndSelect(listView.getItems().size() - 1);
						listView.scrollTo(listView.getItems().size() - 1);
					}
				}
				listView.refreshCells();
				break;
			case PAGE_UP:

				log.debug("listView.getSelectionModel().getSelectedItem() = {}",
						listView.getSelectionModel().getSelectedItem());
				if (listView.getSelectionModel().getSelectedItem() != null) {
					final int selectedIndex = listView.getSelectionModel().getSelectedIndex();
					// E.g. pageSize 6: index 10 goes to 4, index 4 goes to 0, and no highlight
					// goes to 0.
					if (selectedIndex >= pageSize) {
						listView.getSelectionModel().clearAndSelect(selectedIndex - pageSize);
						listView.scrollTo(selectedIndex - pageSize);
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
			case END:
				listView.getSelectionModel().clearAndSelect(listView.getItems().size() - 1);
				listView.scrollTo(listView.getItems().size() - 1);
				listView.refreshCells();
				break;
			default:
				break;
			}
		});

	}

	@Override
	public final SingleSelectionModel<T> getSelectionModel() {
		return selectionModel.get();
	}

	public final void setSelectionModel(final SingleSelectionModel<T> value) {
		selectionModel.set(value);
	}

	public final ObjectProperty<SingleSelectionModel<T>> selectionModelProperty() {
		return selectionModel;
	}

	@FXML
	protected void handleMouseClicked(final MouseEvent event) {
		// get current selection
		selectItemBasedOnTextFieldValue();
		getScene().getWindow().hide();
	}

	public String getText() {
		return textProperty().get();
	}

	public void setText(final String value) {
		textProperty().set(value);
	}

	/**
	 * This is the text field's own property, so setText triggers the text listener and can start
	 * filtering.
	 */
	public StringProperty textProperty() {
		return textField.textProperty();
	}

	@Override
	public final ObservableList<T> getItems() {
		return items.get();
	}

	@Override
	public final void setItems(final ObservableList<T> value) {
		items.set(value);
	}

	@Override
	public final ObjectProperty<ObservableList<T>> itemsProperty() {
		return items;
	}

	/**
	 * After content changes, moves the selected index to the selected item's new position; if item
	 * B at index 1 stays and A before it is removed, the index becomes 0. The cast requires the
	 * nested selection model.
	 */
	private final ListChangeListener<T> itemsListener = new ListChangeListener<T>() {
		@Override
		public void onChanged(final ListChangeListener.Change<? extends T> c) {
			SingleSelectionModel<T> sm = getSelectionModel();
			if (sm != null) {
				if ((getItems() == null || getItems().isEmpty())) {
					sm.clearSelection();
				} else {
					final int newIndex = getItems().indexOf(sm.getSelectedItem());
					((AsqComboBoxListViewSelectionModel<T>) sm).setSelectIndex(newIndex);
				}
			}

			if (sm != null) {
				// clear the selection once the selected item has been removed
				T selectedItem = sm.getSelectedItem();
				// Walks every part of the change, clearing the selection if any part removed the
				// selected item.
				while (c.next()) {
					if (selectedItem == null || !c.getRemoved().contains(selectedItem))
						continue;
					sm.clearSelection();
					break;
				}
			}
		}
	};

	private final ObjectProperty<ObservableList<T>> items = new ObjectPropertyBase<ObservableList<T>>() {

		private ObservableList<T> old;

		@Override
		protected void invalidated() {

			final ObservableList<T> newItems = get();
			// Compared by identity, so setting the same list again moves no listeners and changes
			// no selection.
			if (old != newItems) {
				if (old != null) {
					old.removeListener(itemsListener);
				}
				if (newItems != null) {
					newItems.addListener(itemsListener);
				}
				SingleSelectionModel<T> sm = getSelectionModel();
				if (sm != null) {
					// An empty new list unsets the index; a selected item whose index was lost is
					// relocated in the new list; every other case clears the selection.
					if ((newItems != null && newItems.isEmpty())) {
						((AsqComboBoxListViewSelectionModel<T>) sm).setSelectIndex(-1);
					} else {
						if ((sm.getSelectedIndex() == -1) && (sm.getSelectedItem() != null)) {
							int newIndex = getItems().indexOf(sm.getSelectedItem());
							if (newIndex != -1) {
								((AsqComboBoxListViewSelectionModel<T>) sm).setSelectIndex(newIndex);
							}
						} else {
							sm.clearSelection();
						}
					}
				}
				old = newItems;
			}
		}

		@Override
		public Object getBean() {
			return AbstractComboBoxListViewControl.this;
		}

		@Override
		public String getName() {
			return "items";
		}
	};

	@Override
	public void refreshList() {
		// Shows the full item list as a copy, hidden while the two deferred passes below size it
		// and restore the selection.
		ObservableList<T> listItems = FXCollections.observableList(new ArrayList<>());
		listItems.addAll(getItems());
		listView.setItems(listItems);

		listView.setVisible(false);

		Platform.runLater(() -> {
			textSetProgrammatically = true;
			isRefreshing = true;

			textField.requestFocus();

			// Highlights row 0 before the row-height lookup; the flags set above keep this
			// highlight from writing the text field.
			listView.getSelectionModel().clearAndSelect(0);

			listView.refreshCells();

			// E.g. 8 items with 24px rows give 8 * 24 + 2 = 194, plus getUnmodifiableHeight for
			// the box.
			listView.setPrefHeight(listView.getItems().size() * getListViewRowHeight() + HEIGHT_MARGIN);
			vbox.setPrefHeight(getUnmodifiableHeight() + listView.getPrefHeight());

			Platform.runLater(() -> {
				log.debug("on Show getSelectionModel().getSelectedItem() = {}", getSelectionModel().getSelectedItem());
				String selectedText = "";
				// set selection in listView
				if (getSelectionModel().getSelectedItem() != null) {
					// The committed index fits the list view because the list view holds a copy of
					// all items in the same order.
					final int selectedIndex = getSelectionModel().getSelectedIndex();
					log.debug("selectedIndex = {}", selectedIndex);
					listView.getSelectionModel().clearAndSelect(selectedIndex);
					listView.scrollTo(selectedIndex);
					selectedText = formatter.format(listView.getSelectionModel().getSelectedItem());
				} else {
					listView.getSelectionModel().clearSelection();
				}
				// The flags are still set, so this write does not start filtering; the field is
				// empty when nothing is committed.
				textField.setText(selectedText);
				// set caret at end of text and set selection
				if (!textField.getText().isEmpty()) {
					textField.end();
					textField.selectAll();
				}
				listView.setVisible(true);
				listView.refreshCells();
				textSetProgrammatically = false;
				isRefreshing = false;
			});
		});
	}

	public Double getPopupWidth() {
		return popupWidthProperty().get();
	}

	@Override
	public void setPopupWidth(final Double value) {
		popupWidthProperty().set(value);
	}

	/**
	 * Maps onto the inner box's preferred size; refreshList overwrites the preferred height each
	 * time it runs.
	 */
	public DoubleProperty popupWidthProperty() {
		return vbox.prefWidthProperty();
	}

	public Double getPopupHeight() {
		return popupHeightProperty().get();
	}

	public void setPopupHeight(final Double value) {
		popupHeightProperty().set(value);
	}

	public DoubleProperty popupHeightProperty() {
		return vbox.prefHeightProperty();
	}

	public ListView<T> getListView() {
		return listView;
	}

	@Override
	public final Node getNode() {
		return this;
	}

	private double getListViewRowHeight() {
		// Uses the height of the first cell the CSS lookup finds, but never less than ROW_HEIGHT,
		// e.g. 30 gives 30 and 20 gives 24.
		final Node lookup = listView.lookup(".list-cell");
		if (lookup != null) {
			final double rowHeight = lookup.getBoundsInParent().getHeight();
			return rowHeight > ROW_HEIGHT ? rowHeight : ROW_HEIGHT;
		}
		return ROW_HEIGHT;
	}

	@Override
	public void disposeReferences() {
		weak.dispose();
	}

	/**
	 * Called from the constructor through loadFxml, so overrides run before subclass field
	 * initializers and must not depend on them.
	 */
	protected abstract String getSceneFile();

	/**
	 * Height of everything but the list, added to the list height when refreshList sizes the box.
	 */
	protected abstract Double getUnmodifiableHeight();

	@Override
	public void setPageSize(final int pageSize) {
		// Stored as given; the page keys use it with no bounds check.
		this.pageSize = pageSize;
	}

	/**
	 * Selects the first item whose formatted text equals the text field value,
	 * ignoring case. Clears the selection when the text field is empty.
	 */
	private void selectItemBasedOnTextFieldValue() {
		String text = textField.getText();
		if (text.isEmpty()) {
			getSelectionModel().clearSelection();
		} else {
			// Matches against the full item list, not the filtered one; if selecting throws, the
			// loop tries later matches, and with no match the selection stays unchanged.
			for (int i = 0; i < getItems().size(); i++) {
				if (text.equalsIgnoreCase(formatter.format(getItems().get(i)))) {
					try {
						getSelectionModel().clearAndSelect(i);
						return;
					} catch (Exception e) {
						// just ignore
					}
				}
			}
		}
	}

	@Override
	public final void setFormatter(final StringFormatter<T> formatter) {
		this.formatter = formatter;
	}

	/**
	 * Indexes always refer to the parent's full item list, read fresh on each call.
	 */
	static class AsqComboBoxListViewSelectionModel<T> extends SingleSelectionModel<T> {
		private final AsqComboBoxListViewParentControl<T> parent;

		public AsqComboBoxListViewSelectionModel(final AsqComboBoxListViewParentControl<T> control) {
			if (control == null) {
				throw new IllegalArgumentException("AsqComboBoxListViewParentControl can not be null");
			}

			this.parent = control;

			final ListChangeListener<T> itemsContentObserver = new ListChangeListener<T>() {
				@Override
				public void onChanged(final ListChangeListener.Change<? extends T> c) {
					// An emptied list unsets the index; a selected item that lost its index is
					// looked up again.
					if (parent.getItems() == null || parent.getItems().isEmpty()) {
						setSelectedIndex(-1);
					} else {
						if (getSelectedIndex() == -1 && getSelectedItem() != null) {
							final int newIndex = parent.getItems().indexOf(getSelectedItem());
							if (newIndex != -1) {
								setSelectedIndex(newIndex);
							}
						}
					}
				}
			};
			// if the list of items contained in the parent changes we need to
			// refresh our
			// rendering when the content of the items list changes.
			if (parent.getItems() != null) {
				parent.getItems().addListener(itemsContentObserver);
			}

			// if the items property in the parent changes, we observe the new
			// value here for content changes.
			final ChangeListener<ObservableList<T>> itemsObserver = new ChangeListener<ObservableList<T>>() {
				@Override
				public void changed(final ObservableValue<? extends ObservableList<T>> valueModel,
						final ObservableList<T> oldList, final ObservableList<T> newList) {
					if (oldList != null) {
						oldList.removeListener(itemsContentObserver);
					}
					if (newList != null) {
						newList.addListener(itemsContentObserver);
					}

					// setSelectedIndex changes only the index, so the selected item survives the
					// reset and is then located in the new list, if present.
					setSelectedIndex(-1);
					if (getSelectedItem() != null) {
						final int newIndex = parent.getItems().indexOf(getSelectedItem());
						if (newIndex != -1) {
							setSelectedIndex(newIndex);
						}
					}
				}
			};
			parent.itemsProperty().addListener(itemsObserver);
		}

		@Override
		protected T getModelItem(final int index) {
			final ObservableList<T> items = parent.getItems();
			if (items == null) {
				return null;
			}

			// Out-of-range indexes, including -1, give null instead of throwing.
			if (index < 0 || index >= items.size()) {
				return null;
			}

			return items.get(index);
		}

		@Override
		protected int getItemCount() {
			final ObservableList<T> items = parent.getItems();
			return items == null ? 0 : items.size();
		}

		protected void setSelectIndex(final int index) {
			// Exposes the inherited protected setter to the enclosing control.
			super.setSelectedIndex(index);
		}
	}

}

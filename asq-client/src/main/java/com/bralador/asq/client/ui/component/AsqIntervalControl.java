/*
 * A JavaFX component for picking an interval: the user chooses a start value and an end value from
 * two list controls, each shown in a popup, and the choices appear as formatted text in two labels
 * and as read-only item properties. initialize must run first, because it creates the two lists,
 * the popupWidth property and the weak adapter. It links each list's selection to its label text
 * and item property, and passes popupWidth changes on to both lists. Clicking a label builds a new
 * popup around the matching list and places it next to the control. A scroll event hides it again.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.text.Text;
import javafx.stage.Popup;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AsqIntervalControl<T> extends AbstractComponent implements WeakContainer
{
	/**
	 * Applied to both lists in initialize.
	 */
	private static final int DEFAULT_PAGE_SIZE = 3;
	/**
	 * Used as both the max and the preferred height of each list.
	 */
	private static final double DEFAULT_BOX_HEIGHT = 100;

	/**
	 * Only read-only views of these wrappers are published, so outside code can change the items
	 * only through the select and set methods.
	 */
	private final ReadOnlyObjectWrapper<T> startItem = new ReadOnlyObjectWrapper<>(this, "startItem");
	private final ReadOnlyObjectWrapper<T> endItem = new ReadOnlyObjectWrapper<>(this, "endItem");
	/**
	 * Created in initialize with a default of 180, so it is null before initialize runs.
	 */
	protected DoubleProperty popupWidth;
	protected WeakAdapter weak;
	/**
	 * Defaults to formatValue, which uses toString. It is used for the label text and is handed to
	 * both lists.
	 */
	protected StringFormatter<T> formatter;

	@FXML
	private Text caption;

	@FXML
	private Label startValue;

	@FXML
	private Label endValue;

	private AsqComboBoxListViewControl<T> startList;
	private AsqComboBoxListViewControl<T> endList;
	/**
	 * A new popup replaces this one on each label click. It is null until the first click, which
	 * is why the show and hide methods check it.
	 */
	private Popup popup;

	public AsqIntervalControl()
	{
		super();
	}

	@Override
	public void initialize(final URL url, final ResourceBundle rb)
	{
		super.initialize(url, rb);

		this.popupWidth = new SimpleDoubleProperty(this, "popupWidth", 180);
		this.formatter = this::formatValue;
		this.weak = new WeakAdapter();

		// The listener is registered through the WeakAdapter so that disposeReferences can release
		// it. startList and endList are assigned below, before any width change can fire. Only
		// values above -1 are passed on, so setPopupWidth(-1) leaves the lists' widths unchanged.
		this.weak.addChangeListener((ObservableValue) this.popupWidthProperty(), new ChangeListener<Object>()
		{
			@Override
			public void changed(final ObservableValue<? extends Object> ov, final Object oldValue, final Object newValue)
			{
				// The new value of a DoubleProperty arrives boxed as a Double and is unboxed here.
				final double value = (double) newValue;
				if (value > -1)
				{
					AsqIntervalControl.this.startList.setPopupWidth(value);
					AsqIntervalControl.this.endList.setPopupWidth(value);
				}
			}
		});

		this.startList = new AsqComboBoxListViewControl<>();
		this.endList = new AsqComboBoxListViewControl<>();

		this.startList.setPageSize(DEFAULT_PAGE_SIZE);
		this.startList.setMaxHeight(DEFAULT_BOX_HEIGHT);
		this.startList.setPrefHeight(DEFAULT_BOX_HEIGHT);
		this.startList.setFormatter(this.formatter);

		this.endList.setPageSize(DEFAULT_PAGE_SIZE);
		this.endList.setMaxHeight(DEFAULT_BOX_HEIGHT);
		this.endList.setPrefHeight(DEFAULT_BOX_HEIGHT);
		this.endList.setFormatter(this.formatter);

		// A start selection updates both the label text and the published startItem. A cleared
		// selection (null) sets both to null, so the label text becomes null rather than the empty
		// string that selectStart uses.
		this.startList.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<T>()
		{
			@Override
			public void changed(final ObservableValue<? extends T> ov, final T oldValue, final T newValue)
			{
				if (newValue != null)
				{
					AsqIntervalControl.this.setStartText(AsqIntervalControl.this.formatter.format(newValue));
					AsqIntervalControl.this.startItem.set(newValue);
				} else
				{
					AsqIntervalControl.this.setStartText(null);
					AsqIntervalControl.this.startItem.set(null);
				}
			}
		});
		// Does the same for the end list as the start listener does for the start list.
		this.endList.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<T>()
		{
			@Override
			public void changed(final ObservableValue<? extends T> ov, final T oldValue, final T newValue)
			{
				if (newValue != null)
				{
					AsqIntervalControl.this.setEndText(AsqIntervalControl.this.formatter.format(newValue));
					AsqIntervalControl.this.endItem.set(newValue);
				} else
				{
					AsqIntervalControl.this.setEndText(null);
					AsqIntervalControl.this.endItem.set(null);
				}
			}
		});
	}

	// ------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------

	/**
	 * update current start value and publish the event
	 */
	public final void selectStart(T value)
	{
		// A null value shows empty text and never reaches the formatter. setStartItem then also
		// selects the value in the list, and if that changes the selection the list's listener
		// writes the same formatted text again.
		if (value == null)
		{
			this.setStartText("");
		} else
		{
			this.setStartText(this.formatter.format(value));
		}
		this.setStartItem(value);
	}

	/**
	 * Works like selectStart, for the end label and the end list.
	 */
	public final void selectEnd(T value)
	{
		if (value == null)
		{
			this.setEndText("");
		} else
		{
			this.setEndText(this.formatter.format(value));
		}
		this.setEndItem(value);
	}

	// ------------------------------------------------------------------------
	// Values
	// ------------------------------------------------------------------------

	public final String getStartText()
	{
		return this.startTextProperty().get();
	}

	public final void setStartText(String value)
	{
		this.startTextProperty().set(value);
	}

	public final StringProperty startTextProperty()
	{
		// Returns the FXML-injected label's own text property, so binding to it drives the label
		// directly. It is only usable after FXML injection.
		return this.startValue.textProperty();
	}

	public final String getEndText()
	{
		return this.endTextProperty().get();
	}

	public final void setEndText(String value)
	{
		this.endTextProperty().set(value);
	}

	public final StringProperty endTextProperty()
	{
		return this.endValue.textProperty();
	}

	// ------------------------------------------------------------------------
	// Popup
	// ------------------------------------------------------------------------

	private void initializePopup(AsqComboBoxListViewControl<T> comboList)
	{
		// Each call creates a fresh popup with comboList as its content. Any earlier popup is
		// replaced in the field without being hidden here.
		PlatformHelper.run(() ->
		{
			this.popup = new Popup();
			// The popup hides on an outside click or on Escape, and consumes the click that hides
			// it. With autoFix off, it is not moved back onto the screen.
			this.popup.setAutoHide(true);
			this.popup.setAutoFix(false);
			this.popup.setConsumeAutoHidingEvents(true);
			this.popup.setHideOnEscape(true);
			this.popup.getContent().add(comboList);
		});
	}

	private void showPopup(AsqComboBoxListViewControl<T> comboList, double shift)
	{
		if (this.popup != null)
		{
			// Screen position is the window origin plus the control's bounds in scene space. For
			// example, window x=100, maxX=400 and shift -150 give popup x=350. For y, "- -15" adds
			// 15, so window y=50 and maxY=200 give y=265.
			final double x = getScene().getWindow().getX();
			final double y = getScene().getWindow().getY();

			Bounds localBounds = localToScene(getBoundsInLocal());

			this.popup.setX(x + localBounds.getMaxX() + shift);
			this.popup.setY(y + localBounds.getMaxY() - -15);

			// The list is refreshed before the popup is shown.
			comboList.refreshList();
			this.popup.show(getScene().getWindow());
		}
	}

	// ------------------------------------------------------------------------
	// Caption
	// ------------------------------------------------------------------------

	public final String getCaption()
	{
		return this.captionProperty().get();
	}

	public final void setCaption(String value)
	{
		this.captionProperty().set(value);
	}

	public final StringProperty captionProperty()
	{
		return this.caption.textProperty();
	}

	// ------------------------------------------------------------------------
	// Items
	// ------------------------------------------------------------------------

	public final ReadOnlyObjectProperty<T> startItemProperty()
	{
		return this.startItem.getReadOnlyProperty();
	}

	public final ReadOnlyObjectProperty<T> endItemProperty()
	{
		return this.endItem.getReadOnlyProperty();
	}

	/**
	 * FXCollections.observableList wraps the given list without copying it, so both controls read
	 * the same data. There are two separate wrappers, though, so a change made through one wrapper
	 * notifies only that wrapper's listeners.
	 */
	public final void setItems(List<T> value)
	{
		this.startList.setItems(FXCollections.observableList(value));
		this.endList.setItems(FXCollections.observableList(value));
	}

	public final ObservableList<T> getStartItems()
	{
		return this.startList.getItems();
	}

	public final ObservableList<T> getEndItems()
	{
		return this.endList.getItems();
	}

	/**
	 * Reads the list's live selection rather than the startItem wrapper. The two normally agree,
	 * because the selection listener and setStartItem update both.
	 */
	public final T getStartItem()
	{
		return this.startList.getSelectionModel().getSelectedItem();
	}

	public final void setStartItem(T value)
	{
		// The wrapper is set before the list is selected. If the selection changes, the listener
		// sets the same value again.
		this.startItem.set(value);
		this.startList.getSelectionModel().select(value);
	}

	public final T getEndItem()
	{
		return this.endList.getSelectionModel().getSelectedItem();
	}

	public final void setEndItem(T value)
	{
		this.endItem.set(value);
		this.endList.getSelectionModel().select(value);
	}

	// ------------------------------------------------------------------------
	// Events
	// ------------------------------------------------------------------------

	@Override
	public String getSceneFile()
	{
		// The FXML layout that supplies caption, startValue and endValue.
		return "fxml/component/intervalControl.fxml";
	}

	@FXML
	protected void handleMouseStartValueClicked(MouseEvent event)
	{
		// The start popup opens 150 px left of the control's right edge, and the end popup opens
		// 30 px left of it, so the two appear at different places.
		PlatformHelper.run(() ->
		{
			this.initializePopup(this.startList);
			this.showPopup(this.startList, -150D);
		});
	}

	@FXML
	protected void handleMouseEndValueClicked(MouseEvent event)
	{
		PlatformHelper.run(() ->
		{
			this.initializePopup(this.endList);
			this.showPopup(this.endList, -30D);
		});
	}

	/**
	 * The popup is only hidden here. It stays in the field until the next click replaces it.
	 */
	@FXML
	protected void handleScrollEvent(ScrollEvent event)
	{
		if (this.popup != null)
		{
			log.debug("in Scroll event");
			if (this.popup.isShowing())
			{
				this.popup.hide();
			}
		}
	}

	public final Popup getPopup()
	{
		return this.popup;
	}

	/**
	 * Safe to call before any popup exists or when it is already hidden.
	 */
	void hidePopup()
	{
		if (this.popup != null && this.popup.isShowing())
		{
			this.popup.hide();
		}
	}

	public final double getPopupWidth()
	{
		return this.popupWidthProperty().get();
	}

	public final void setPopupWidth(double value)
	{
		this.popupWidthProperty().set(value);
	}

	public final DoubleProperty popupWidthProperty()
	{
		return this.popupWidth;
	}

	// ------------------------------------------------------------------------
	// Helper
	// ------------------------------------------------------------------------

	@Override
	public void disposeReferences()
	{
		// Releases the popupWidth listener registered through the weak adapter.
		this.weak.dispose();
	}

	/**
	 * Throws on null. Every caller in this class checks for null before calling it.
	 */
	protected String formatValue(T value)
	{
		return value.toString();
	}

	/**
	 * Label text that is already shown keeps its old formatting until the next selection or select
	 * call.
	 */
	public final void setFormatter(StringFormatter<T> formatter)
	{
		this.formatter = formatter;
		this.startList.setFormatter(formatter);
		this.endList.setFormatter(formatter);
	}

}

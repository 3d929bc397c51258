/*
 * A caption, value and unit group of Text nodes loaded from an FXML layout. Caption, value and
 * unit text are exposed directly as those nodes' text properties. initialize creates showUnit
 * (default false) and unitMargin (default -1), and registers listeners for them through a
 * WeakAdapter: one toggles the unit's visibility, the other sets its right margin inside a
 * StackPane. disposeReferences releases those listeners. The error and normal style methods swap
 * the style classes on the value text.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class AsqLabelControl extends AbstractComponent implements WeakContainer
{

	private BooleanProperty showUnit;
	private DoubleProperty unitMargin;

	private WeakAdapter weak;

	@FXML
	private Text caption;

	@FXML
	private Text value;

	@FXML
	private Text unit;

	@Override
	public void initialize(final URL url, final ResourceBundle rb)
	{
		super.initialize(url, rb);

		this.showUnit = new SimpleBooleanProperty(this, "showUnit", false);
		// Values above -1 are applied as a right margin. For example, setUnitMargin(8) gives
		// Insets(0, 8, 0, 0). Setting the value back to -1 keeps the last margin that was applied.
		this.unitMargin = new SimpleDoubleProperty(this, "unitMargin", -1);
		this.weak = new WeakAdapter();

		// The showUnit listener sets the unit's visibility from the new boolean value.
		this.weak.addChangeListener(this.showUnitProperty(), new ChangeListener<Boolean>()
		{
			@Override
			public void changed(final ObservableValue<? extends Boolean> ov, final Boolean oldValue, final Boolean newValue)
			{
				AsqLabelControl.this.unit.setVisible(newValue);
			}
		});

		// The listener is raw-typed, so the new value arrives as a boxed Double and is unboxed
		// below.
		this.weak.addChangeListener(this.unitMarginProperty(), new ChangeListener()
		{
			@Override
			public void changed(final ObservableValue ov, final Object oldValue, final Object newValue)
			{
				final double margin = (double) newValue;
				if (margin > -1)
				{
					StackPane.setMargin(AsqLabelControl.this.unit, new Insets(0.0D, margin, 0.0D, 0.0D));
				}
			}
		});

		// Change listeners fire only on a change, so the unit is hidden here to match the false
		// default of showUnit.
		this.unit.setVisible(false);
	}

	@Override
	public String getSceneFile()
	{
		return "fxml/component/labelControl.fxml";
	}

	public String getValue()
	{
		return this.valueProperty().get();
	}

	public void setValue(String value)
	{
		this.valueProperty().set(value);
	}

	public StringProperty valueProperty()
	{
		return this.value.textProperty();
	}

	public String getCaption()
	{
		return this.captionProperty().get();
	}

	public void setCaption(String value)
	{
		this.captionProperty().set(value);
	}

	public StringProperty captionProperty()
	{
		return this.caption.textProperty();
	}

	public String getMeasurementUnit()
	{
		return this.measurementUnitProperty().get();
	}

	public void setMeasurementUnit(String value)
	{
		this.measurementUnitProperty().set(value);
	}

	public StringProperty measurementUnitProperty()
	{
		return this.unit.textProperty();
	}

	public final boolean getShowUnit()
	{
		return this.showUnitProperty().get();
	}

	public final void setShowUnit(boolean value)
	{
		this.showUnitProperty().set(value);
	}

	public BooleanProperty showUnitProperty()
	{
		return this.showUnit;
	}

	public final double getUnitMargin()
	{
		return this.unitMarginProperty().get();
	}

	public final void setUnitMargin(double value)
	{
		this.unitMarginProperty().set(value);
	}

	public DoubleProperty unitMarginProperty()
	{
		return this.unitMargin;
	}

	@Override
	public void disposeReferences()
	{
		this.weak.dispose();
	}
	
	public void setErrorStyle()
	{
		// clear() also removes any classes set in the FXML, so "text" is added back together with
		// the state class.
		this.value.getStyleClass().clear();
		this.value.getStyleClass().addAll("text", "asq-text-pane-label-error");
	}
	
	public void setNormalStyle()
	{
		this.value.getStyleClass().clear();
		this.value.getStyleClass().addAll("text", "asq-text-pane-label");
	}

}

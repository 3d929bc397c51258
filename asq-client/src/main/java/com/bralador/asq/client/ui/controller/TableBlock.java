/*
 * Lays out a table section as one caption row plus data rows stacked in a StackPane, with each row
 * pushed down by a top margin. It keeps the caption pinned at the top of an outer ScrollPane while
 * the user scrolls. setCaption stores the outer pane, the container and the caption's start
 * offset. assignChangeListener then binds vPosition to the pane's vertical value so the scroll
 * listener can move the caption. Rows that carry prices are kept aside, and any edit of their
 * price text recomputes the subtotal shown in the caption.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.controller.sfc.SfcPartEditRowControl;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TableBlock<T extends Node> extends AbstractComponent implements WeakContainer {

    public static final double ROW_HEIGHT = 34;

    private static final String EMPTY_VALUE = "";
    /**
     * Mirrors the outer ScrollPane's vvalue once assignChangeListener binds it; listener watches
     * this property rather than the pane.
     */
    private final DoubleProperty vPosition = new SimpleDoubleProperty();
    /**
     * Scroll distance in pixels at which the caption starts to follow, set by setCaption as
     * ROW_HEIGHT * (rowCount - 1).
     */
    private double initPosition;
    private Object object;
    @FXML
    private TableCaptionRow caption;
    @FXML
    private StackPane content;
    @FXML
    private ScrollPane parentScrollPane;
    @FXML
    private VBox parentContainer;

    private final ChangeListener<Object> listener = new ChangeListener<>() {
        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
            // Turns the scroll fraction into pixels: the scrollable distance is container height
            // minus pane height, e.g. 800 - 300 = 500, so a value of 0.2 gives y = 100.
            double diff = parentContainer.getHeight() - parentScrollPane.getHeight();
            double y = (Double) newValue * diff;
            // Only an exact positive zero matches these raw bits, which means the pane is at its
            // top, and the caption is reset there.
            if (Double.doubleToRawLongBits(y) == 0) {
                caption.setTranslateY(0);
                return;
            }
            // Past the start offset the caption shifts down by the overshoot, rounded to whole
            // pixels: with initPosition 68 and y 100 it moves by 32.
            if (y >= initPosition) {
                double value = y - initPosition;
                value = Math.round(value);
                caption.setTranslateY(value);
            } else {
                if (Double.doubleToRawLongBits(caption.getTranslateY()) != 0)
                    caption.setTranslateY(0);
            }
        }
    };
    private List<T> rows;

    private WeakAdapter weak;

    private String subsystemName;
    private String componentName;
    private int rowCount;
    private List<SfcPartEditRowControl> rowWithPrices;

    @Override
    public String getSceneFile() {
        return "fxml/tableBlock.fxml";
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        rows = new ArrayList<>();
        rowWithPrices = new ArrayList<>();
        // The lists and the adapter must exist before addRow or assignChangeListener runs, since
        // both use them.
        weak = WeakAdapter.instantiate(weak);
    }

    public List<T> getRows() {
        return rows;
    }

    public void addRow(T row) {
        StackPane.setAlignment(row, Pos.TOP_LEFT);
        // The margin is computed before the row joins rows, so the row at index n sits (n + 1) row
        // heights down: the first at 34 and the second at 68, which leaves the top slot free.
        StackPane.setMargin(row, new Insets(ROW_HEIGHT * (rows.size() + 1), 0, 0, 0));
        content.getChildren().add(row);
        rows.add(row);
        // Priced rows get a listener on their price text so the subtotal follows each edit.
        if (row instanceof SfcPartEditRowControl sfcPartEditRowControl) {
            rowWithPrices.add(sfcPartEditRowControl);
            initPriceChangeListener(sfcPartEditRowControl.getTxtPrice());
        }
    }

    public void clear() {
        PlatformHelper.deepClearChildren(content);
        rows.clear();
        rowWithPrices.clear();
    }

    public void setMainCaption(String componentName, ScrollPane parentScrollPane, VBox parentContainer, int rowCount) {
        caption.setMainCaptionStyle();
        // The main caption has empty subsystem and extra field texts and takes the non-bold path.
        setCaption(EMPTY_VALUE, componentName, parentScrollPane, parentContainer, rowCount, false, EMPTY_VALUE);
    }

    public void setCaption(String subsystemName, String componentName, ScrollPane parentScrollPane, VBox parentContainer, int rowCount, boolean numberOfMilkings, String extraFieldName) {
        this.subsystemName = subsystemName;
        this.componentName = componentName;
        this.rowCount = rowCount;
        // These replace the FXML-injected pane and container, and the scroll listener reads their
        // heights.
        this.parentScrollPane = parentScrollPane;
        this.parentContainer = parentContainer;

        if (numberOfMilkings) {
            caption.setSubsystemName(subsystemName, "-fx-font-weight: bold", 90d);
            caption.setExtraFieldName(extraFieldName, "-fx-font-weight: bold", 90d);
        } else {
            caption.setSubsystemName(subsystemName);
            caption.setExtraFieldName(extraFieldName);
        }

        caption.setComponentName(componentName);
        // Example: rowCount 3 gives 34 * 2 = 68 pixels of scrolling before the caption moves.
        initPosition = ROW_HEIGHT * (rowCount - 1);
    }

    public void assignChangeListener() {
        // Removing first keeps repeated calls from registering the scroll listener twice.
        weak.remove(listener);
        // Needs parentScrollPane, so call this after setCaption; bind replaces any earlier
        // binding.
        vPosition.bind(parentScrollPane.vvalueProperty());
        weak.addChangeListener(vPosition, listener);
    }

    public final TableCaptionRow getCaption() {
        return caption;
    }

    @Override
    public void disposeReferences() {
        weak.dispose();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setMarginTxtSubsystemPrice(double insetsLeft) {
        caption.setMarginVmsTxtSubsystemPrice(insetsLeft);
    }

    public void calcSubsystemPrice() {
        if(! rowWithPrices.isEmpty()) {
            caption.setVisibleTxtSubsystemPrice(true);
            caption.setSubsystemPrice(calcSubsystemPriceWithCurrency());
        }
    }

    private String calcSubsystemPriceWithCurrency() {
        BigDecimal subsystemPrice = calculateSubsystemPrice();
        // A null or zero total shows an empty string, and compareTo makes 0.00 count as zero;
        // otherwise the formatted amount is followed by the first priced row's currency name.
        return subsystemPrice != null && subsystemPrice.compareTo(BigDecimal.ZERO) != 0 ? StringUtils.convertCurrency(subsystemPrice) + " " + rowWithPrices.getFirst().getCurrencyName() : EMPTY_VALUE;
    }


    private BigDecimal calculateSubsystemPrice() {
        // Reached only with at least one priced row, because getFirst on an empty list throws.
        if(rowWithPrices.size() > 1) {
            return rowWithPrices.stream()
                    .map(SfcPartEditRowControl::getTotalPrice)
                    .reduce((previousPrice, nextPrice) -> nextPrice.add(previousPrice, MathContext.DECIMAL64))
                    .orElse(BigDecimal.ZERO);
        } else
            return rowWithPrices.getFirst().getTotalPrice();

    }

    private void initPriceChangeListener(Text txtPrice) {
        // Registered through weak so disposeReferences can drop it; every text change triggers a
        // full recompute.
        weak.addChangeListener(txtPrice.textProperty(), (observable, oldValue, newValue) -> {
            log.debug("In txtPrice.textProperty() changeListener oldValue {} -> newValue {}", oldValue, newValue);
            calcSubsystemPrice();
        });

    }

    @Override
    public String toString() {
        return "TableBlock{" +
                "initPosition=" + initPosition +
                ", object=" + object +
                ", subsystemName=" + subsystemName +
                ", componentName=" + componentName +
                ", rowCount=" + rowCount +
                '}';
    }
}

/*
 * Shows a milking quotation group's udder hygiene detergents as a list of pre-dipping rows
 * followed by post-dipping rows, together with the group's formatted total. setGroup stores the
 * group, and fillDetails reads the quotation's detergents and calculator, filters the detergents
 * through the service and fills the list view. Each row is drawn by DetergentCell. Before reading
 * the day, week and year concentrate consumption from the calculator, the cell writes that row's
 * detergent and per-cow consumption into the calculator's shared context. A primary double-click
 * on the pane, or a primary click on the expand control, fires a GroupDblClickEvent of type
 * ON_DOUBLE_CLICK carrying this control. initialize must run before setGroup, because fillDetails
 * uses the service and the list view it prepares.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.UdderHygieneCalculationContext;
import com.bralador.asq.client.model.milking.UdderHygieneCalculator;
import com.bralador.asq.client.service.milking.UdderHygieneDetergentService;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqListView;
import com.bralador.asq.client.ui.controller.GroupControl;
import com.bralador.asq.client.ui.controller.GroupDblClickEvent;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UdderHygienePane extends AbstractComponent implements GroupControl {

    /**
     * Exact click count that MouseEvent.getClickCount must report for handleMouseClick to fire; a
     * triple click reports 3 and does not fire a second event.
     */
    private static final int DOUBLE_CLICK_COUNT = 2;
    private static final String EVENT_NAME_DOUBLE_CLICK = "ON_UDDER_PANE_DOUBLE_CLICK";
    private static final String PROP_ON_DOUBLE_CLICK = "onDoubleClick";
    private static final String EMPTY_STRING = "";
    /**
     * Event type fired by both click handlers; the handler stored in onDoubleClick is registered
     * for this type.
     */
    public static final EventType<Event> ON_DOUBLE_CLICK = new EventType<>(
            Event.ANY, EVENT_NAME_DOUBLE_CLICK);

    /**
     * Each change of the property calls invalidated, which installs the new value as the pane's
     * handler for ON_DOUBLE_CLICK, replacing the one installed before.
     */
    protected final ObjectProperty<EventHandler<Event>> onDoubleClick = new ObjectPropertyBase<EventHandler<Event>>() {
        @Override
        protected void invalidated() {
            setEventHandler(ON_DOUBLE_CLICK, get());
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return PROP_ON_DOUBLE_CLICK;
        }
    };

    /**
     * Looked up from ApplicationContext in initialize; fillDetails needs it to split detergents
     * into pre- and post-dipping entries.
     */
    private UdderHygieneDetergentService udderHygieneDetergentService;

    /**
     * Parent quotation group that contains udder hygiene and aggregates the results of calculations.
     */
    private GroupModel group;

    /**
     * Actual model of data to display.
     */
    private UdderHygieneCalculator calculator;

    /**
     * Backing list for the list view, rebuilt from scratch on every fillDetails call: pre-dipping
     * entries first, then post-dipping entries.
     */
    private List<QuotationDetergent> cells;

    @FXML
    private ImageView imgGroupWarn;

    @FXML
    private AsqListView<QuotationDetergent> listView;

    @FXML
    private Text txtTotal;

    @Override
    public final String getSceneFile() {
        return "fxml/milking/udderHygienePane.fxml";
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        udderHygieneDetergentService = ApplicationContext.getBean(UdderHygieneDetergentService.class);
        // The ListView creates cells through this factory and reuses them, calling updateItem each
        // time a cell is given a different item or becomes empty.
        listView.setCellFactory(new Callback<ListView<QuotationDetergent>, ListCell<QuotationDetergent>>() {
            @Override
            public ListCell<QuotationDetergent> call(final ListView<QuotationDetergent> list) {
                return new DetergentCell();
            }
        });
        // The total stays blank until setGroup supplies a group.
        txtTotal.setText(EMPTY_STRING);

    }

    @Override
    public GroupModel getGroup() {
        return this.group;
    }

    /**
     * Quotation group details will be displayed in UI.
     *
     * @param group
     *            Actual values the data will be gathered from.
     */
    @Override
    public void setGroup(final GroupModel group) {
        // The group must be non-null and its quotation must be a MilkingQuotation, because
        // fillDetails dereferences and casts it straight away.
        this.group = group;
        fillDetails();
    }

    /**
     * Fills in the detailed information about current group.
     *
     */
    private void fillDetails() {
        // A quotation of any other type throws ClassCastException here.
        MilkingQuotation quotation = (MilkingQuotation)group.getQuotation();
        List<QuotationDetergent> quotationDetergents = quotation.getDetergents();
        // Kept in a field because DetergentCell reads it later, when the rows are rendered.
        calculator = quotation.getUdderHygieneCalculator();

        // A null total shows an empty text rather than a formatted zero; the total is read again
        // for the log and for the text.
        if (group.getTotalSum(false) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(false));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText(EMPTY_STRING);
        }

        cells = new ArrayList<>();
        // The same detergent list is filtered twice, once with the pre-dipping consumable, usage
        // and application-method constants and once with the post-dipping ones, so the order of
        // the rows is fixed by these two calls.
        ObservableList<QuotationDetergent> preCells =
                udderHygieneDetergentService.getFilteredCellByDipping(quotation, ConsumableTypeEnum.PRE_DIPPING,
                    DetergentUsageTypeEnum.PRE_DIPPING, ApplicationMethodTypeEnum.APPMETHOD_PRE, quotationDetergents);
        ObservableList<QuotationDetergent> postCells =
                udderHygieneDetergentService.getFilteredCellByDipping(quotation, ConsumableTypeEnum.POST_DIPPING,
                    DetergentUsageTypeEnum.POST_DIPPING, ApplicationMethodTypeEnum.APPMETHOD_POST, quotationDetergents);
        cells.addAll(preCells);
        cells.addAll(postCells);
        // Wrapping the new list replaces any items from an earlier group, so calling setGroup
        // again shows only the new group's rows.
        listView.setItems(FXCollections.observableList(cells));
    }

    /**
     * registers double click event and fires {@link GroupDblClickEvent}.
     *
     * @param event
     *            Represents a mouse event to manage double click on the pane.
     */
    @FXML
    public void handleMouseClick(final MouseEvent event) {
        // Logged for every mouse click, including single clicks.
        log.debug("UdderHygienePane double clicked");
        if (event.getButton() == MouseButton.PRIMARY) {
            if (event.getClickCount() == DOUBLE_CLICK_COUNT) {
                log.debug("Double click fired");
                GroupDblClickEvent dblClickEvent = new GroupDblClickEvent(ON_DOUBLE_CLICK);
                dblClickEvent.setGroupControl(this);
                // The pane is the event target, so the handler set through onDoubleClick receives
                // the event, and getGroupControl on the event leads back to this pane.
                Event.fireEvent(this, dblClickEvent);
            }
        }
    }

    @Override
    public final ObjectProperty<EventHandler<Event>> onDoubleClickProperty() {
        return onDoubleClick;
    }

    @Override
    public final EventHandler<Event> getOnDoubleClick() {
        return onDoubleClickProperty().get();
    }

    @Override
    public final void setOnDoubleClick(final EventHandler<Event> value) {
        onDoubleClickProperty().set(value);
    }

    /**
     * Updates only the total text, not the rows; setGroup must already have been called because
     * group is dereferenced here.
     */
    @Override
    public void refresh() {
        if (this.group.getTotalSum(false) != null) {
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(false)));
        } else {
            txtTotal.setText(EMPTY_STRING);
        }
    }

    /**
     * registers expand click event and fires {@link GroupDblClickEvent}.
     *
     * @param event
     *            Represents a mouse event to manage expand click.
     */
   @FXML
   public void handleExpandClick(final MouseEvent event) {
       log.debug("UdderHygienePane expand clicked");
       // There is no click-count check, so a single primary click on the expand control fires the
       // same ON_DOUBLE_CLICK event as a double click on the pane.
       if (event.getButton() == MouseButton.PRIMARY) {
           GroupDblClickEvent dblClickEvent = new GroupDblClickEvent(ON_DOUBLE_CLICK);
           dblClickEvent.setGroupControl(this);
           Event.fireEvent(this, dblClickEvent);
       }
   }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public void setParent(final GroupsControl parent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * One list row. Its node tree is built once in the constructor and refilled by updateItem.
     * Each row carries its own column headers above its values.
     */
    class DetergentCell extends ListCell<QuotationDetergent> {

        /**
         * Per-cow consumption is converted into this milliliter unit before it is handed to the
         * calculator.
         */
        private final MeasurementUnit millilitersAnalog;
        private final ConversionHelper conversionHelper = new ConversionHelper();

        private final StackPane pane;
        private final StackPane emptyPane;
        private final Text titleText;
        private final Text dayHeaderText;
        private final Text weekHeaderText;
        private final Text yearHeaderText;
        private final Label lblDetergent;
        private final Label lblConsumptionDay;
        private final Label lblConsumptionWeek;
        private final Label lblConsumptionYear;
        private final ImageView imgWarn;

        public DetergentCell() {
            millilitersAnalog = conversionHelper.getMilliLitersAnalog();
            pane = new StackPane();
            emptyPane = new StackPane();
            titleText = new Text();
            dayHeaderText = new Text();
            weekHeaderText = new Text();
            yearHeaderText = new Text();
            lblDetergent = new Label();
            lblConsumptionDay = new Label();
            lblConsumptionWeek = new Label();
            lblConsumptionYear = new Label();

            // Every child is anchored top-left or bottom-left and placed into columns by its left
            // margin: title and detergent at 10, day at 170, week at 235, year at 300. The headers
            // sit on the top line and the values on the bottom line.
            StackPane.setAlignment(titleText, Pos.TOP_LEFT);
            StackPane.setMargin(titleText, new Insets(3, 0, 0, 10));
            StackPane.setAlignment(dayHeaderText, Pos.TOP_LEFT);
            StackPane.setMargin(dayHeaderText, new Insets(3, 0, 0, 170));
            StackPane.setAlignment(weekHeaderText, Pos.TOP_LEFT);
            StackPane.setMargin(weekHeaderText, new Insets(3, 0, 0, 235));
            StackPane.setAlignment(yearHeaderText, Pos.TOP_LEFT);
            StackPane.setMargin(yearHeaderText, new Insets(3, 0, 0, 300));
            StackPane.setAlignment(lblDetergent, Pos.BOTTOM_LEFT);
            StackPane.setMargin(lblDetergent, new Insets(3, 0, 0, 10));
            StackPane.setAlignment(lblConsumptionDay, Pos.BOTTOM_LEFT);
            StackPane.setMargin(lblConsumptionDay, new Insets(3, 0, 0, 170));
            StackPane.setAlignment(lblConsumptionWeek, Pos.BOTTOM_LEFT);
            StackPane.setMargin(lblConsumptionWeek, new Insets(3, 0, 0, 235));
            StackPane.setAlignment(lblConsumptionYear, Pos.BOTTOM_LEFT);
            StackPane.setMargin(lblConsumptionYear, new Insets(3, 0, 0, 300));
            pane.setPrefSize(300, 35);
            // Same preferred size as the filled pane, so empty rows keep the height of a detergent
            // row.
            emptyPane.setPrefSize(300, 35);

            titleText.getStyleClass().add("group-pane-column-subsystem-text");
            dayHeaderText.getStyleClass().add("group-pane-column-subsystem-text");
            weekHeaderText.getStyleClass().add("group-pane-column-subsystem-text");
            yearHeaderText.getStyleClass().add("group-pane-column-subsystem-text");
            lblDetergent.getStyleClass().add("udder-pane-label-text");
            lblConsumptionDay.getStyleClass().add("udder-pane-label-text");
            lblConsumptionWeek.getStyleClass().add("udder-pane-label-text");
            lblConsumptionYear.getStyleClass().add("udder-pane-label-text");

            dayHeaderText.setText(resourceBundle.getString("udderHygienePane.label.day"));
            weekHeaderText.setText(resourceBundle.getString("udderHygienePane.label.week"));
            yearHeaderText.setText(resourceBundle.getString("udderHygienePane.label.year"));

            // With its 10px left margin, a 155px name ends at 165, just before the day column at
            // 170.
            lblDetergent.setMaxWidth(155);

            imgWarn = new ImageView();
            imgWarn.setImage(new Image("/img/alert-16.png", 16, 16, true, true));
            imgWarn.setVisible(false);
            StackPane.setAlignment(imgWarn, Pos.TOP_LEFT);
            // Places the warning icon at x=140 on the title line, between the title and the day
            // header.
            StackPane.setMargin(imgWarn, new Insets(2, 0, 0, 140));

            pane.getChildren().addAll(titleText, dayHeaderText, weekHeaderText, yearHeaderText, lblDetergent,
                    lblConsumptionDay, lblConsumptionWeek, lblConsumptionYear, imgWarn);
        }

        @Override
        public void updateItem(final QuotationDetergent item, final boolean empty) {
            super.updateItem(item, empty);

            // Reused cells can become empty, so the blank pane replaces the previous row's
            // graphic.
            if (empty) {
                clearContent();
            } else {
                addContent(item);
            }
        }

        private void clearContent() {
            setText(null);
            setGraphic(emptyPane);
        }

        private void addContent(final QuotationDetergent quotationDetergent) {
            setText(null);

            final Detergent detergent = quotationDetergent.getDetergent();

            // The name and title are set only when Utils.isTranslationEmpty reports the detergent,
            // and then its consumable type, as not empty.
            if (!Utils.isTranslationEmpty(detergent)) {
                lblDetergent.setText(detergent.getName().toUpperCase());

                ConsumableType consumableType = detergent.getConsumableType();

                if (!Utils.isTranslationEmpty(consumableType)) {
                    // The consumable type id decides the title: the pre-dipping key gives the
                    // pre-milking title and the post-dipping key gives the post-milking title. For
                    // the combined pre-post key, the row's usage type code decides between the
                    // two.
                    if (Utils.isInstanceKeyFound("Consumable Type Pre-dipping", consumableType.getConsumableTypeId())) {
                        titleText.setText(getPreMilkingTitle());
                    } else if (Utils.isInstanceKeyFound("Consumable Type Post-dipping", consumableType.getConsumableTypeId())) {
                        titleText.setText(getPostMilkingTitle());
                    } else if (Utils.isInstanceKeyFound("Consumable Type Pre-post-dipping", consumableType.getConsumableTypeId())) {
                        if (quotationDetergent.getUsageTypeCode().equals(DetergentUsageTypeEnum.PRE_DIPPING)) {
                            titleText.setText(getPreMilkingTitle());
                        } else if (quotationDetergent.getUsageTypeCode().equals(DetergentUsageTypeEnum.POST_DIPPING)) {
                            titleText.setText(getPostMilkingTitle());
                        }
                    }
                }
            }

            // Both a per-cow amount and its unit are needed for the calculation; otherwise all
            // three consumption labels are cleared.
            if (quotationDetergent.getConsumptionPerCow() != null && quotationDetergent.getUserMeasurementUnit() != null) {
                // Converts the per-cow amount from the user's chosen unit into milliliters, so the
                // calculator always receives milliliters whatever unit was entered.
                BigDecimal consumptionPerCow = conversionHelper.convertValue(
                        quotationDetergent.getConsumptionPerCow(), quotationDetergent.getUserMeasurementUnit(), millilitersAnalog);
                // Shown when the calculator returns null for a period.
                String consumptionPerDayStr = "0";
                String consumptionPerWeekStr = "0";
                String consumptionPerYearStr = "0";
                MeasurementUnit measurementUnit = detergent.getMeasurementUnit();

                // The calculator's context is shared by all rows. This row's detergent and
                // milliliter amount must be written before the three getters run, or the results
                // would belong to whichever row was rendered last.
                UdderHygieneCalculationContext context = calculator.getContext();
                context.setDetergent(quotationDetergent);
                context.setConsumptionPerCow(consumptionPerCow);
                context.setConsumptionPerCowMeasurementUnit(millilitersAnalog);

                BigDecimal consumptionPerDay = calculator.getConcentrateConsumptionPerDay();
                if (consumptionPerDay != null) {
                    // Two decimal places.
                    consumptionPerDayStr = StringUtils.convertBigDecimal(consumptionPerDay, 2);
                }

                BigDecimal consumptionPerWeek = calculator.getConcentrateConsumptionPerWeek();
                if (consumptionPerWeek != null) {
                    consumptionPerWeekStr = StringUtils.convertBigDecimal(consumptionPerWeek, 2);
                }

                BigDecimal consumptionPerYear = calculator.getConcentrateConsumptionPerYear();
                if (consumptionPerYear != null) {
                    consumptionPerYearStr = StringUtils.convertBigDecimal(consumptionPerYear, 2);
                }

                String unitName;
                // The unit label follows the detergent's measurement unit type: weight units show
                // the session's weight unit name, and everything else shows the volume unit name.
                // The value and the name are joined by a space.
                if (MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())) {
                    unitName = UserSession.getInstance().getWeightUnit().getName();
                } else {
                    unitName = UserSession.getInstance().getVolumeUnit().getName();
                }
                lblConsumptionDay.setText(consumptionPerDayStr + " " + unitName);
                lblConsumptionWeek.setText(consumptionPerWeekStr + " " + unitName);
                lblConsumptionYear.setText(consumptionPerYearStr + " " + unitName);
            } else {
                lblConsumptionDay.setText(EMPTY_STRING);
                lblConsumptionWeek.setText(EMPTY_STRING);
                lblConsumptionYear.setText(EMPTY_STRING);
            }

            imgWarn.setVisible(detergent.getIncompatible());

            // A row whose detergent is incompatible also turns on the pane-level warning icon. The
            // change runs through PlatformHelper.run, because it touches a node outside this cell.
            if (imgWarn.isVisible()) {
                PlatformHelper.run(() -> {
                    imgGroupWarn.setVisible(true);
                });
            }

            setGraphic(pane);
        }

        private String getPreMilkingTitle() {
            return resourceBundle.getString(
                          "udderHygienePane.label.preMilking");
        }

        private String getPostMilkingTitle() {
            return resourceBundle.getString(
                "udderHygienePane.label.postMilking");
        }

    }

}

package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqListView;
import com.bralador.asq.client.util.ExtendedStringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Base implementation class, containing common fields and methods for panes of grouping on
 * quotation screen, to override default commonly used by group controls mechanisms, if it's required.
 *
 */
@Slf4j
public abstract class AbstractGroupPane<T> extends AbstractComponent implements GroupControl {

    private static final String EVENT_NAME_DOUBLE_CLICK = "ON_GROUP_PANE_DOUBLE_CLICK";

    private static final String PROP_ON_DOUBLE_CLICK = "onDoubleClick";
    private static final String EMPTY_STRING = "";

    /**
     * Fired both for a primary double click and for any click on the expand control. The event is
     * always a GroupDblClickEvent carrying this pane.
     */
    public static final EventType<Event> ON_DOUBLE_CLICK =
            new EventType<>(Event.ANY, EVENT_NAME_DOUBLE_CLICK);

    protected GroupModel group;
    protected GroupsControl parent;
    protected ChangeListener<Boolean> dataLoadedListener;

    /**
     * Setting this property installs its value as the ON_DOUBLE_CLICK handler on this node,
     * replacing any earlier handler.
     */
    protected final ObjectProperty<EventHandler<Event>> onDoubleClick =
               new ObjectPropertyBase<>() {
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

    @FXML
    protected Text txtGroupName;

    @FXML
    protected Text txtTotal;

    @FXML
    protected ImageView imgGroupWarn;

    @FXML
    protected AsqListView<T> listView;

    @Override
    public void initialize(final URL url, final ResourceBundle resourceBundle) {
        super.initialize(url, resourceBundle);
        txtGroupName.setText(EMPTY_STRING);
        txtTotal.setText(EMPTY_STRING);
        imgGroupWarn.setVisible(false);
        // redispatch ListView wheel scroll events to parent GroupsControl instance (to handle them there)
        // to have an ability to scroll Group Pane when mouse-cursor is over ListView
        listView.addEventFilter(ScrollEvent.ANY, scrollEvent -> {
           // && binds tighter than ||. The event is forwarded when the list has fewer than five
           // items, or on a downward scroll with the position at its end, or on an upward scroll
           // with the position exactly +0.0. For non-negative doubles the raw bits order like the
           // values, and 0L is +0.0.
           if (listView.getItems().size() < 5
               || scrollEvent.getDeltaY() < 0.0
                   && listView.getPosition() >= 1.0 // scrolling down
               || scrollEvent.getDeltaY() > 0.0
                   && Double.doubleToRawLongBits(listView.getPosition()) == 0L) { // scrolling up
                Event.fireEvent(parent, scrollEvent);
           }
        });
    }

    @Override
    public final void setParent(final GroupsControl parent) {
        this.parent = parent;
    }

    @Override
    public GroupModel getGroup() {
        return group;
    }

    @Override
    public void setGroup(final GroupModel group) {
        this.group = group;
        // fillDetails runs on every group change, so the pane shows the new group at once.
        fillDetails();
    }

    protected abstract void fillDetails();

    @FXML
    protected final void handleMouseClick(final MouseEvent mouseEvent) {
        // Only a primary-button double click opens the group. Single clicks and other buttons are
        // ignored.
        if (mouseEvent.getButton().equals(MouseButton.PRIMARY)
            && mouseEvent.getClickCount() == 2) {
            log.debug("GroupPane double clicked");
            final GroupDblClickEvent event = new GroupDblClickEvent(ON_DOUBLE_CLICK);
            event.setGroupControl(this);
            Event.fireEvent(this, event);
        }
    }

    @FXML
    protected final void handleExpandClick(final MouseEvent mouseEvent) {
        log.debug("GroupPane expand clicked");
        // Unlike the pane click, any single click here fires the same open event.
        final GroupDblClickEvent event = new GroupDblClickEvent(ON_DOUBLE_CLICK);
        event.setGroupControl(this);
        Event.fireEvent(this, event);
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

    @Override
    public void refresh() {
        // A null total leaves the label empty.
        if (group.getTotalSum(true) != null) {
            BigDecimal totalSum = group.getTotalSum(true);
            // grouping type 6 also includes the total of the first group of type 7
            if (group.getGroupingType().equals(6)) {
                // Only the first type 7 group in the quotation is added, and later ones are
                // ignored. Its total is taken with false, while this group's own total uses true.
                for (final GroupModel groupModel : group.getQuotation().getGroups()) {
                    if (groupModel.getGroupingType().equals(7)) {
                        totalSum = totalSum.add(groupModel.getTotalSum(false));
                        break;
                    }
                }
            }

            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(totalSum));
        } else {
            txtTotal.setText(EMPTY_STRING);
        }
    }

    @Override
    public Node getNode() {
        return this;
    }
}

/*
 * Dialog for one service visit, whose layout depends on which maintenance pane owns the calling
 * VisitPane: feeding, milking or cooling, with milking as the fallback. When the window starts
 * hiding, it asks the parent pane to refresh. It also provides a JavaFX-style onSavedAction
 * property tied to a custom event type. Setting that property registers its handler for the event
 * type on the dialog, and the constructor installs a default handler that only logs.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.controller.VisitPane;
import com.bralador.asq.client.ui.controller.cooling.CoolingMaintenancePane;
import com.bralador.asq.client.ui.controller.feeding.FeedingMaintenancePane;
import com.bralador.asq.client.ui.controller.milking.MilkingMaintenancePane;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.stage.Stage;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ServiceVisitDialog extends AbstractDialog {

    /**
     * A custom event type under Event.ANY; handlers set through onSavedAction are registered for
     * this type, so an event of this type fired at the dialog reaches them.
     */
    public static final EventType<Event> ON_SAVED_ACTION = new EventType<>(Event.ANY, "ON_VISIT_DIALOG_SAVED_ACTION");

    /**
     * May be null; both refreshParentPane and getSceneFile check for this before using it.
     */
    private final VisitPane parentPane;


    @Getter
    private final VisitModel visitModel;

    private final Boolean readOnly;

    public ServiceVisitDialog(Stage owner, VisitPane parentPane, VisitModel visitModel, Boolean readOnly) {
        super(owner);
        this.parentPane = parentPane;
        this.visitModel = visitModel;
        this.readOnly = readOnly;
        // Sets the minimum to the fixed 400 by 340 from the final size hooks and turns resizing
        // off.
        setMinWidth(getDialogWidth());
        setMinHeight(getDialogHeight());
        setResizable(false);
        // Runs as the window begins to hide, so the parent pane is refreshed however the dialog is
        // closed.
        setOnHiding(e -> {
            log.debug("on hiding...");
            refreshParentPane();
        });
        // The default handler only logs; a caller replaces it by calling setOnSavedAction after
        // construction.
        setOnSavedAction(e -> log.debug("on saved action..."));

    }

    private void refreshParentPane() {
        if(parentPane != null) {
            parentPane.refresh();
        }
    }

    @Override
    protected String getSceneFile() {
        // Picks the layout by the type of the parent's typed parent: FeedingMaintenancePane gives
        // feeding, MilkingMaintenancePane gives milking and CoolingMaintenancePane gives cooling.
        // A null parent pane, a null typed parent or any other type falls through to the milking
        // layout.
        if(parentPane != null) {
            if(parentPane.getTypifiedParent() instanceof FeedingMaintenancePane) {
                return "fxml/feeding/serviceVisit.fxml";
            } else if (parentPane.getTypifiedParent() instanceof MilkingMaintenancePane) {
                return "fxml/milking/serviceVisit.fxml";
            } else if (parentPane.getTypifiedParent() instanceof CoolingMaintenancePane) {
                return "fxml/cooling/serviceVisit.fxml";
            }
        }
        return "fxml/milking/serviceVisit.fxml";
    }

    @Override
    protected final Double getDialogWidth() {
        return 400.0;
    }

    @Override
    protected final Double getDialogHeight() {
        return 340.0;
    }

    public Boolean isReadOnly() {
        return readOnly;
    }

    /**
     * invalidated runs when the value changes, so the handler registered for ON_SAVED_ACTION
     * follows the property; setting it to null unregisters the handler through setEventHandler.
     */
    protected ObjectProperty<EventHandler<Event>> onSavedAction = new ObjectPropertyBase<EventHandler<Event>>() {
        @Override
        protected void invalidated() {
            setEventHandler(ON_SAVED_ACTION, get());
        }

        @Override
        public Object getBean() {
            // getBean and getName identify this as the onSavedAction property of this dialog, as
            // JavaFX property conventions expect.
            return ServiceVisitDialog.this;
        }

        @Override
        public String getName() {
            return "onSavedAction";
        }
    };

    public final ObjectProperty<EventHandler<Event>> onSavedActionProperty() {
        return onSavedAction;
    }

    /**
     * Get the handler that is called when the visit is saved.
     */
    public final EventHandler<Event> getOnSavedAction() {
        return onSavedActionProperty().get();
    }

    /**
     * Set the handler that is called when the visit is saved.
     *
     * @param value the saved action handler
     */
    public final void setOnSavedAction(EventHandler<Event> value) {
        onSavedActionProperty().set(value);
    }

}

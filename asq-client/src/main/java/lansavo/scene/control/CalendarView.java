package lansavo.scene.control;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * A calendar control that shows one month at a time and lets the user pick a date. The picked date
 * is given by {@link #selectedDateProperty()}; a click on a date cell also runs the
 * {@link #onDateCellClickActionProperty() date cell click action}.
 */
public class CalendarView extends Control {

    private static final String DEFAULT_STYLE_CLASS = "calendar-view";

    private final Locale locale;

    private final Calendar calendar;

    private final ObjectProperty<Date> selectedDate = new SimpleObjectProperty<>(this, "selectedDate");

    private final ObjectProperty<EventHandler<ActionEvent>> onDateCellClickAction
            = new SimpleObjectProperty<>(this, "onDateCellClickAction");

    /** Creates a calendar with the locale's calendar system, week start and names. */
    public CalendarView(Locale locale) {
        this(locale, Calendar.getInstance(locale));
    }

    /**
     * Creates a calendar with the given locale for the month and day names. The calendar gives the
     * time zone and the first day of the week; it is copied and is not changed by this control.
     */
    public CalendarView(Locale locale, Calendar calendar) {
        this.locale = locale;
        this.calendar = (Calendar) calendar.clone();
        getStyleClass().add(DEFAULT_STYLE_CLASS);
    }

    public Locale getLocale() {
        return locale;
    }

    /** Returns a copy of the calendar this control computes its dates with. */
    public Calendar getCalendar() {
        return (Calendar) calendar.clone();
    }

    /** The selected date, at the start of its day, or null while nothing is selected. */
    public final ObjectProperty<Date> selectedDateProperty() {
        return selectedDate;
    }

    public final Date getSelectedDate() {
        return selectedDate.get();
    }

    public final void setSelectedDate(Date date) {
        selectedDate.set(date);
    }

    /** Runs after a date cell was clicked and its date was selected. */
    public final ObjectProperty<EventHandler<ActionEvent>> onDateCellClickActionProperty() {
        return onDateCellClickAction;
    }

    public final EventHandler<ActionEvent> getOnDateCellClickAction() {
        return onDateCellClickAction.get();
    }

    public final void setOnDateCellClickAction(EventHandler<ActionEvent> handler) {
        onDateCellClickAction.set(handler);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CalendarViewSkin(this);
    }
}

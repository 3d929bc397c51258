/*
 * Builds the scene graph of a CalendarView and keeps it in step with the control. A header row
 * holds the previous and next buttons around the month label, and a grid holds a row of weekday
 * names and 42 date cells. The skin keeps its own copy of the control's calendar, set to the first
 * day of the month shown; the buttons and changes to the selected date move it, and updateCells
 * then repaints every cell. Each cell stores its Date as user data, and dateCellClicked reads it
 * back to set the control's selected date before it runs the click handler.
 */
package lansavo.scene.control;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;

/**
 * Default skin of {@link CalendarView}: a header with the month name and buttons for the previous
 * and next month, the week day names and six weeks of date cells. The colours set here are
 * defaults; a style sheet may override them through the style classes.
 */
class CalendarViewSkin extends SkinBase<CalendarView> {

    /**
     * Six rows of seven cells always hold a whole month: the first day is at most 6 cells in, and
     * 6 + 31 = 37 ≤ 42.
     */
    private static final int DAYS_PER_WEEK = 7;
    private static final int WEEKS = 6;

    /**
     * Background and Border are immutable in JavaFX, so one instance serves every cell and every
     * skin.
     */
    private static final Background CONTENT_BACKGROUND
            = new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY));
    private static final Background SELECTED_BACKGROUND
            = new Background(new BackgroundFill(Color.web("0x00a6ff"), new CornerRadii(2), Insets.EMPTY));
    private static final Border CONTENT_BORDER = new Border(new BorderStroke(Color.web("0x999999"),
            BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT));
    private static final Border TODAY_BORDER = new Border(new BorderStroke(Color.web("0x999999"),
            BorderStrokeStyle.SOLID, new CornerRadii(2), BorderWidths.DEFAULT));

    private final Label monthLabel = new Label();
    private final Label[] dayCells = new Label[DAYS_PER_WEEK * WEEKS];
    /**
     * "LLLL" is the stand-alone full month name of the locale, followed by the four-digit year.
     */
    private final SimpleDateFormat monthFormat;

    /** First day of the month shown, at the start of the day. */
    private final Calendar shownMonth;

    CalendarViewSkin(CalendarView control) {
        super(control);
        monthFormat = new SimpleDateFormat("LLLL yyyy", control.getLocale());
        // Formats in the time zone of the control's calendar, so the label names the same month
        // that shownMonth holds.
        monthFormat.setTimeZone(control.getCalendar().getTimeZone());

        // getCalendar returns a clone, so moving shownMonth never changes the control's calendar.
        shownMonth = control.getCalendar();
        // With no selected date, the month shown is the one holding the time that the control's
        // calendar carries.
        if (control.getSelectedDate() != null) {
            shownMonth.setTime(control.getSelectedDate());
        }
        toStartOfDay(shownMonth);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);

        Button previous = new Button("<");
        previous.getStyleClass().add("previous-month-button");
        previous.setOnAction(event -> moveMonth(-1));
        Button next = new Button(">");
        next.getStyleClass().add("next-month-button");
        next.setOnAction(event -> moveMonth(1));

        monthLabel.getStyleClass().add("month-label");
        monthLabel.setMaxWidth(Double.MAX_VALUE);
        monthLabel.setAlignment(Pos.CENTER);
        // The label takes all spare width, which pushes the two buttons to the edges.
        HBox.setHgrow(monthLabel, Priority.ALWAYS);
        HBox header = new HBox(previous, monthLabel, next);
        header.getStyleClass().add("header");
        header.setAlignment(Pos.CENTER);

        GridPane grid = new GridPane();
        grid.getStyleClass().add("calendar-grid");
        for (int column = 0; column < DAYS_PER_WEEK; column++) {
            ColumnConstraints constraints = new ColumnConstraints();
            constraints.setPercentWidth(100.0 / DAYS_PER_WEEK);
            constraints.setHalignment(HPos.CENTER);
            grid.getColumnConstraints().add(constraints);
        }
        // Uses "<=" on purpose: it gives WEEKS + 1 = 7 rows, row 0 for the weekday names and rows
        // 1 to 6 for the weeks, each 100/7 ≈ 14.3 % high.
        for (int row = 0; row <= WEEKS; row++) {
            RowConstraints constraints = new RowConstraints();
            constraints.setPercentHeight(100.0 / (WEEKS + 1));
            grid.getRowConstraints().add(constraints);
        }

        // The array is indexed by the Calendar day constants 1 to 7; index 0 is not used.
        String[] weekdays = DateFormatSymbols.getInstance(control.getLocale()).getShortWeekdays();
        int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
        // Rotates the names to start on the first day of the week. For example, with MONDAY (2)
        // first, column 0 gives (2 − 1 + 0) % 7 + 1 = 2, Monday, and column 6 gives (1 + 6) % 7 +
        // 1 = 1, Sunday.
        for (int column = 0; column < DAYS_PER_WEEK; column++) {
            // Calendar numbers the days of the week from SUNDAY (1) to SATURDAY (7).
            Label weekday = new Label(weekdays[(firstDayOfWeek - 1 + column) % DAYS_PER_WEEK + 1]);
            weekday.getStyleClass().add("weekday-cell");
            weekday.setTextFill(Color.web("0x999999"));
            grid.add(weekday, column, 0);
        }

        // One handler serves all cells; it finds the clicked cell from the event source.
        EventHandler<MouseEvent> cellClicked = this::dateCellClicked;
        for (int i = 0; i < dayCells.length; i++) {
            Label cell = new Label();
            cell.getStyleClass().add("date-cell");
            cell.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
            cell.setAlignment(Pos.CENTER);
            cell.setOnMouseClicked(cellClicked);
            dayCells[i] = cell;
            // Cell i goes to column i % 7 and row i / 7 + 1, below the weekday row. For example, i
            // = 9 lands in column 2, row 2.
            grid.add(cell, i % DAYS_PER_WEEK, i / DAYS_PER_WEEK + 1);
        }

        BorderPane content = new BorderPane(grid);
        content.setTop(header);
        content.getStyleClass().add("calendar-view-content");
        content.setPadding(new Insets(4));
        content.setBackground(CONTENT_BACKGROUND);
        content.setBorder(CONTENT_BORDER);
        getChildren().add(content);

        // A null selection leaves the month in place but still repaints the cells, which clears
        // the old highlight.
        registerChangeListener(control.selectedDateProperty(), observable -> {
            Date date = getSkinnable().getSelectedDate();
            if (date != null) {
                shownMonth.setTime(date);
                toStartOfDay(shownMonth);
                shownMonth.set(Calendar.DAY_OF_MONTH, 1);
            }
            updateCells();
        });

        updateCells();
    }

    /**
     * shownMonth always sits on day 1, so adding months never clamps a day. For example, 1
     * December + 1 gives 1 January of the next year.
     */
    private void moveMonth(int months) {
        shownMonth.add(Calendar.MONTH, months);
        updateCells();
    }

    /**
     * Setting the selected date triggers the listener above, so a click on a cell of another month
     * also moves the view to that month. The handler runs only after that, with the control as
     * both source and target of the event.
     */
    private void dateCellClicked(MouseEvent event) {
        CalendarView control = getSkinnable();
        Label cell = (Label) event.getSource();
        control.setSelectedDate((Date) cell.getUserData());

        EventHandler<ActionEvent> handler = control.getOnDateCellClickAction();
        if (handler != null) {
            handler.handle(new ActionEvent(control, control));
        }
    }

    /** Fills the date cells for the month shown, starting with the week that holds its first day. */
    private void updateCells() {
        monthLabel.setText(monthFormat.format(shownMonth.getTime()));

        // Today is read from the clock on every repaint, in the calendar's time zone, so the
        // marker moves on after midnight at the next update.
        Calendar today = getSkinnable().getCalendar();
        today.setTimeInMillis(System.currentTimeMillis());
        toStartOfDay(today);

        Calendar selected = null;
        if (getSkinnable().getSelectedDate() != null) {
            selected = getSkinnable().getCalendar();
            selected.setTime(getSkinnable().getSelectedDate());
            toStartOfDay(selected);
        }

        Calendar day = (Calendar) shownMonth.clone();
        // Counts the cells of the previous month before day 1. For example, if day 1 is a
        // Wednesday (4) and the week starts on Monday (2), the offset is (4 − 2 + 7) % 7 = 2.
        // Adding 7 keeps the value non-negative: a Sunday (1) with a Monday start gives (1 − 2 +
        // 7) % 7 = 6.
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + DAYS_PER_WEEK) % DAYS_PER_WEEK;
        day.add(Calendar.DAY_OF_MONTH, -offset);

        for (Label cell : dayCells) {
            boolean otherMonth = day.get(Calendar.MONTH) != shownMonth.get(Calendar.MONTH);
            boolean isSelected = selected != null && isSameDay(day, selected);
            boolean isToday = isSameDay(day, today);

            cell.setText(Integer.toString(day.get(Calendar.DAY_OF_MONTH)));
            // getTime returns a new Date at the start of that day, which dateCellClicked hands to
            // the control.
            cell.setUserData(day.getTime());
            setStyleClass(cell, "other-month", otherMonth);
            setStyleClass(cell, "selected", isSelected);
            setStyleClass(cell, "today", isToday);
            cell.setBackground(isSelected ? SELECTED_BACKGROUND : null);
            cell.setBorder(isToday ? TODAY_BORDER : null);
            cell.setTextFill(isSelected ? Color.WHITE : otherMonth ? Color.web("0x999999") : Color.BLACK);

            // Calendar rolls over the month and year ends by itself when a day is added.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * A style class list may hold duplicates, so the contains check keeps at most one copy. One
     * remove call then clears it.
     */
    private static void setStyleClass(Label cell, String styleClass, boolean present) {
        if (present) {
            if (!cell.getStyleClass().contains(styleClass)) {
                cell.getStyleClass().add(styleClass);
            }
        } else {
            cell.getStyleClass().remove(styleClass);
        }
    }

    /**
     * Ignores the time of day. Both calendars come from the control's calendar, so they share a
     * time zone and their fields are comparable. ERA keeps equal year numbers of different eras
     * apart.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Only the time fields are changed; the date stays the same.
     */
    private static void toStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}

/*
 * Drives the unit converter and the cleaning dosage calculator on the JavaFX thread through
 * SyncedHome.onFx, finds their child controls by CSS id with lookup and checks the text they show.
 * Values leave each FX callback through AtomicReference holders, because a lambda cannot assign a
 * local variable and the assertions run afterwards on the test thread. The Convert handler is
 * private, so the tests reach it by reflection and call it with a null event. Every test relies on
 * SyncedHome.open having run once first.
 */
package com.bralador.asq.client.model.quotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.ui.component.AsqUnitsFieldControl;
import com.bralador.asq.client.ui.controller.CleaningDosageCalculator;
import com.bralador.asq.client.ui.controller.UnitsConverter;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.MeasurementUnit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import javafx.event.ActionEvent;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The unit converter and the cleaning dosage calculator, loaded from their views as the screens
 * load them and used as a user uses them.
 */
class ConverterJobsTest {

    /**
     * Runs once for the whole class, not once per test.
     */
    @BeforeAll
    static void home() throws Exception {
        SyncedHome.open();
    }

    @Test
    void convertUnits() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        SyncedHome.onFx(() -> {
            try {
                UnitsConverter converter = new UnitsConverter();
                // Called before the fields are read, because unit and other search the fields'
                // items and throw NoSuchElementException when nothing matches.
                converter.refreshUnits();
                AsqUnitsFieldControl from = (AsqUnitsFieldControl) converter.lookup("#txtFromUnits");
                AsqUnitsFieldControl to = (AsqUnitsFieldControl) converter.lookup("#txtToUnits");
                // Length: 10 metres in feet (conversion 3.28084).
                from.select(unit(from, "Measurement Unit Meters"));
                // The target is the first item that differs from the source, not a named unit, so
                // the expected 32.81 depends on the list's order: 10 x 3.28084 = 32.8084, shown as
                // 32.81.
                to.select(other(to, from.selectedItemProperty().get()));
                from.setText("10");
                // The Convert button's handler.
                Method convert = UnitsConverter.class.getDeclaredMethod("btnConvertAction", ActionEvent.class);
                convert.setAccessible(true);
                // The cast makes the varargs call pass one null argument; a bare null would be
                // taken as an empty argument array and the call would fail with a wrong argument
                // count.
                convert.invoke(converter, (ActionEvent) null);
                result.set(to.getText());
            } catch (ReflectiveOperationException e) {
                // InvocationTargetException is itself a ReflectiveOperationException, so an
                // exception thrown inside the handler also ends up here and fails the test.
                throw new IllegalStateException(e);
            }
        });
        // Commas become dots, so the check holds whichever decimal separator the locale formats
        // with.
        assertEquals("32.81", result.get().replace(',', '.'));
    }

    @Test
    void calculateCleaningDosage() throws Exception {
        // Kept in a holder so that the second FX call, after the wait, reads the same calculator.
        AtomicReference<CleaningDosageCalculator> calculator = new AtomicReference<>();
        SyncedHome.onFx(() -> {
            calculator.set(new CleaningDosageCalculator());
            // Defaults: millilitres of detergent into litres of water. 50 ml into 20 l.
            ((TextField) calculator.get().lookup("#editFromAmount")).setText("50");
            ((TextField) calculator.get().lookup("#editToAmount")).setText("20");
        });
        // The result follows half a second after the last keystroke.
        Thread.sleep(1500);
        AtomicReference<String> result = new AtomicReference<>();
        // The result field is read on the FX thread, like every other control access in these
        // tests.
        SyncedHome.onFx(() -> result.set(((TextField) calculator.get().lookup("#editResultAmount")).getText()));
        // 0.001 x 50 / (1 x 20) x 100 = 0.25 %.
        assertEquals("0.25", result.get().replace(',', '.'));
    }

    @Test
    void convertBeforeChoosingAMeasure() throws Exception {
        // Keeps what the handler threw instead of letting it escape inside the FX callback, so the
        // assertion on the test thread reports it.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SyncedHome.onFx(() -> {
            try {
                // The converter as the milking summary tab shows it: no measure chosen yet.
                UnitsConverter converter = new UnitsConverter();
                ((AsqUnitsFieldControl) converter.lookup("#txtFromUnits")).setText("10");
                Method convert = UnitsConverter.class.getDeclaredMethod("btnConvertAction", ActionEvent.class);
                convert.setAccessible(true);
                convert.invoke(converter, (ActionEvent) null);
            } catch (InvocationTargetException e) {
                // getCause unwraps the handler's own exception from the reflective wrapper; if
                // nothing is caught, the holder stays null.
                failure.set(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        assertNull(failure.get());
    }

    /**
     * Keeps the item whose id equals the id Utils.getInstanceId returns for the key; Long.equals
     * compares values, and orElseThrow fails the test when no item has that id.
     */
    private static MeasurementUnit unit(AsqUnitsFieldControl field, String key) {
        Long id = Utils.getInstanceId(key);
        return field.getItems().stream().filter(unit -> unit.getMeasurementUnitId().equals(id)).findFirst().orElseThrow();
    }

    /**
     * Returns the first item that is not equal to the given unit; with a one-item list,
     * orElseThrow throws.
     */
    private static MeasurementUnit other(AsqUnitsFieldControl field, MeasurementUnit unit) {
        return field.getItems().stream().filter(candidate -> !candidate.equals(unit)).findFirst().orElseThrow();
    }
}

/*
 * Shows cleaning totals as localized text lines: session counts and total consumption per period
 * and per year, ready-to-use quantities, and total delivery. The period is a week or a month,
 * chosen by the useMonths property. The setters read that property to pick the period label, and a
 * listener resets both period lines to zero under the new label whenever it changes. Callers pass
 * every number in as an already formatted string, and disposeReferences releases the listener held
 * by the weak adapter.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.util.WeakAdapter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.text.Text;

public class CleaningTotalPane extends AbstractComponent implements WeakContainer {
    
    /**
     * Created in initialize with the value false, which selects the week label.
     */
    private BooleanProperty useMonths;
    
    @FXML
    private Text txtSessionCountCaption;
    
    @FXML
    private Text txtPeriodSessionCount;
    
    @FXML
    private Text txtYearSessionCount;
    
    @FXML
    private Text txtPeriodTotalConsumption;
    
    @FXML
    private Text txtYearTotalConsumption;
    
    @FXML
    private Text txtTotalDelivery;
    
    @FXML
    private Text txtReadyToUse;
    private WeakAdapter weak;
    
    @Override
    public String getSceneFile() {
        return "fxml/cleaningTotalPane.fxml";
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        
        useMonths = new SimpleBooleanProperty(this, "useMonths", false);
        weak = new WeakAdapter();
        // A change of period rewrites both period lines to zero instead of relabelling their
        // current values, so callers must set the period values again after changing useMonths.
        weak.addChangeListener(useMonthsProperty(), new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    txtPeriodSessionCount.setText(resourceBundle.getString("cleaningTotalPane.label.month") + ": 0");
                    txtPeriodTotalConsumption.setText(resourceBundle.getString("cleaningTotalPane.label.month") + ": 0");
                } else {
                    txtPeriodSessionCount.setText(resourceBundle.getString("cipCleaningEditPane.label.week") + ": 0");
                    txtPeriodTotalConsumption.setText(resourceBundle.getString("cipCleaningEditPane.label.week") + ": 0");
                }
            }
        });
        
        // The starting texts use the week label, matching the initial false value of useMonths.
        txtSessionCountCaption.setText("");
        
        txtPeriodSessionCount.setText(resourceBundle.getString("cipCleaningEditPane.label.week") + ": 0");
        txtPeriodTotalConsumption.setText(resourceBundle.getString("cipCleaningEditPane.label.week") + ": 0");
        
        txtYearSessionCount.setText(resourceBundle.getString("cipCleaningEditPane.label.year") + ": 0");
        txtYearTotalConsumption.setText(resourceBundle.getString("cipCleaningEditPane.label.year") + ": 0");
        // The ready-to-use line uses " - " after its label, whereas the other lines use ": ".
        txtReadyToUse.setText(resourceBundle.getString("cipCleaningEditPane.label.readyToUse") + " - 0");
    }
    
    public void setSessionCaption(String sessionCaption) {
        txtSessionCountCaption.setText(sessionCaption);
    }
    
    /**
     * The label follows the current useMonths value: for example, "12" gives "<week label>: 12"
     * when useMonths is false.
     */
    public void setPeriodSessionCount(String sessionCount) {
        if(getUseMonths()) {
            txtPeriodSessionCount.setText(resourceBundle.getString("cleaningTotalPane.label.month") + ": " + sessionCount);
        } else {
            txtPeriodSessionCount.setText(resourceBundle.getString("cipCleaningEditPane.label.week") + ": " + sessionCount);
        }
    }
    
    public void setYearSessionCount(String yearSessionCount) {
        txtYearSessionCount.setText(resourceBundle.getString("cipCleaningEditPane.label.year") + ": " + yearSessionCount);
    }
    
    /**
     * Builds "<period label>: <total> <unit>", so "40" and "L" give "<week label>: 40 L".
     */
    public void setPeriodTotalConsumption(String totalConsumption, String unitName) {
        StringBuilder sb = new StringBuilder(64);
        if(getUseMonths()) {
            sb.append(resourceBundle.getString("cleaningTotalPane.label.month")).append(": ").append(totalConsumption).append(' ').append(unitName);
        } else {
            sb.append(resourceBundle.getString("cipCleaningEditPane.label.week")).append(": ").append(totalConsumption).append(' ').append(unitName);
        }
        txtPeriodTotalConsumption.setText(sb.toString());
    }
    
    /**
     * Adds the drumSize text and the drums label after a " | " separator, for example "<year
     * label>: 2080 L | 25 <drums label>".
     */
    public void setYearTotalConsumption(String totalConsumption, String unitName, String drumSize) {
        StringBuilder sb = new StringBuilder(64);
        sb.append(resourceBundle.getString("cipCleaningEditPane.label.year")).append(": ").append(totalConsumption).append(' ').append(unitName).append(" | ").append(drumSize).append(' ').append(resourceBundle.getString("cipCleaningEditPane.label.drums"));
        txtYearTotalConsumption.setText(sb.toString());
    }

    /**
     * Puts period and year in one line, for example "<ready-to-use label> - <month label>: 5 L |
     * <year label>: 60 L".
     */
    public void setReadyToUseConsumption(String periodReadyToUse, String yearReadyToUse, String unitName) {
        StringBuilder sb = new StringBuilder(64);
        sb.append(resourceBundle.getString("cipCleaningEditPane.label.readyToUse")).append(" - ");
        if(getUseMonths()) {
            sb.append(resourceBundle.getString("cleaningTotalPane.label.month"));
        } else {
            sb.append(resourceBundle.getString("cipCleaningEditPane.label.week"));
        }
        sb.append(": ").append(periodReadyToUse).append(' ').append(unitName)
          .append(" | ").append(resourceBundle.getString("cipCleaningEditPane.label.year")).append(": ").append(yearReadyToUse).append(' ').append(unitName);
        txtReadyToUse.setText(sb.toString());
    }
    
    public void setTotalDelivery(String totalDelivery) {
        txtTotalDelivery.setText(totalDelivery);
    }

    /**
     * Resets only the consumption and ready-to-use lines to their zero texts. Session counts and
     * delivery keep their current text.
     */
    public void clearTotalConsumption() {
        if (getUseMonths()) {
            txtPeriodTotalConsumption.setText(resourceBundle.getString("cleaningTotalPane.label.month") + ": 0");
        } else {
            txtPeriodTotalConsumption.setText(resourceBundle.getString("cipCleaningEditPane.label.week") + ": 0");
        }
        txtYearTotalConsumption.setText(resourceBundle.getString("cipCleaningEditPane.label.year") + ": 0");
        txtReadyToUse.setText(resourceBundle.getString("cipCleaningEditPane.label.readyToUse") + " - 0");
    }
    
    public final boolean getUseMonths() {
        return useMonthsProperty().get();
    }

    public final void setUseMonths(boolean value) {
        useMonthsProperty().set(value);
    }

    /**
     * Bind to or listen on this property to follow the week/month choice; it is null until
     * initialize has run.
     */
    public BooleanProperty useMonthsProperty() {
        return useMonths;
    }
    
    /**
     * After this call, changing useMonths no longer resets the period lines.
     */
    @Override
    public void disposeReferences() {
        weak.dispose();
    }
    
    /**
     * Hides the session count and ready-to-use fields when the schedule is overridden.
     */
    public void initTotalsFieldVisibleByOverrideSchedule(boolean overrideSchedule) {
        // Consumption and delivery texts stay visible either way, and passing false makes the four
        // fields visible again.
        txtSessionCountCaption.setVisible(!overrideSchedule);
        txtPeriodSessionCount.setVisible(!overrideSchedule);
        txtYearSessionCount.setVisible(!overrideSchedule);
        txtReadyToUse.setVisible(!overrideSchedule);
    }
}

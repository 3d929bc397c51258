/*
 * Extends the simple service task row with a recommended interval, an agreed interval and a part
 * name, filled from the row's visit task after the base row fills its own fields. A task with an
 * additional part shows that part's article name and leaves both interval texts blank.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.utils.StringUtils;

import javafx.fxml.FXML;
import javafx.scene.text.Text;

/**
 * Represents service task row.
 * 
 */
public class ServiceProtocolComplexRow extends ServiceProtocolSimpleRow {
    @FXML
    private Text txtInterval;

    @FXML
    private Text txtAgreedInterval;

    @FXML
    private Text txtPartName;

    public ServiceProtocolComplexRow(ServiceProtocolController parent, boolean readOnly) {
        super(parent, readOnly);
    }

    /**
     * Appends a space and the unit name in lower case only when a unit is given, so an interval of
     * 6 with a unit named Months ends in " months", while a null unit leaves the bare number.
     */
    private static String formatInterval(Integer interval, FrequencyUnit unit) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.convertInteger(interval));
        if (unit != null) {
            sb.append(' ').append(unit.getName().toLowerCase());
        }
        return sb.toString();
    }

    @Override
    public String getSceneFile() {
        return "fxml/main/serviceProtocolComplexRow.fxml";
    }

    @Override
    protected void fillDetails() {
        // The base row fills its own columns first; visitTask is inherited from it and may still
        // be null.
        super.fillDetails();
        if (visitTask != null) {
            // An additional part has no interval of its own, so both interval texts are cleared.
            if (visitTask.hasAdditionalPart()) {
                txtInterval.setText("");
                txtAgreedInterval.setText("");
                txtPartName.setText(visitTask.getAdditionalPart().getArticleName());
            } else {
                // Units stay null unless Utils.isInstanceKeyFound matches the task's unit id under
                // the "Frequency Unit Months" key; in that case the month unit is used.
                FrequencyUnit recommendedFrequencyUnit = null;
                if (visitTask.getRecommendedFrequencyUnitId() != null
                        && Utils.isInstanceKeyFound("Frequency Unit Months", visitTask.getRecommendedFrequencyUnitId())) {
                    recommendedFrequencyUnit = FrequencyUnits.getInstance().getMonthUnit();
                }
                FrequencyUnit agreedFrequencyUnit = null;
                if (visitTask.getAgreedFrequencyUnitId() != null
                        && Utils.isInstanceKeyFound("Frequency Unit Months", visitTask.getAgreedFrequencyUnitId())) {
                    agreedFrequencyUnit = FrequencyUnits.getInstance().getMonthUnit();
                }

                String intervalText = formatInterval(visitTask.getRecommendedInterval(), recommendedFrequencyUnit);
                txtInterval.setText(intervalText);
                // An agreed interval of 0 falls back to the recommended interval and its unit, so
                // both texts then match.
                if (visitTask.getAgreedInterval().equals(0)) {
                    txtAgreedInterval.setText(formatInterval(visitTask.getRecommendedInterval(), recommendedFrequencyUnit));
                } else {
                    txtAgreedInterval.setText(formatInterval(visitTask.getAgreedInterval(), agreedFrequencyUnit));
                }
            }
            // This runs after either branch, so a part name replaces any article name set above.
            if (visitTask.hasPart()) {
                txtPartName.setText(visitTask.getPart().getName());
            }
        }
    }
}

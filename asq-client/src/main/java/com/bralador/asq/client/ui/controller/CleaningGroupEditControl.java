/*
 * Contract for a cleaning group editing form: it gives default dosages per detergent slot, exposes
 * the detergent edit panes including both alkaline ones, computes the edit pane height and
 * regenerates totals.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ui.AsqForm;

import java.math.BigDecimal;

public interface CleaningGroupEditControl extends AsqForm, GroupEditControl {
 
    int LOW_ALKALINE_DRUM_CONSUMPTION_THRESHOLD = 3;

    public BigDecimal getDefaultDosageForDetergent(CleaningDetergentTypeEnum detergentType);
    
    public Double calculateEditPaneHeight();
    
    public void generateTotals();
    
    public CleaningDetergentEditPane[] getDetergentPanes();
    
    public CleaningDetergentEditPane getAlkalineEditPane();
    
    public CleaningDetergentEditPane getSecondAlkalineEditPane();
    
    /**
     * An implementation that does not override refreshTabs throws UnsupportedOperationException
     * when it is called.
     */
    @Override
    default public void refreshTabs() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


}

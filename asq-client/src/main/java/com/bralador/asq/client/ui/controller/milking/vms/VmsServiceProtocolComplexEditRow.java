/*
 * A service protocol row for tasks in the VMS and VMS options groups, which adds the task's
 * reference id, module and status to the inherited simple-row details.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ui.controller.main.ServiceProtocolSimpleRow;

import javafx.fxml.FXML;
import javafx.scene.text.Text;

public class VmsServiceProtocolComplexEditRow extends ServiceProtocolSimpleRow {

    @FXML
    private transient Text txtTaskId;

    @FXML
    private transient Text txtModule;

    @FXML
    private transient Text txtStatus;
    
    public VmsServiceProtocolComplexEditRow(final VmsServiceProtocolController parent, final boolean readOnly) {
        super(parent, readOnly);
    }

    @Override
    public String getSceneFile() {
        return "fxml/milking/vms/vmsServiceProtocolComplexEditRow.fxml";
    }
    
    @Override
    public void fillDetails() {
        super.fillDetails();

        if (visitTask != null) {
            // A missing reference id leaves the id text untouched, while module and status are
            // written even when they are null.
            if (visitTask.getRefTaskId() != null) {
                txtTaskId.setText(visitTask.getRefTaskId().toString());
            }

            txtModule.setText(visitTask.getTaskModule());
            txtStatus.setText(visitTask.getTaskStatus());
        }
    }
}

/*
 * Fills one row of a VMS service protocol from a VmsSfc and a VMS count. initialize empties every
 * text, then setDetails stores both values and fills the row. After that, texts are only
 * overwritten, never cleared, so a later call with less data keeps the earlier values.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.model.milking.vms.VmsSfc;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Service task entry shown in the service protocol for the selected VMS. <br>
 * This is not the same as the whole protocol.
 */
@Slf4j
public class VmsServiceTaskRow extends AbstractComponent {

    /**
     * Service entry whose service task and optional replacement part fill the row.
     */
    private VmsSfc sfc;
    /**
     * Number of VMS units, shown as plain text.
     */
    private int vmsCount;
    
    @FXML private Text txtNumberOfVms;
    @FXML private Text txtServiceType;
    @FXML private Text txtServiceTask;
    @FXML private TextField txtArtNumber;
    @FXML private TextField txtPartName;

    @Override
    public String getSceneFile() {
        return "fxml/milking/vms/serviceTaskRow.fxml";
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        txtNumberOfVms.setText("");
        txtServiceType.setText("");
        txtServiceTask.setText("");
        txtArtNumber.setText("");
        txtPartName.setText("");
    }

    public void setDetails(VmsSfc sfc, int vmsCount) {
        this.sfc = sfc;
        this.vmsCount = vmsCount;
        fillDetails();
    }

    private void fillDetails() {
        ServiceTask serviceTask = sfc.getServiceTask();
        // The service type and task names are written only when their translation is not empty;
        // otherwise the text stays blank from initialize.
        if (Utils.isTranslationEmpty(serviceTask.getServiceType()) == false) {
            txtServiceType.setText(serviceTask.getServiceType().getName());
        }
        if (Utils.isTranslationEmpty(serviceTask) == false) {
            txtServiceTask.setText(serviceTask.getName());
        }   
        txtNumberOfVms.setText(String.valueOf(vmsCount));
        // Part fields are filled only when the entry has a part; the article number is set
        // regardless of translation, and the name only when its translation is not empty.
        if (sfc.hasPart()) {
            Part part = sfc.getPart();
            log.debug("Replacement part = {}", part.getName());
            txtArtNumber.setText(part.getPartArticleNumber());
            if (Utils.isTranslationEmpty(part) == false) {
                txtPartName.setText(part.getName());
            }
        }
    }
    
}

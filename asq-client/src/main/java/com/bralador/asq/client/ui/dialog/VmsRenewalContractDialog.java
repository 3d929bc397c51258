/*
 * Describes a resizable, transparent dialog for the renewal contracts of VMS instances, loaded
 * from its own FXML file. It carries the instance models it was given and the milking system pane
 * that opened it. Both are exposed through getters, so the scene can read the instances and reach
 * back to the parent pane. The 490 by 460 size and the style are fixed by final getters.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;

import java.util.List;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class VmsRenewalContractDialog extends AbstractDialog {

    private static final Double DIALOG_WIDTH = 490.0;
    private static final Double DIALOG_HEIGHT = 460.0;

    /**
     * Kept as the caller's list reference without filtering, unlike the ISAI Plus upgrade dialog,
     * which splits its input.
     */
    private final List<VmsInstanceModel> vmsInstanceModels;
    private final MilkingSystemPane parentPane;

    public VmsRenewalContractDialog(Stage owner, final MilkingSystemPane parentPane,
            final List<VmsInstanceModel> vmsInstanceModels) {
        super(owner);
        this.parentPane = parentPane;
        this.vmsInstanceModels = vmsInstanceModels;
        setResizable(true);
    }

    public List<VmsInstanceModel> getVmsInstanceModels() {
        return vmsInstanceModels;
    }

    public MilkingSystemPane getParentPane() {
        return parentPane;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/milking/vms/vmsRenewalContractDialog.fxml";
    }

    @Override
    protected final Double getDialogWidth() {
        return DIALOG_WIDTH;
    }

    @Override
    protected final Double getDialogHeight() {
        return DIALOG_HEIGHT;
    }

    @Override
    protected final StageStyle getDialogStyle() {
        return StageStyle.TRANSPARENT;
    }
}

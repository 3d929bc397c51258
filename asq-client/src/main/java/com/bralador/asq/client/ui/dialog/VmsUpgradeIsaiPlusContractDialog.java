/*
 * Describes a resizable, transparent dialog for upgrading VMS instances to an ISAI Plus contract.
 * The constructor sorts the given instances into two internal lists: upgradable ones, and
 * non-premium ones that cannot be upgraded. The scene reads both lists through getters, along with
 * the milking system pane that opened the dialog. The 490 by 460 size is fixed by final getters.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;
import com.bralador.asq.client.util.VmsUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class VmsUpgradeIsaiPlusContractDialog extends AbstractDialog {

    private static final Double DIALOG_WIDTH = 490.0;
    private static final Double DIALOG_HEIGHT = 460.0;

    /**
     * Owned by the dialog and filled once in the constructor; the caller's list itself is not
     * kept.
     */
    private final List<VmsInstanceModel> vmsInstanceModels = new ArrayList<>();
    private final List<VmsInstanceModel> notUpgradeInstanceModels = new ArrayList<>();
    private final MilkingSystemPane parentPane;

    public VmsUpgradeIsaiPlusContractDialog(Stage owner, final MilkingSystemPane parentPane,
            final List<VmsInstanceModel> vmsInstanceModels) {
        super(owner);
        this.parentPane = parentPane;
        initVmsInstanceModels(vmsInstanceModels);
        setResizable(true);
    }

    /**
     * Eligible instances go to vmsInstanceModels; any other instance goes to
     * notUpgradeInstanceModels only if it lacks a premium contract, so a premium instance that is
     * not eligible lands in neither list. Example: eligible A, ineligible non-premium B and
     * ineligible premium C give [A] and [B]. A null input list throws NullPointerException at
     * forEach.
     */
    private void initVmsInstanceModels(final List<VmsInstanceModel> vmsInstanceModels) {
        vmsInstanceModels.forEach(vmsInstanceModel -> {
            if (VmsUtils.isVmsIsaiPlusUpgradeEnable(vmsInstanceModel)) {
                this.vmsInstanceModels.add(vmsInstanceModel);
            } else if (!vmsInstanceModel.isPremiumContract()) {
                notUpgradeInstanceModels.add(vmsInstanceModel);
            }
        });
    }

    public List<VmsInstanceModel> getVmsInstanceModels() {
        return vmsInstanceModels;
    }

    public List<VmsInstanceModel> getNotUpgradeInstanceModels() {
        return notUpgradeInstanceModels;
    }

    public MilkingSystemPane getParentPane() {
        return parentPane;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/milking/vms/vmsUpgradeIsaiPlusContractDialog.fxml";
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

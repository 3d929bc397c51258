/*
 * Declares what a section holding several asset sections must offer, joining the Initializable,
 * Refreshable, Editable, Validatable and GraphicNode contracts with operations to add, remove and
 * look up child asset sections, manage children under a subsystem tree root, and report prices,
 * warnings and items without a price. MultiAssetSectionBuilder sets the style, button and
 * separator flags and then the root section on a fresh implementation.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.Validatable;
import com.bralador.asq.database.models.PricedEntityModel;

import java.util.List;
import java.util.Set;

import javafx.fxml.Initializable;
import javafx.scene.Node;

public interface MultiAssetSection extends Initializable, Refreshable, Editable, Validatable, GraphicNode {

    SubsystemTreeNode getRootNode();

    void setRootSection(SubsystemTreeSection rootSection);

    void refreshSection(AssetSection srcAssetSection);

    void add();

    void setSectionHeight(double height);

    double getSectionHeight();

    void remove(AssetSection section);

    void updateBaseAssets();

    boolean hasPrices();

    boolean hasValidResult();

    AssetSection getAssetSection(Integer ordnum);

    List<AssetSection> getAssetSectionsByAssetOrdnum(Integer ordnum);

    boolean isSeparatorVisible();

    void setSeparatorVisible(boolean separatorVisible);

    Node getRootPane();

    public GroupEditTabControl getParentTab();

    /**
     * The builder sets the even, style, button and separator flags below according to the root
     * subsystem.
     */
    boolean isEven();

    void setEven(boolean even);

    boolean isButtonsVisible();

    void setButtonsVisible(boolean buttonsVisible);

    public boolean isTopStyle();

    public void setTopStyle(boolean topStyle);

    public boolean isBottomStyle();

    public void setBottomStyle(boolean bottomStyle);

    public boolean isTopBottomStyle();

    public void setTopBottomStyle(boolean topBottomStyle);

    /**
     * Implementations that don't override this throw UnsupportedOperationException when it is
     * called.
     */
    default public void applyCssStyle() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    List<String> getWarnings();

    Set<PricedEntityModel> getItemsWithoutPrice();

    void addChild(SubsystemModel subsystem, AssetSection newParent);

    void removeChild(AssetSection section, AssetModel getAsset);

}

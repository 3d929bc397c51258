/*
 * Controller for one JavaFX row that shows an asset's consumable: its article number, name,
 * quantity, unit price and total price. After initialize clears every field, setDetails stores the
 * asset and fills the row, and refresh recalculates only the quantity and price cells. setDetails
 * must run before refresh, since both read the stored asset. The computed total and the currency
 * label stay in fields and are exposed through getters.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

/**
 * Part row in asset list.
 */
public class FeedingPartConsumableRow extends AbstractComponent implements SfcPartEditRowControl {

    /**
     * Set by setDetails; stays null until then, so refresh cannot run before it.
     */
    private AssetModel asset = null;

    @FXML
    private Text txtRequestedInterval;
    @FXML
    private Text txtRecommendedInterval;
    @FXML
    private Text txtServicePerson;
    @FXML
    private Text txtQty;
    @FXML
    private Text txtPrice;
    @FXML
    private Text txtUnitPrice;
    @FXML
    private TextField txtArtNumber;
    @FXML
    private TextField txtConsumableName;
    @FXML
    private ImageView imgWarn;
    @FXML
    private CheckBox checkOneTime;
    @FXML
    private Hyperlink resetIntervalLink;
    /**
     * Visibility flag for the reset link; the link is shown only when this is true and the row is
     * not read-only.
     */
    private BooleanProperty resetIntervalLinkProperty;

    /**
     * Starts at zero and changes only when a price can be shown; otherwise it keeps its earlier
     * value.
     */
    private BigDecimal totalPrice;
    /**
     * Starts as the active currency and is replaced by the price's own currency when one is
     * present.
     */
    private String currencyName;

    private User activeUser;

    /**
     * Localized label shown in both price cells whenever no price may or can be shown.
     */
    private String noPrice;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        activeUser = UserSession.getInstance().getActiveUser();
        noPrice = resourceBundle.getString("label.noPrice");

        txtRecommendedInterval.setText("");
        txtServicePerson.setText("");
        txtArtNumber.setText("");
        txtConsumableName.setText("");
        txtQty.setText("");
        txtPrice.setText("");
        txtUnitPrice.setText("");
        txtRequestedInterval.setText("");
        imgWarn.setVisible(false);
        checkOneTime.setVisible(false);

        totalPrice = BigDecimal.ZERO;
        // Default currency for rows whose price carries no currency.
        currencyName = Utils.getActiveCurrencyName();

        resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);

        // The binding recomputes on its own whenever readOnly or the flag changes.
        resetIntervalLink.visibleProperty().bind(readOnly.not().and(resetIntervalLinkProperty));

    }

    @Override
    public String getSceneFile() {
        return "fxml/feeding/partConsumableRow.fxml";
    }

    public void setDetails(AssetModel asset) {
        this.asset = asset;
        fillDetails();
    }

    private void fillDetails() {

        // A dash is always shown for the recommended interval, whether or not a consumable is
        // present.
        txtRecommendedInterval.setText("-");

        Consumable consumable = asset.getConsumable();

        if (consumable != null) {

            txtArtNumber.setText(consumable.getConsumableArticleNumber());
            if (!Utils.isTranslationEmpty(consumable)) {
                txtConsumableName.setText(consumable.getName());
            }

            fillTablerow();
        }

        // Hides the reset link again after every fill.
        resetIntervalLinkProperty.setValue(false);
    }

    @Override
    public void toggleEdit(boolean value) {
    }

    @Override
    public boolean hasProblems() {
        return false;
    }

    @Override
    public void update() {
        // no data to transfer
    }

    @Override
    public void refresh() {
        Consumable consumable = asset.getConsumable();
        if (consumable != null) {
            fillTablerow();
        }

    }

    private void fillTablerow() {
        Consumable consumable = asset.getConsumable();
        QuotationModel quotation = asset.getQuotation();

        // May be null when the quotation has no price for this consumable; both price cells then
        // show the no-price label.
        Price unitPrice = quotation.getConsumablePrice(consumable.getId());

        // Prefers the currency symbol and falls back to the ISO alpha code when the symbol is
        // null.
        if (unitPrice != null && !Utils.isTranslationEmpty(unitPrice.getCurrency())) {
            currencyName =
                         unitPrice.getCurrency().getCurrencySymbol() != null ?
                                 unitPrice.getCurrency().getCurrencySymbol() :
                                 unitPrice.getCurrency().getIsoCodeAlpha();
        }

        // QTY
        BigDecimal qty = asset.getConsumableQuantity() != null ? asset.getConsumableQuantity() : BigDecimal.ZERO;
        txtQty.setText(StringUtils.convertBigDecimal(qty));
        // Both price cells are reset first, so a refresh that finds no price, or a technician-only
        // user, leaves the label rather than stale amounts.
        txtUnitPrice.setText(noPrice);

        // no price for service technician
        txtPrice.setText(noPrice);
        // Service-technician-only users never see prices, even when a price exists.
        if (!activeUser.isServiceTechnicianOnly() && unitPrice != null && unitPrice.getPriceValue() != null) {

            txtUnitPrice.setText(StringUtils.convertCurrency(unitPrice.getPriceValue())
                                 + " "
                                 + currencyName);

            // DECIMAL64 keeps 16 significant digits: 12.50 times 3 gives 37.50, and a missing
            // quantity counts as zero, giving a total of zero.
            totalPrice = unitPrice.getPriceValue().multiply(qty, MathContext.DECIMAL64);

            txtPrice.setText(StringUtils.convertCurrency(totalPrice)
                             + " "
                             + currencyName);

        }

    }

    @Override
    public boolean isPersisted() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public BigDecimal getTotalPrice() {
        // Returns the last computed total, or zero if no price has been shown yet.
        return totalPrice;
    }

    @Override
    public Text getTxtPrice() {
        return txtPrice;
    }

    @Override
    public String getCurrencyName() {
        return currencyName;
    }

}

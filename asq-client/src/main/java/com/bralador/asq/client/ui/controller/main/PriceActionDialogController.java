package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.dialog.PriceActionDialog;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.enumeration.PriceType;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Controller class for the asq client price dialog.
 *
 */
public class PriceActionDialogController extends AbstractController {
	private static final String EMPTY_VALUE = "";

	private static final String ZERO_VALUE = "0";

	/** Label for the Article Number */
	@FXML
	private Label articleNumber;

	/** Label for the Article Name */
	@FXML
	private Label articleName;

	@FXML
	private Label priceCurrency;

	@FXML
	private Label priceOrigin;

	/** Text field for the Price Value */
	@FXML
	private TextField priceValue;

	/** Button to save the price */
	@FXML
	private Button btnSave;

	/** Button to cancel the dialog */
	@FXML
	private Button btnCancel;

	/** Button to reset the dealer price */
	@FXML
	private Button btnResetDealerPrice;

	/** The Application Service */
	private ApplicationService applicationService;
	
	private MainSceneController mainSceneController;

	private Price price;
	
	private WeakAdapter weak;
	
	private PriceService priceService;
	
	private boolean textSetProgrammatically;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		weak = WeakAdapter.instantiate(weak);
		applicationService = ApplicationContext.getBean(ApplicationService.class);
		priceService = new PriceService();
		mainSceneController = applicationService.getMainSceneController();
		// Set the Save button disabled by default
		btnSave.setDisable(true);
		
		weak.addChangeListener((ObservableValue) priceValue.textProperty(), (observable, oldValue, newValue) -> {
			if (textSetProgrammatically) return;
			if (newValue == null || ObjectUtils.isEqual(oldValue, newValue)) return;
			// Marks the edits below as programmatic, so the listener call that each setText fires
			// returns at once instead of validating again.
			textSetProgrammatically = true;
			// Accepts digits with an optional '.' or ',' separator and at most two decimals, such
			// as "12", "12.", ".5" or "3,25"; "1.234" or letters fail.
			boolean checkDecimalformat = ((String) newValue).matches("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
			if (!checkDecimalformat) {
				// Rejected input reverts to the previous text, but an emptied field becomes "0" so
				// the value always parses.
				priceValue.setText(((String) newValue).isEmpty() ? ZERO_VALUE : (String) oldValue);
			} else if (oldValue.equals(ZERO_VALUE)) {
				if (!isValidNewValue((String) newValue)) {
					// Typing after a lone "0" drops the leading zero, so "07" becomes "7"; "0." and
					// "0," are kept so decimals can follow.
					priceValue.setText(((String) newValue).replaceFirst("^" + ZERO_VALUE, EMPTY_VALUE));
				}
			}
			textSetProgrammatically = false;
			// Set the Save button disabled if value is the same
			btnSave.setDisable(equalsPriceValue());
		});
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void beforeShow() {
		final PriceActionDialog currentStage = (PriceActionDialog) getStage();
		this.price = currentStage.getPrice();
		// The flag keeps the listener from reacting while the dialog is filled, so Save stays
		// disabled until the user edits.
		textSetProgrammatically = true;
		priceCurrency.setText(price.getCurrencyIsoCodeAlpha());
		priceOrigin.setText(getPriceOrigin());
		articleNumber.setText(price.getArticleNumber());
		articleName.setText(price.getArticleNameTranslation());
		priceValue.setText(StringUtils.convertBigDecimal(price.getPriceValue(), 2));
		// Only a dealer price can be reset; a country price has nothing to delete.
		btnResetDealerPrice.setDisable(PriceType.COUNTRY_PRICE.equals(price.getPriceType()));
		textSetProgrammatically = false;
	}
	
	/**
	 * Get the translated origin of the price.
	 * @return the origin text, or an empty String for an unknown price type
	 */
	private String getPriceOrigin() {
		return PriceType.COUNTRY_PRICE.equals(price.getPriceType()) ?
				resourceBundle.getString("PriceController.priceOrigin.countryPrice") :
					PriceType.DEALER_PRICE.equals(price.getPriceType()) ?
							resourceBundle.getString("PriceController.priceOrigin.dealerPrice") : EMPTY_VALUE;
	}
	
	/**
	 * Handle the reset dealer price action of button "Reset dealer price" click event.
	 * 
	 * @param event
	 *            {@link ActionEvent}
	 */
	@FXML
	protected void handleResetDealerPriceAction(ActionEvent event) {
		if (applicationService.showConfirmDialog(resourceBundle.getString("priceActionDialogController.confirm.message.resetDealerPrices"))) {
			if (PriceType.DEALER_PRICE.equals(price.getPriceType())) {
				priceService.deleteSelectedPrices(price.getEntityId(), price.getEntityTypeId(), price.getVersion());
				mainSceneController.setRefreshPricesProperty(true);
			}
			// Closes after confirmation even when nothing was deleted.
			getStage().close();
		}
	}

	/**
	 * Handle cancel action of the cancel button click event.
	 * 
	 * @param event
	 *            {@link ActionEvent}
	 */
	@FXML
	protected void handleCancelAction(ActionEvent event) {
		// An unchanged value closes without asking.
		if (equalsPriceValue() || applicationService.showConfirmDialog(resourceBundle.getString("priceActionDialogController.confirm.message.cancelChanges"))) {
			getStage().close();
		}
	}

	/**
	 * Handle save action of the save button click event.
	 * 
	 * @param event
	 *            {@link ActionEvent}
	 */
	@FXML
	protected void handleSaveAction(ActionEvent event) {
		final BigDecimal newPriceValue = StringUtils.parseBigDecimal(priceValue.getText());
		// Saving a country price creates a dealer price rather than changing the country price.
		if (PriceType.COUNTRY_PRICE.equals(price.getPriceType())) {
			if (applicationService.showConfirmDialog(
					resourceBundle.getString("priceActionDialogController.confirm.message.saveNewDealerPrice"))) {
				priceService.saveDealerPrice(price, newPriceValue);
				mainSceneController.setRefreshPricesProperty(true);
			}
		} else if (applicationService.showConfirmDialog(resourceBundle.getString("priceActionDialogController.confirm.message.saveChanges"))) {
			priceService.updateDealerPriceValue(price, newPriceValue);
			mainSceneController.setRefreshPricesProperty(true);
		}
		// Closes even when the confirmation is declined, discarding the entry.
		getStage().close();
	}

	/**
	 * Check whether the entered value equals the original price value.
	 * @return true if values are equals.
	 */
	private boolean equalsPriceValue() {
		// compareTo ignores scale, so "5" equals a stored 5.00 and Save stays disabled.
		return price.getPriceValue().compareTo(StringUtils.parseBigDecimal(priceValue.getText())) == 0;
	}
	
	/**
	 * Check if the String is a valid change for the priceValue field.
	 * @param newValue the value triggered.
	 * @return true if it is a valid value.
	 */
	private boolean isValidNewValue(String newValue) {
		// True only for "0." and "0,", which stay as typed while a decimal value is being entered.
		return newValue.equals(ZERO_VALUE + ".") || newValue.equals(ZERO_VALUE + ","); 
	}
}

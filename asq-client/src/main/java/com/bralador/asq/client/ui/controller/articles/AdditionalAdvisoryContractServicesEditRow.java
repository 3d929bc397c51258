/*
 * Edits one advisory contract service with a quantity, a price and a visit count that is only
 * enabled through a checkbox. Quantity edits recompute the row total as price times quantity at
 * two decimals. Visit edits write the count into the asset and ask the parent pane to recalculate
 * the total advisory service. The settingValues flag mutes these listeners while fillDetails loads
 * values. isInputValid copies every valid field into the asset and collects error keys for the
 * rest.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AdditionalAdvisoryContractServicesEditRow extends AdditionalServiceEditRow {

	public static final String DEFAULT_VALUE = "0";

	@FXML
	protected TextField	      articleVisit;
	@FXML
	protected CheckBox	      chbArticleVisit;

	/**
	 * True keeps the visit field disabled, so it starts disabled until the checkbox is selected or
	 * the asset already has visits.
	 */
	private SimpleBooleanProperty articleVisitBooleanProperty = new SimpleBooleanProperty(true);

	private BigDecimal totalPrice;

	public AdditionalAdvisoryContractServicesEditRow(AdditionalAdvisoryContractServicesEditPane parentPane) {
		super(parentPane);

		// The visit field is disabled while the row is read-only or the checkbox is not selected.
		articleVisit.disableProperty().bind(readOnly.or(articleVisitBooleanProperty));

		articlePrice.disableProperty().bind(readOnly);
	}

	@Override
	protected String getEntityTypeName() {
		return "Part";
	}

	@Override
	public String getSceneFile() {
		return "fxml/articles/additionalContractServicesEditRow.fxml";
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		txtPriceCurrency.setText(Utils.getActiveCurrencyName());
		articleQuantity.setText(DEFAULT_VALUE);
		articlePrice.setText(DEFAULT_VALUE);
		articleVisit.setText(DEFAULT_VALUE);
		totalPrice = BigDecimal.ZERO;

		weak = new WeakAdapter();

		weak.addChangeListener(articleQuantity.textProperty(), (observable, oldValue, newValue) -> {
			if (settingValues) {
				return;
			}
			// Totals are recomputed only on a real text change, including the change from null to
			// a value.
			if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue))) {
				updateTotals();
			}
		});

		weak.addChangeListener(articleVisit.textProperty(), (observable, oldValue, newValue) -> {
			if (!settingValues) {
				// Empty text is written back as "0", and the listener then runs again with that
				// equal value. The count is stored on the asset, and the parent pane is told to
				// recalculate.
				final String countVisits = (StringUtils.isEmpty(newValue)) ? DEFAULT_VALUE : newValue;
				articleVisit.setText(countVisits);
				asset.setCountVisits(Integer.valueOf(countVisits));
				((AdditionalAdvisoryContractServicesEditPane) parentPane).recalculateTotalAdvisoryService();
			}
		});
		// the visit count can only be edited while the checkbox is selected
		weak.addChangeListener(chbArticleVisit.selectedProperty(), (observable, oldValue, newValue) -> {
			if (settingValues) {
				return;
			}
			// Unchecking resets the count to "0", which runs the visit listener, so the asset
			// count becomes 0 and the total is recalculated.
			articleVisitBooleanProperty.set(!newValue);
			if (!newValue) {
				articleVisit.setText(DEFAULT_VALUE);
			}
		});

		// Both checks consume the typed character on their own, so a key is dropped once the text
		// has 10 characters or when it is not a digit.
		articleQuantity.addEventFilter(KeyEvent.KEY_TYPED, event -> {
			if (articleQuantity.getText().length() >= 10) {
				event.consume();
			}
			if (!event.getCharacter().matches("[0-9]")) {
				event.consume();
			}
		});

		articleVisit.addEventFilter(KeyEvent.KEY_TYPED, event -> {
			if (articleVisit.getText().length() >= 10) {
				event.consume();
			}
			if (!event.getCharacter().matches("[0-9]")) {
				event.consume();
			}
		});
	}

	@Override
	public void fillDetails() {
		super.fillDetails();
		final Integer countVisits = asset.getCountVisits();
		// Only a positive stored count selects the checkbox and enables the field. The flag is set
		// directly because the checkbox listener is muted while settingValues is true.
		if ((countVisits != null) && (countVisits.intValue() > 0)) {
			settingValues = true;
			articleVisit.setText(countVisits.toString());
			articleVisitBooleanProperty.set(false);
			chbArticleVisit.setSelected(!articleVisitBooleanProperty.get());
			settingValues = false;
		}

		initAutoComplete();
		initChangeListenerForCheckArticleNumber();
		// Runs after the fields are filled, so the total reflects the loaded quantity and price.
		updateTotals();
	}

	@Override
	protected void updateTotals() {
		// A quantity or price that is unparseable or not positive counts as zero, which gives a
		// total of 0.00.
		txtTotalPrice.setText("");
		Long currentQuantity = 0L;
		BigDecimal currentPrice = BigDecimal.ZERO;
		try {
			if (articleQuantity.getText() != null && Long.parseLong(articleQuantity.getText()) > 0) {
				currentQuantity = Long.valueOf(articleQuantity.getText());
			}
		} catch (NumberFormatException exception) {
			log.debug("updateTotals() Cannot parse articleQuantity value: {}", articleQuantity.getText());
		}
		try {
			BigDecimal price = StringUtils.parseBigDecimal(articlePrice.getText());
			if (articlePrice.getText() != null && price != null && price.compareTo(BigDecimal.ZERO) > 0) {
				// For example, price "12.345" rounds to 12.35, and with quantity "3" the total is
				// 37.05.
				currentPrice = price.setScale(2, RoundingMode.HALF_UP);
			}
		} catch (NumberFormatException exception) {
			log.debug("updateTotals() Cannot parse articlePrice value: {}", articlePrice.getText());
		}
		// The product is computed with 16-digit precision and then rounded half-up to two
		// decimals.
		this.totalPrice = currentPrice.multiply(BigDecimal.valueOf(currentQuantity.longValue()), MathContext.DECIMAL64)
		      .setScale(2, RoundingMode.HALF_UP);
		txtTotalPrice.setText(ExtendedStringUtils.formatActiveCurrencySum(totalPrice));

	}

	@Override
	public boolean isInputValid() {

		boolean result = true;
		// Every check runs even after a failure, so all error keys are collected, and valid fields
		// reach the asset even when others fail.
		errorMessages.clear();
		if (StringUtils.isEmpty(articleNumber.getText())) {
			errorMessages.add("AdditionalArticlesEditPane.error.articleNumber");
			result = false;
		} else {
			asset.setArticleNumber(articleNumber.getText());
		}
		if (StringUtils.isEmpty(articleName.getText())) {
			errorMessages.add("AdditionalArticlesEditPane.error.articleName");
			result = false;
		} else {
			asset.setArticleName(articleName.getText());
		}

		if (StringUtils.isEmpty(articleVisit.getText())) {
			errorMessages.add("AdditionalArticlesEditPane.error.articleVisit");
			result = false;
		} else {
			asset.setCountVisits(Integer.valueOf(articleVisit.getText()));
		}

		try {
			if (articleQuantity.getText() != null && Long.parseLong(articleQuantity.getText()) > 0) {
				asset.setArticleQuantity(Long.valueOf(articleQuantity.getText()));
			} else {
				errorMessages.add("AdditionalArticlesEditPane.error.articleQuantity");
				result = false;
			}
		} catch (NumberFormatException exc) {
			// Resetting the text to "0" also fires the quantity listener, which recomputes the
			// total.
			articleQuantity.setText(DEFAULT_VALUE);
			errorMessages.add("AdditionalArticlesEditPane.error.articleQuantity");
			result = false;
		}
		try {
			BigDecimal price = StringUtils.parseBigDecimal(articlePrice.getText());
			if (articlePrice.getText() != null && price != null && price.compareTo(BigDecimal.ZERO) > 0) {
				// The price is stored on the asset at scale 2 and must be strictly positive.
				asset.setArticlePrice(price.setScale(2, RoundingMode.HALF_UP));
			} else {
				errorMessages.add("AdditionalArticlesEditPane.error.articlePrice");
				result = false;
			}
		} catch (NumberFormatException exc) {
			articlePrice.setText(DEFAULT_VALUE);
			errorMessages.add("AdditionalArticlesEditPane.error.articlePrice");
			result = false;
		}

		return result;
	}

	/**
	 * Returns the value from the most recent updateTotals, or zero right after initialize.
	 */
	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

}

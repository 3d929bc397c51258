/*
 * Base summary section that formats quotation totals, billing frequency and payment term as
 * captioned text. It also repaginates the summary table's tree of types, subtypes, products and
 * month rows so that headers repeat after each page break. A subclass constructor must supply the
 * table before setQuotation is called, because setQuotation forwards the quotation to it.
 * getTypeFields walks the table's tree while keeping a running height against a fixed page height.
 * It copies each node into a new tree and starts new type, subtype and product copies whenever a
 * row would overflow the page.
 */
package com.bralador.asq.client.report.beans.consumables;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliverySummary extends ReportElement {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DeliverySummary.class);
	protected static final int DEFAULT_STRING_BUFFER_SIZE = 50;
	
	/**
	 * These layout heights share one unit, and getTypeFields compares its running totals against
	 * PAGE_HEIGHT.
	 */
	private static final int PAGE_HEIGHT = 802;
	private static final int TITLE_HEIGHT = 298;
	private static final int PAGE_HEADER_HEIGHT = 120;
	
	private static final int TYPE_HEADER_HEIGHT = 14;
	private static final int SUBTYPE_HEADER_HEIGHT = 36;
	private static final int DETAILS_FIELD_HEIGHT = 14;
	private static final int DETAILS_FIELD_FOOTER_HEIGHT = 2;
	
	
	protected QuotationModel quotation;
	/**
	 * The currency name is read once, when the object is constructed, so a later currency change
	 * does not reach this instance.
	 */
	protected final String currencyName = Utils.getActiveCurrencyName();
	protected DeliverySummaryTable consumableDeliverySummaryTable;
	
	
	/**
	 * set the quotation for whom delivery details are being calculated
	 * 
	 * @param quotation - the quotation for whom details are calculated
	 */
	public void setQuotation(final QuotationModel quotation) {
		this.quotation = quotation;
		consumableDeliverySummaryTable.setQuotation(quotation);
	}
	
	
	@Override
	public String getParameterName() {
		return "summary";
	}
	

	public final QuotationModel getQuotation() {
		return quotation;
	}


	public DeliverySummaryTable getConsumableDeliverySummaryTable() {
		return consumableDeliverySummaryTable;
	}


	public String getTotalPartsSum() {
		StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUFFER_SIZE);
		// The value is rounded to whole units with HALF_UP before formatting. An empty formatted
		// result falls back to 0.00 plus the currency name.
		BigDecimal value = quotation.getPartSum().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);
		
		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}
		
		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.originalParts"),
				sb.toString());
	}
	
	public String getTotalConsumablesSum() {
		StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUFFER_SIZE);
		BigDecimal value = quotation.getConsumableSum().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);

		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}
				
		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.originalConsumables"),
				sb.toString());
	}
	
	public String getTotalLaborSum() {
		StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUFFER_SIZE);

		BigDecimal value = quotation.getLaborSum().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);

		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}
		
		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.laborCost"),
				sb.toString());
	}
	
	
	public String getQuotationTotalSum() {
		StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUFFER_SIZE);
		// The grand total has no caption, unlike the other sums.
		BigDecimal value = quotation.getTotalSum().setScale(0, RoundingMode.HALF_UP);
		String result = StringUtils.convertCurrencyToReport(value);

		if (StringUtils.isEmpty(result)) {
			sb.append("0.00").append(' ').append(currencyName);
		} else {
			sb.append(result).append(' ').append(currencyName);
		}

		return sb.toString();
	}
	
	
	public String getQuotationBillingFrequency() {
		Integer frequency = quotation.getBillingFrequency();
		String result;
		if (frequency != null) {
			// Codes 1 to 6 select a localized frequency. Any other code, or null, gives an empty
			// value.
			switch (frequency) {
			case 1: result = resourceBundle.getString("frequency.value.annually"); break;
			case 2: result = resourceBundle.getString("frequency.value.monthly"); break;
			case 3: result = resourceBundle.getString("frequency.value.biMonthly"); break;
			case 4: result = resourceBundle.getString("frequency.value.quarterly"); break;
			case 5: result = resourceBundle.getString("frequency.value.halfYear"); break;
			case 6: result = resourceBundle.getString("frequency.value.fourMonths"); break;
			default: result = ""; break;
			}
		} else {
			result = "";
		}

		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.billingFrequency"),
				result);
	}
	
	public String getQuotationPaymentTerm() {
		StringBuilder sb = new StringBuilder(100);
		String term = StringUtils.convertInteger(quotation.getPaymentTerm());
		// A term that converts to null is shown as 0 days.
		if (term == null) {
			sb.append("0").append(' ').append(resourceBundle.getString("summaryReport.label.days"));
		} else {
			sb.append(term).append(' ').append(resourceBundle.getString("summaryReport.label.days"));
		}

		return ReportUtils.formatCaption(
				resourceBundle.getString("summaryReport.paymentTerm"),
				sb.toString());
	}
	
	
	public List<TypeField> getTypeFields() {
	
		// Each call builds a new tree from the table's groups and only reads the source nodes. The
		// result depends on the table having been filled beforehand.
		final List<TypeField> result = new ArrayList<>();
		
		// The first page starts below the title block, so tracking begins at 298 rather than at a
		// page header height.
		int height = TITLE_HEIGHT;
		LOGGER.debug("init header height={}", height);
		
		for (TypeField tf : consumableDeliverySummaryTable.getTypeFields()) {
			TypeField currentTf = new TypeField(tf.getTypeName());
			result.add(currentTf);
			LOGGER.debug("new type {} header height={}", tf.getTypeName(), height);
			
			// If the type header would cross the page bottom, height restarts at 120 + 14 = 134.
			// The type copy was already added above, so no second copy is made for this break.
			if (height + TYPE_HEADER_HEIGHT > PAGE_HEIGHT) {
				height = PAGE_HEADER_HEIGHT + DETAILS_FIELD_HEIGHT;
				LOGGER.debug("new page break height={}", height);
			} else {
				height += TYPE_HEADER_HEIGHT;
			}

			// A subtype needs room for its 36-unit header, one 14-unit row and the 2-unit footer.
			// At height 760, 760 + 36 + 14 + 2 = 812 > 802, so a new page starts at 120 + 14 + 36
			// = 170 under a repeated type copy.
			for (SubTypeField sf : tf.getSubTypeFields()) {
				//if subtype header is at the end of page, page break happened
				if ((height + SUBTYPE_HEADER_HEIGHT > PAGE_HEIGHT)
						|| ((height + SUBTYPE_HEADER_HEIGHT + DETAILS_FIELD_HEIGHT) + DETAILS_FIELD_FOOTER_HEIGHT > PAGE_HEIGHT)) {
					//move to new page and add new TypeField
					height = PAGE_HEADER_HEIGHT + TYPE_HEADER_HEIGHT + SUBTYPE_HEADER_HEIGHT;
					LOGGER.debug("new page break height={}", height);
					currentTf = new TypeField(tf.getTypeName());
					result.add(currentTf);
					LOGGER.debug("repeat type {} header", tf.getTypeName());
				} else {
					height += SUBTYPE_HEADER_HEIGHT;
				}
				
				//add new SubTypeField
				SubTypeField currentSf = new SubTypeField(sf.getName());
				currentTf.addSubTypeField(currentSf);
				LOGGER.debug("new subtype {} header height={}", sf.getName(), height);
				
				// Product headers add no height of their own here; only month rows and the
				// per-product footer count.
				for (ProductField pf : sf.getProductFields()) {

					//add new ProductField
					ProductField currentPf = new ProductField(pf.getConsArtNum(), pf.getConsName(), pf.getWarnSign());
					currentSf.addProductField(currentPf);
					LOGGER.debug("new product {}", pf.getConsName());
					
					// Each month row needs 14 units plus room for the 2-unit footer. At height
					// 790, 790 + 14 + 2 = 806 > 802, so the row moves to a new page starting at
					// 120 + 14 + 36 + 14 = 184. There it sits under fresh copies of the type,
					// subtype and product.
					for (ConsumableDetailsField cf : pf.getConsumableDetailsFields()) {
						//if detail field is at the end of page, page break happened
						if (height + DETAILS_FIELD_HEIGHT + DETAILS_FIELD_FOOTER_HEIGHT > PAGE_HEIGHT) {
							//move to new page and repeat headers
							height = PAGE_HEADER_HEIGHT + TYPE_HEADER_HEIGHT + SUBTYPE_HEADER_HEIGHT + DETAILS_FIELD_HEIGHT;
							LOGGER.debug("new page break height={}", height);

							//add new TypeField
							currentTf = new TypeField(tf.getTypeName());
							result.add(currentTf);
							LOGGER.debug("repeat type {} header", tf.getTypeName());
							
							//add new SubTypeField
							currentSf = new SubTypeField(sf.getName());
							currentTf.addSubTypeField(currentSf);
							LOGGER.debug("repeat subtype {} header", sf.getName());
							
							//add new ProductField
							currentPf = new ProductField(pf.getConsArtNum(), pf.getConsName(), pf.getWarnSign());
							currentSf.addProductField(currentPf);
							LOGGER.debug("repeat product {}", pf.getConsName());	
						} else {
							height += DETAILS_FIELD_HEIGHT;
						}
						
						//add new detail field
						ConsumableDetailsField currentCf = new ConsumableDetailsField(cf.getYearMonth(), cf.getAmount(), cf.getQuantityInPackage(), cf.getUom());
						currentPf.addDetailField(currentCf);
						LOGGER.debug("new details: month {} height={}", cf.getYearMonth(), height);
					}
					// The footer is counted once per product, after its last month row, even when
					// the product has no rows.
					height += DETAILS_FIELD_FOOTER_HEIGHT;
					LOGGER.debug("height={}", height);
				}
			}
		}
		return result;
	}
}

/*
 * Collects warnings for detergents chosen on the teat dip tab that have no price in the group's
 * quotation. validate takes both column VBoxes from the UdderHygieneTeatdipsTab and passes each to
 * processVbox together with the group's QuotationModel. It merges the two results into one set and
 * formats one warning per entry from a resource bundle template. Missing prices only add warnings;
 * the returned result is always true.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.controller.milking.DetergentEditPane;
import com.bralador.asq.client.ui.controller.milking.UdderHygieneTeatdipsTab;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.models.PricedEntityModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdderHygieneTeatdipsValidation extends AbstractValidationRequirement
{
	private static final Logger LOGGER = LoggerFactory.getLogger(UdderHygieneTeatdipsValidation.class);

	private final UdderHygieneTeatdipsTab teatdipsTab;
	
	private final ResourceBundle resourceBundle;

	public UdderHygieneTeatdipsValidation(UdderHygieneTeatdipsTab udderHygieneTeatdipsTab, ResourceBundle resourceBundle)
	{
		// The no-argument super constructor is used, so no validation message is passed.
		super();
		this.teatdipsTab = udderHygieneTeatdipsTab;
		this.resourceBundle = resourceBundle;
	}

	@Override
	public boolean validate()
	{
		validationResult = true;
		warnings.clear();
		GroupModel group = teatdipsTab.getGroup();
		LOGGER.debug("group = {}", group);
		
		VBox vboxLeftColumn = teatdipsTab.getVboxLeftColumn();
		VBox vboxRightColumn = teatdipsTab.getVboxRightColumn();
		
		Set<PricedEntityModel> itemsWithoutPrice = new HashSet<>();
		// The group must be non-null here, and its quotation must be non-null whenever any
		// detergent is selected, since the price lookup uses it directly.
		QuotationModel quotation = group.getQuotation();
		itemsWithoutPrice.addAll(processVbox(vboxLeftColumn, quotation));
		itemsWithoutPrice.addAll(processVbox(vboxRightColumn, quotation));
		
		String noPriceMessageTemplate = resourceBundle.getString("GroupEditPane.dialog.warning.itemHasNoPrice");
		for (PricedEntityModel pricedEntityModel : itemsWithoutPrice) 
		{
			// The article number fills placeholder {0} and the detergent name fills {1}.
			String message = MessageFormat.format(noPriceMessageTemplate, pricedEntityModel.getPricedEntityArticleNumber(),
					pricedEntityModel.getTranslation());
			warnings.add(message);
		}
		
		return validationResult;
	}
	
	private Set<PricedEntityModel> processVbox(VBox vbox, QuotationModel quotation)
	{
		Set<PricedEntityModel> result = new HashSet<>();
		// Every child of the column must be a DetergentEditPane, since each one is cast without a
		// check; panes with no selected detergent are skipped.
		for (Node node : vbox.getChildren()) 
		{
			Detergent detergent = ((DetergentEditPane) node).getSelectedDetergent();
			if (detergent != null) 
			{
				Price price = quotation.getConsumablePrice(detergent.getId());
				// A price whose value is null counts the same as no price. Each entry is a new
				// model, so repeats across the two columns are merged only as far as
				// PricedEntityModel's equals and hashCode allow.
				if ((price == null) || (price.getPriceValue() == null)) 
				{
					PricedEntityModel model = new PricedEntityModel();
					model.setPricedEntityArticleNumber(detergent.getConsumableArticleNumber());
					model.setTranslation(detergent.getName());
					result.add(model);
				}
			}
		}
		return result;
	}

	@Override
	public List<AsqInputControl> getInputControls()
	{
		return new ArrayList<>();
	}

	@Override
	public void clear()
	{
		Class thisClass = this.getClass();
		for (final AsqInputControl inputControl : this.getInputControls())
		{
			inputControl.setValid(thisClass);
		}
	}
}

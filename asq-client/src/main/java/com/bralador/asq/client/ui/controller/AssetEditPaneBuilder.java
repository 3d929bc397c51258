/*
 * Builds the edit pane for one asset: it picks the pane class and the ordered array of fields and
 * buttons that pane receives. A caller sets the data through the chained with/set methods and then
 * calls build, which reads the asset's quotation, subsystem and consumable type. It dispatches on
 * the quotation's class and the builder's flags to one of the private create methods. Every create
 * method reads the same builder fields, so all setters must run before build. build dereferences
 * the asset at once, so withAsset is required.
 */
package com.bralador.asq.client.ui.controller;

import static com.bralador.asq.client.ui.controller.AssetEditPaneAttributeEnum.*;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.mapping.ServiceLinkMapping;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.milking.ConsumableEntityTypeService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.ui.controller.cooling.CoolingAssetEditPane;
import com.bralador.asq.client.ui.controller.feeding.FeedingAssetEditPane;
import com.bralador.asq.client.ui.controller.milking.DualAssetEditPane;
import com.bralador.asq.client.ui.controller.milking.MilkingAssetEditPane;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.utils.Constants;

import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The builder is mutable and nothing is reset after build, so reusing one instance carries every
 * earlier setting into the next pane.
 */
public class AssetEditPaneBuilder {

	private static final Logger LOGGER = LoggerFactory.getLogger(AssetEditPaneBuilder.class);

	/**
	 * Assigned only inside build and returned from there; it holds the most recently built pane.
	 */
	private AssetEditPane editPane;

	// To know if needs add or remove button
	private boolean first;
	/**
	 * Checked before first in every subsystem-based create method, so a child asset gets the child
	 * layout whatever first says; the consumable-type path never reads it.
	 */
	private boolean child;

	// Data to initialize the AssetEditPane instance
	private AssetModel asset;
	private AssetSection section;
	private ConsumableSection consumableSection;
	/**
	 * Defaults to 0 and is handed to every pane constructor; the consumable-type path also writes
	 * it back onto the asset.
	 */
	private Integer assetOrdnum = 0;
	/**
	 * Passed to the dynamic, milking and dual panes but not to the feeding or cooling panes; build
	 * also uses it as the source of the read-only binding.
	 */
	private GroupEditTabControl parentSubsystemsTab;

	// In case the asset will have a dynamic number of consumables
	private boolean dynamicConsumable;

	/**
	 * A fresh builder starts with both flags false, ordnum 0 and every reference null.
	 */
	public static AssetEditPaneBuilder create() {
		return new AssetEditPaneBuilder();
	}

	public AssetEditPaneBuilder withAsset(AssetModel asset) {
		this.asset = asset;
		return this;
	}

	public AssetEditPaneBuilder withAssetSection(AssetSection section) {
		this.section = section;
		return this;
	}

	public AssetEditPaneBuilder withConsumableSection(ConsumableSection consumableSection) {
		this.consumableSection = consumableSection;
		return this;
	}

	public AssetEditPaneBuilder withAssetOrdnum(Integer assetOrdnum) {
		this.assetOrdnum = assetOrdnum;
		return this;
	}

	public AssetEditPaneBuilder withParentTab(GroupEditTabControl groupEditTabControl) {
		this.parentSubsystemsTab = groupEditTabControl;
		return this;
	}

	public AssetEditPaneBuilder withDynamicConsumable(boolean dynamicConsumable) {
		this.dynamicConsumable = dynamicConsumable;
		return this;
	}

	/**
	 * Named set rather than with, but it still returns this so it can be chained with the other
	 * calls.
	 */
	public AssetEditPaneBuilder setChild(boolean child) {
		this.child = child;
		return this;
	}

	public AssetEditPaneBuilder setFirst(boolean first) {
		this.first = first;
		return this;
	}

	/**
	 * dynamicConsumable takes priority over everything else for all three quotation kinds, and
	 * only the milking branch enables the full-list toggle.
	 */
	public AssetEditPane build() {
		QuotationModel quotation = asset.getQuotation();
		final SubsystemModel subsystem = asset.getSubsystem();
		final ConsumableType consumableType = asset.getConsumableType();

		// For milking, a subsystem selects the conventional or voluntary layout; with no subsystem
		// the layout comes from the asset's consumable type instead.
		if (quotation instanceof MilkingQuotation) {
			if (dynamicConsumable) {
				editPane = createDynamicConsumableAssetEditPane(true);
			} else if (subsystem != null) {
				MilkingQuotation milking = ((MilkingQuotation) quotation);
				if (!milking.isVoluntary()) {
					editPane = createMilkingAssetEditPane(subsystem);
				} else {
					editPane = createVmsAssetEditPane(subsystem);
				}
			} else {
				editPane = createMilkingAssetEditPane(consumableType);
			}

		} else if (quotation instanceof FeedingQuotation) {
			if (dynamicConsumable) {
				editPane = createDynamicConsumableAssetEditPane(false);
			} else {
				editPane = createFeedingAssetEditPane(subsystem);
			}

		} else if (quotation instanceof CoolingQuotation) {
			if (dynamicConsumable) {
				editPane = createDynamicConsumableAssetEditPane(false);
			} else {
				editPane = createCoolingAssetEditPane(subsystem);
			}
		}

		if (parentSubsystemsTab != null) {
			// Once bound, the pane's read-only property follows the parent tab's, and in JavaFX a
			// bound property cannot be set directly until it is unbound.
			editPane.readOnlyProperty().bind((ObservableValue) parentSubsystemsTab.readOnlyProperty());
		}

		return editPane;
	}

	/**
	 * enableFullListToggle is true only when build comes from a milking quotation; feeding and
	 * cooling pass false.
	 */
	private AssetEditPane createDynamicConsumableAssetEditPane(boolean enableFullListToggle) {
		DynamicConsumableAssetEditPane dynamicConsumableAssetEditPane = new DynamicConsumableAssetEditPane(asset,
				section, assetOrdnum, enableFullListToggle, parentSubsystemsTab);

		return dynamicConsumableAssetEditPane;
	}

	/**
	 * Layout for non-voluntary milking subsystems; the attribute array is handed to the pane in
	 * the order built here.
	 */
	private AssetEditPane createMilkingAssetEditPane(SubsystemModel subsystemModel) {
		AssetEditPaneAttributeEnum[] attributes;
		// The child branch ignores first; only multi-selection child sections get add- or
		// remove-child buttons.
		if (child) {
			// Child assets. Show the fields based on the subsystemId
			if (Utils.isChildAssetSectionForMultiSelection(subsystemModel.getId())) {
				// The child assets show only the numeric field and button
				// add child for basic asset or remove child for addition child
				if (asset.getAssetOrdnum() < Constants.BASIC_ASSET_ORDNUM && asset.getParentAssetOrdnum() < 0) {
					// Both conditions must hold for the add button. For example, a parent ordnum
					// of -1 with an asset ordnum below BASIC_ASSET_ORDNUM gives ADD_CHILD_BUTTON,
					// while a parent ordnum of 0 always gives REMOVE_CHILD_BUTTON.
					attributes = new AssetEditPaneAttributeEnum[] { ADD_CHILD_BUTTON, COUNT_FIELD };
				} else {
					attributes = new AssetEditPaneAttributeEnum[] { REMOVE_CHILD_BUTTON, COUNT_FIELD };
				}
			} else {
				// Settings without label for the field
				attributes = new AssetEditPaneAttributeEnum[] { COUNT_FIELD };
			}
		} else {
			// Parent assets. Show the fields based on the subsystemId
			if (first) {
				// Vacuum Pump and Pipe Unions are excluded here and fall to the else branch
				// further down, which gives them an add button without a component name.
				if (!(Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystemModel.getId()))
						&& (!Utils.isInstanceKeyFound("Subsystem Pipe Unions", subsystemModel.getId()))) {

					if (Utils.isInstanceKeyFound("Subsystem Plate cooler", subsystemModel.getId())) {
						// Plate cooler in the first row gets no add button, and its supplementary
						// count and label come before the main count.
						attributes = new AssetEditPaneAttributeEnum[] { SUPPLEMENTARY_COUNT_FIELD_LABEL,
								SUPPLEMENTARY_COUNT_FIELD, COUNT_FIELD_LABEL, COUNT_FIELD, CALENDAR };
					} else {
						// Subsystems that also show the component name:
						// - Receiver
						// - Cleaning Valve
						// - Milk Pump
						// - Air Blow Valve
						// - Automatic Drain Valve
						// - ACR component
						// - Sort Gate
						// - Milking Unit
						// - Registration
						// - Barn Milk Cock
						// - Teat Spray Robot
						// - Vacuum Regulator
						if (Utils.isInstanceKeyFound("Subsystem Receiver", subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Cleaning Valve",
										subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Milk Pump", subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Air Blow Valve",
										subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Automatic Drain Valve",
										subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem ACR component",
										subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Sort Gate",
										subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Milking Unit",
										subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Registration",
										subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Barn Milk Cock",
										subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Teat Spray Robot",
										subsystemModel.getId())
								|| Utils.isInstanceKeyFound("Subsystem Vacuum Regulator",
										subsystemModel.getId())) {
							// Only this subsystem list gets both an add button and a component
							// name in the first row; the same list gets the component name again
							// on later rows.
							attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, COMPONENT_NAME, COUNT_FIELD, CALENDAR };
						} else if (Utils.isInstanceKeyFound("Subsystem Pulsator", subsystemModel.getId())) {
							// Pulsator shows the component name but gets no add button, so no
							// further Pulsator rows can be added from the first row.
							attributes = new AssetEditPaneAttributeEnum[] { COMPONENT_NAME, COUNT_FIELD, CALENDAR};
						} else {
							// Any other first-row subsystem gets neither a button nor a component
							// name.
							attributes = new AssetEditPaneAttributeEnum[] { COUNT_FIELD, CALENDAR };
						}

					}

				} else {
					// This special asset edit pane corresponds to:
					// - Vacuum Pump
					// - Pipe Unions
					attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, COUNT_FIELD, CALENDAR };
				}

			} else {
				// Every non-first row gets REMOVE_BUTTON. This list must match the one used for
				// the first row, or added rows would differ from the first row in showing a
				// component name.
				if (Utils.isInstanceKeyFound("Subsystem Receiver", subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Cleaning Valve", subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Milk Pump", subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Air Blow Valve",
								subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Automatic Drain Valve",
								subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem ACR component",
								subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Sort Gate", subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Milking Unit",
								subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Registration",
								subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Barn Milk Cock",
								subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Teat Spray Robot",
								subsystemModel.getId())
						|| Utils.isInstanceKeyFound("Subsystem Vacuum Regulator",
								subsystemModel.getId())) {
					attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, COMPONENT_NAME, COUNT_FIELD, CALENDAR };
				} else {
					attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, COUNT_FIELD, CALENDAR };
				}
			}
		}
		return new MilkingAssetEditPane(parentSubsystemsTab, asset, section, consumableSection, assetOrdnum,
				attributes);
	}

	/**
	 * Consumable-tab layout keyed on the consumable entity type; subsystem, child and the dynamic
	 * flag play no part here.
	 */
	private AssetEditPane createMilkingAssetEditPane(ConsumableType consumableType) {
		// Starts as null so that an entity type matching no branch can be detected below.
		AssetEditPaneAttributeEnum[] attributes = null;
		ConsumableEntityType consumableEntityType = consumableType.getConsumableEntityType();

		// Set up fields and field values for different consumable tabs
		// Different subsystems
		if (Utils.isInstanceKeyFound("Consumable Entity Type oil",
				consumableEntityType.getId())) {
			attributes = new AssetEditPaneAttributeEnum[] { FIRST_DELIVERY_DATE, UNITS_OF_MEASURE, CONSUMPTION,
					ARTICLE_NUMBER };
		} else if (Utils.isInstanceKeyFound("Consumable Entity Type liner",
				consumableEntityType.getId())) {
			attributes = new AssetEditPaneAttributeEnum[] { FIRST_DELIVERY_DATE, OLG, ARTICLE_NUMBER };
			// The flag is set on the asset model itself, so the change outlasts this pane;
			// cartridge does the same.
			asset.setQuantityEditable(false);
		} else if (Utils.isInstanceKeyFound("Consumable Entity Type cartridge",
				consumableEntityType.getId())) {
			attributes = new AssetEditPaneAttributeEnum[] { FIRST_DELIVERY_DATE, ARTICLE_NUMBER,
					CARTRIDGES_DELIVERY_FIRST_CHECKBOX };
			asset.setQuantityEditable(false);
		} else if (Utils.isInstanceKeyFound("Consumable Entity Type tube",
				consumableEntityType.getId())) {
			// Only the additional tube type can be added or removed, using first the same way as
			// the subsystem layouts; other tube types get a fixed row.
			if (Utils.isInstanceKeyFound("Consumable Type Additional Tube",
					consumableType.getConsumableTypeId())) {
				if (first) {
					attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, FIRST_DELIVERY_DATE, UNITS_OF_MEASURE,
							COUNT_FIELD, ARTICLE_NUMBER };
				} else {
					attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, FIRST_DELIVERY_DATE, UNITS_OF_MEASURE,
							COUNT_FIELD, ARTICLE_NUMBER };
				}

			} else {
				attributes = new AssetEditPaneAttributeEnum[] { FIRST_DELIVERY_DATE, UNITS_OF_MEASURE, COUNT_FIELD,
						ARTICLE_NUMBER };
			}

		} else if (Utils.isInstanceKeyFound("Consumable Entity Type filter",
				consumableEntityType.getId())) {
			attributes = new AssetEditPaneAttributeEnum[] { FIRST_DELIVERY_DATE, COUNT_FIELD, ARTICLE_NUMBER };
		}

		// Any consumable entity type outside oil, liner, cartridge, tube and filter stops the
		// build here with an exception.
		if (attributes == null) {
			throw new IllegalStateException();
		}

		// Writes the builder's ordnum onto the asset before the pane is built; the subsystem paths
		// leave the asset's ordnum unchanged.
		asset.setAssetOrdnum(assetOrdnum);
		return new MilkingAssetEditPane(parentSubsystemsTab, asset, section, consumableSection, assetOrdnum,
				attributes);
	}

	/**
	 * Feeding layout, following the same child/first structure as conventional milking but with a
	 * smaller set of subsystem cases.
	 */
	private AssetEditPane createFeedingAssetEditPane(SubsystemModel subsystemModel) {
		AssetEditPaneAttributeEnum[] attributes;
		if (child) {
			// Child assets. Show the fields based on the subsystemId
			if (Utils.isChildAssetSectionForMultiSelection(subsystemModel.getId())) {
				// The child assets show only the numeric field and button
				// add child for basic asset or remove child for addition child
				if (asset.getAssetOrdnum() < Constants.BASIC_ASSET_ORDNUM && asset.getParentAssetOrdnum() < 0) {
					attributes = new AssetEditPaneAttributeEnum[] { ADD_CHILD_BUTTON, COUNT_FIELD };
				} else {
					attributes = new AssetEditPaneAttributeEnum[] { REMOVE_CHILD_BUTTON, COUNT_FIELD };
				}
			} else {
				// Settings without label for the field
				attributes = new AssetEditPaneAttributeEnum[] { COUNT_FIELD };
			}

		} else {
			// Parent assets. Show the fields based on the subsystemId
			if (first) {
				// Feed wagon shows both labelled counts, with the main count before the
				// supplementary one, which is the reverse of the plate cooler order.
				if (Utils.isInstanceKeyFound("Subsystem Feed wagon", subsystemModel.getId())) {
					attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, COUNT_FIELD_LABEL,
							COUNT_FIELD, SUPPLEMENTARY_COUNT_FIELD_LABEL, SUPPLEMENTARY_COUNT_FIELD, CALENDAR };
				} else {
					attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, COUNT_FIELD, CALENDAR };
				}
			} else {
				if (Utils.isInstanceKeyFound("Subsystem Feed wagon", subsystemModel.getId())) {
					attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, COUNT_FIELD_LABEL,
							COUNT_FIELD, SUPPLEMENTARY_COUNT_FIELD_LABEL, SUPPLEMENTARY_COUNT_FIELD, CALENDAR };
				} else {
					attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, COUNT_FIELD, CALENDAR };
				}
			}

		}
		// Unlike the milking panes, the feeding pane is not given the parent tab; build still
		// binds its read-only property when a tab was set.
		return new FeedingAssetEditPane(asset, section, consumableSection, assetOrdnum, attributes);
	}

	private AssetEditPane createCoolingAssetEditPane(SubsystemModel subsystemModel) {
		AssetEditPaneAttributeEnum[] attributes;
		// A Tank Volume child gets an empty array, so its pane receives no fields from here; other
		// children get only the count field.
		if (child) {
			// Child assets. Show the fields based on the subsystemId
			if (Utils.isInstanceKeyFound("Subsystem Tank Volume", subsystemModel.getId())) {
				// Tank volume child assets get no fields from here
				attributes = new AssetEditPaneAttributeEnum[] { };
			} else {
				// Settings without label for the field
				attributes = new AssetEditPaneAttributeEnum[] { COUNT_FIELD };
			}

		} else {
			// Parent assets. Show the fields based on the subsystemId
			if (first) {
				// Cooling parents do not vary by subsystem; only first decides between the add and
				// remove button.
				attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, COUNT_FIELD, CALENDAR };
			} else {
				attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, COUNT_FIELD, CALENDAR };
			}
		}
		return new CoolingAssetEditPane(asset, section, consumableSection, assetOrdnum, attributes);
	}

	/**
	 * Voluntary milking layout. After the array is chosen it may get a service link added, and the
	 * Filter subsystem switches to a dual pane.
	 */
	private AssetEditPane createVmsAssetEditPane(SubsystemModel subsystemModel) {
		AssetEditPaneAttributeEnum[] attributes;
		// Voluntary children always get just the count field; there is no multi-selection child
		// case here.
		if (child) {
			// Child assets. Show the fields based on the subsystemId
			// Settings without label for the field
			attributes = new AssetEditPaneAttributeEnum[] { COUNT_FIELD };
		} else {
			// Parent assets. Show the fields based on the subsystemId
			if (first) {
				// In the first row Sort Gate joins Vacuum Pump and Vacuum Regulator in showing a
				// component name.
				if ((Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystemModel.getId()))
						|| (Utils.isInstanceKeyFound("Subsystem Vacuum Regulator",
								subsystemModel.getId()))
						|| (Utils.isInstanceKeyFound("Subsystem Sort Gate", subsystemModel.getId())))

				{
					attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, COMPONENT_NAME, COUNT_FIELD,
							CALENDAR };
				} else if (Utils.isInstanceKeyFound("Subsystem Plate cooler", subsystemModel.getId())) {
					attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, SUPPLEMENTARY_COUNT_FIELD_LABEL,
							SUPPLEMENTARY_COUNT_FIELD, COUNT_FIELD_LABEL, COUNT_FIELD, CALENDAR };
				} else {
					if ((Utils.isInstanceKeyFound("Subsystem Flow Regulator", subsystemModel.getId()))
							|| (Utils.isInstanceKeyFound("Subsystem Filter", subsystemModel.getId()))
							|| (Utils.isInstanceKeyFound("Subsystem Pipe Unions",
									subsystemModel.getId()))
							|| (Utils.isInstanceKeyFound("Subsystem Air Compressor",
									subsystemModel.getId()))
							|| (Utils.isInstanceKeyFound("Subsystem Pure Cup Flush",
									subsystemModel.getId()))) {
						attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, COUNT_FIELD, CALENDAR };
					} else {
						if (Utils.isInstanceKeyFound("Subsystem Large Herd Milk Transport",
								subsystemModel.getId())) {
							// Large Herd Milk Transport shows a service link in place of the
							// calendar.
							attributes = new AssetEditPaneAttributeEnum[] { ADD_BUTTON, COUNT_FIELD, SERVICE_LINK };
						} else {
							attributes = new AssetEditPaneAttributeEnum[] { COUNT_FIELD, CALENDAR };
						}

					}

				}

			} else {

				// Sort Gate is left out of this test but gets the same remove-button layout just
				// below, so every row of these three subsystems shows a component name.
				if ((Utils.isInstanceKeyFound("Subsystem Vacuum Pump", subsystemModel.getId()))
						|| (Utils.isInstanceKeyFound("Subsystem Vacuum Regulator",
								subsystemModel.getId())))

				{
					attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, COMPONENT_NAME, COUNT_FIELD,
							CALENDAR };
				} else if (Utils.isInstanceKeyFound("Subsystem Plate cooler", subsystemModel.getId())) {
					attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, SUPPLEMENTARY_COUNT_FIELD_LABEL,
							SUPPLEMENTARY_COUNT_FIELD, COUNT_FIELD_LABEL, COUNT_FIELD, CALENDAR };
				} else {
					if (Utils.isInstanceKeyFound("Subsystem Sort Gate", subsystemModel.getId())) {
						attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON,COMPONENT_NAME, COUNT_FIELD, CALENDAR };
					} else {
						if (Utils.isInstanceKeyFound("Subsystem Large Herd Milk Transport",
								subsystemModel.getId())) {
							attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, COUNT_FIELD, SERVICE_LINK };
						} else {
							attributes = new AssetEditPaneAttributeEnum[] { REMOVE_BUTTON, COUNT_FIELD, CALENDAR };
						}
					}
				}

			}
		}

		// The lookup uses the subsystem's group id as well as its own id, so the subsystem must
		// have a group or this call fails.
		boolean enable = ServiceLinkMapping.getInstance().isServiceLinkEnabledForSubsystem(subsystemModel.getGroup().getId(),
				subsystemModel.getId());

		if (enable) {
			// Grows the array by one to append the service link. For example, {ADD_BUTTON,
			// COUNT_FIELD, CALENDAR} (length 3) becomes a length-4 copy with SERVICE_LINK at index
			// 3.
			final int originalArrayLength = attributes.length;
			AssetEditPaneAttributeEnum[] newArray = new AssetEditPaneAttributeEnum[originalArrayLength + 1];
			System.arraycopy(attributes, 0, newArray, 0, originalArrayLength);
			attributes = newArray;
			attributes[originalArrayLength] = SERVICE_LINK;
		}

		// The Filter subsystem gets a dual pane that also carries a default consumable type,
		// looked up through services taken from the application context.
		if (Utils.isInstanceKeyFound("Subsystem Filter", subsystemModel.getId())) {
			ConsumableEntityType consumableEntityType = null;
			ConsumableType consumableType = null;
			try {
				// The default consumable type should be Milk Filter
				ConsumableEntityTypeService consumableEntityTypeService =  ApplicationContext.getBean(ConsumableEntityTypeService.class);
				consumableEntityType = consumableEntityTypeService.getConsumableEntityType("filter");

				ConsumableService consumableService =  ApplicationContext.getBean(ConsumableService.class);
				consumableType = consumableService.getConsumableType("Consumable Type Milk Filter");

			} catch (ServiceException exception) {
				// A service failure is only logged; the build goes on with whichever of the two
				// lookups is still null.
				LOGGER.error(exception.getMessage(), exception);
			}
			// This replaces any consumable type already on the asset, and it can store null when
			// the lookup failed.
			asset.setConsumableType(consumableType);
			DualAssetEditPane subsystemFilterDualAssetEditPane = new DualAssetEditPane(parentSubsystemsTab, asset,
					section, consumableSection, assetOrdnum, attributes, false);
			// The entity type is set after construction, so the pane is built before it has an
			// entity type and may receive null.
			subsystemFilterDualAssetEditPane.setConsumableEntityType(consumableEntityType);

			return subsystemFilterDualAssetEditPane;
		}

		// Every voluntary subsystem other than Filter ends with a plain milking pane that uses the
		// attributes chosen above.
		return new MilkingAssetEditPane(parentSubsystemsTab, asset, section, consumableSection, assetOrdnum,
					attributes);
	}

}

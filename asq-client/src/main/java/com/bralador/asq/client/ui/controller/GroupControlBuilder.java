package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.controller.articles.AdditionalArticlesEditPane;
import com.bralador.asq.client.ui.controller.articles.AdditionalArticlesPane;
import com.bralador.asq.client.ui.controller.articles.AdvisoryContractServicesEditPane;
import com.bralador.asq.client.ui.controller.articles.AdvisoryContractServicesPane;
import com.bralador.asq.client.ui.controller.articles.AdvisoryServicesEditPane;
import com.bralador.asq.client.ui.controller.articles.AdvisoryServicesPane;
import com.bralador.asq.client.ui.controller.cooling.CoolingCleaningEditPane;
import com.bralador.asq.client.ui.controller.cooling.CoolingCleaningPane;
import com.bralador.asq.client.ui.controller.cooling.CoolingGroupEditPane;
import com.bralador.asq.client.ui.controller.feeding.FeedingGroupEditPane;
import com.bralador.asq.client.ui.controller.milking.CleaningEditPane;
import com.bralador.asq.client.ui.controller.milking.CleaningPane;
import com.bralador.asq.client.ui.controller.milking.ClusterGroupEditPane;
import com.bralador.asq.client.ui.controller.milking.MilkingGroupEditPane;
import com.bralador.asq.client.ui.controller.milking.MilkingGroupPane;
import com.bralador.asq.client.ui.controller.milking.UdderHygieneEditPane;
import com.bralador.asq.client.ui.controller.milking.UdderHygienePane;
import com.bralador.asq.client.ui.controller.milking.vms.VmsCleaningEditPane;
import com.bralador.asq.client.ui.controller.milking.vms.VmsGroupEditPane;
import com.bralador.asq.client.ui.controller.milking.vms.VmsUdderHygieneEditPane;
import com.bralador.asq.client.util.Utils;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Builds either the read-only tile or the edit pane for one group. Only the values set through the
 * with methods are applied.
 */
public class GroupControlBuilder {

    private GroupEditControl groupEditControl;
    /**
     * Each build call replaces the control kept here.
     */
    private GroupControl groupControl;
    private GroupsControl parent;
    private GroupModel group;
    /**
     * Stays null unless withReadOnly is called, and is passed on unchanged.
     */
    private Boolean readOnly;
    private EventHandler<Event> onCloseAction;
    private EventHandler<Event> onSavedAction;
    private EventHandler<Event> onDoubleClickAction;

    /**
     * Creates a new tile builder.
     *
     * @return the newly created tile builder
     */
    public static GroupControlBuilder create() {
        return new GroupControlBuilder();
    }

    /**
     * Registers the data model object that acts as input for the tile object to
     * be built.
     *
     * @param group the group to be transformed into a tile
     * @return the tile builder for method chaining
     */
    public GroupControlBuilder withGroup(GroupModel group) {
        this.group = group;
        return this;
    }

    public GroupControlBuilder withReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    /**
     * Specifies the event that shall be fired when the edit pane is closed.
     *
     * @param value the event to be fired when closing the edit pane
     * @return return the groupPaneBuilder for method chaining
     */
    public GroupControlBuilder withOnCloseAction(EventHandler<Event> value) {
        this.onCloseAction = value;
        return this;
    }

    /**
     * Specifies the event that shall be fired when the contents are saved.
     *
     * @param value the event to be fired when saving the contents
     * @return return the groupPaneBuilder for method chaining
     */
    public GroupControlBuilder withOnSavedAction(EventHandler<Event> value) {
        this.onSavedAction = value;
        return this;
    }

    /**
     * Specifies the group parent of the pane.
     *
     * @param parent the parent of the group pane
     * @return return the groupPaneBuilder for method chaining
     */
    public GroupControlBuilder withParent(GroupsControl parent) {
        this.parent = parent;
        return this;
    }

    /**
     * Specifies the event handler which is executed when one double clicks on
     * the group.
     *
     * @param value the event handler to execute when the group is double
     * clicked
     * @return the groupPaneBuilder for method chaining
     */
    public GroupControlBuilder withOnDoubleClickAction(EventHandler<Event> value) {
        this.onDoubleClickAction = value;
        return this;
    }

    /**
     * Builds a group pane based on the parameters that were previously
     * registered with the builder.
     *
     * @return the group pane that was built using the parameters registered in
     * the builder
     */
    public GroupControl buildPane() {
        switch (group.getGroupingType()) {
            // Grouping type 6 has no case here, so it falls to the default and is chosen by
            // quotation class.
            case 2: // udder hygiene
                groupControl = new UdderHygienePane();
                break;

            case 3: // cleaning
            // VMS cleaning shares the tile of ordinary cleaning, but buildEditPane gives it its
            // own edit pane.
            case 8: // VMS cleaning
                groupControl = new CleaningPane();
                break;

            case 4: // additional articles
                groupControl = new AdditionalArticlesPane();
                // Only some tiles receive the parent: additional articles, both advisory types and
                // the default. Udder hygiene, cleaning and cooling cleaning tiles do not.
                groupControl.setParent(parent);
                break;

            case 5: // cooling cleaning
                groupControl = new CoolingCleaningPane();
                break;

            case 9: // advisory services
                groupControl = new AdvisoryServicesPane();
                groupControl.setParent(parent);
                break;

            case 10: // advisory contract services
                groupControl = new AdvisoryContractServicesPane();
                groupControl.setParent(parent);
                break;

            default:
                QuotationModel quotation = group.getQuotation();
                if (quotation instanceof MilkingQuotation) {
                    groupControl = new MilkingGroupPane();
                } else if (quotation instanceof FeedingQuotation
                        || quotation instanceof CoolingQuotation) {
                    groupControl = new GroupPane();
                } else {
                    // Only milking, feeding and cooling quotations are accepted.
                    throw new IllegalStateException("Invalid quotation instance detected!");
                }
                groupControl.setParent(parent);
                break;
        }
        // Applied after the switch so every branch gets the handler and the group. The group is
        // set last.
        groupControl.setOnDoubleClick(onDoubleClickAction);
        groupControl.setGroup(group);

        return groupControl;
    }

    /**
     * Builds a group edit pane based on the parameters that were previously
     * registered with the builder.
     *
     * @return the group edit pane that was built using the parameters
     * registered in the builder
     */
    public GroupEditControl buildEditPane() {
        QuotationModel quotation = group.getQuotation();
        // Uses the same grouping codes as buildPane. Here 6 and 8 have edit panes of their own.
        switch (group.getGroupingType()) {
            case 2: // udder hygiene
                if (quotation instanceof MilkingQuotation) {
                    // Voluntary milking quotations get the VMS variant. Any other quotation type
                    // is rejected.
                    if (((MilkingQuotation) quotation).isVoluntary()) {
                        groupEditControl = new VmsUdderHygieneEditPane(parent);
                    } else {
                        groupEditControl = new UdderHygieneEditPane(parent);
                    }
                } else {
                    throw new IllegalStateException("Invalid system type defined for Milking Udder Hygiene!");
                }
                break;

            case 3: // cleaning
                groupEditControl = new CleaningEditPane(parent);
                // Only cleaning, additional articles, cooling cleaning, VMS cleaning and both
                // advisory types receive the saved handler.
                groupEditControl.setOnSavedAction(onSavedAction);
                break;

            case 4: // additional articles
                groupEditControl = new AdditionalArticlesEditPane(parent);
                groupEditControl.setOnSavedAction(onSavedAction);
                break;

            case 5: // cooling cleaning
                groupEditControl = new CoolingCleaningEditPane(parent);
                groupEditControl.setOnSavedAction(onSavedAction);
                break;
            case 6: // VMS
                groupEditControl = new VmsGroupEditPane(parent);
                break;
            case 8: // VMS cleaning
                groupEditControl = new VmsCleaningEditPane(parent);
                groupEditControl.setOnSavedAction(onSavedAction);
                break;

            case 9: // advisory services
                groupEditControl = new AdvisoryServicesEditPane(parent);
                groupEditControl.setOnSavedAction(onSavedAction);
                break;

            case 10: // advisory contract services
                groupEditControl = new AdvisoryContractServicesEditPane(parent);
                groupEditControl.setOnSavedAction(onSavedAction);
                break;

            default:
                if (quotation instanceof MilkingQuotation) {
                    // The cluster pane is chosen when the group id is found under either instance
                    // key.
                    if (Utils.isInstanceKeyFound("Grouping Cluster", group.getId())
                            || Utils.isInstanceKeyFound("Grouping VMS Cluster", group.getId())) {
                        groupEditControl = new ClusterGroupEditPane(parent);
                    } else {
                        groupEditControl = new MilkingGroupEditPane(parent);
                    }
                } else if (quotation instanceof FeedingQuotation) {
                    groupEditControl = new FeedingGroupEditPane(parent);
                } else if (quotation instanceof CoolingQuotation) {
                    groupEditControl = new CoolingGroupEditPane(parent);
                }
                break;
        }
        // Read-only state and close handler are applied to every branch, and the group is set
        // last.
        groupEditControl.setReadOnly(readOnly);
        groupEditControl.setOnCloseAction(onCloseAction);
        groupEditControl.setGroup(group);

        return groupEditControl;
    }

}

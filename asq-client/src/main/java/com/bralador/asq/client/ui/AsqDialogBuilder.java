/*
 * Builds one of many JavaFX dialogs and windows and shows them in a fixed call order. Each static
 * factory makes a new builder, constructs one concrete dialog from the owner stage and the
 * caller's data, and stores it through the private setter. The caller then chains withTitle and
 * withOnCloseAction, which act on that stored dialog at once, and ends with show, which builds the
 * dialog contents, sets the maximized state and shows it as a Stage. The builder keeps no state
 * other than that one dialog.
 */
package com.bralador.asq.client.ui;

import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanDialogModeEnum;
import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.report.Report;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportParams;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.controller.VisitPane;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.main.OverviewCustomNotificationGroupPane;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;
import com.bralador.asq.client.ui.controller.milking.vms.VmsSummaryTab;
import com.bralador.asq.client.ui.dialog.AdminDeliveryOverviewSettingsWizardDialog;
import com.bralador.asq.client.ui.dialog.AgreedMaintenancePlanReportWizardDialog;
import com.bralador.asq.client.ui.dialog.AppendicesContractDialog;
import com.bralador.asq.client.ui.dialog.ApplyOtherVmsDialog;
import com.bralador.asq.client.ui.dialog.BackupProgressWindow;
import com.bralador.asq.client.ui.dialog.BackupWizardDialog;
import com.bralador.asq.client.ui.dialog.CetXmlImporterDialog;
import com.bralador.asq.client.ui.dialog.ChangeTeamDialog;
import com.bralador.asq.client.ui.dialog.CreateSystemDialog;
import com.bralador.asq.client.ui.dialog.CustomNotificationDetailsDialog;
import com.bralador.asq.client.ui.dialog.DeliveriesSelectDecimalSeparatorDialog;
import com.bralador.asq.client.ui.dialog.DeliveryOverviewReportWizardDialog;
import com.bralador.asq.client.ui.dialog.EditTemplateDialog;
import com.bralador.asq.client.ui.dialog.LinerGuideBubbleChartDialog;
import com.bralador.asq.client.ui.dialog.LinerGuideReportDialog;
import com.bralador.asq.client.ui.dialog.ManageAccessDialog;
import com.bralador.asq.client.ui.dialog.ManageAccessWizardDialog;
import com.bralador.asq.client.ui.dialog.MilkingServiceProtocolDialog;
import com.bralador.asq.client.ui.dialog.NotificationDetailsDialog;
import com.bralador.asq.client.ui.dialog.PreviewReportDialog;
import com.bralador.asq.client.ui.dialog.PriceActionDialog;
import com.bralador.asq.client.ui.dialog.PriceCustomArticlesActionDialog;
import com.bralador.asq.client.ui.dialog.PriceCustomArticlesDialog;
import com.bralador.asq.client.ui.dialog.QuotationLabourAndMileageDialog;
import com.bralador.asq.client.ui.dialog.QuotationSystemGroupDialog;
import com.bralador.asq.client.ui.dialog.RestoreWizardDialog;
import com.bralador.asq.client.ui.dialog.SelectDecimalSeparatorDialog;
import com.bralador.asq.client.ui.dialog.ServiceVisitDialog;
import com.bralador.asq.client.ui.dialog.SuperUserAccessWizardDialog;
import com.bralador.asq.client.ui.dialog.SynchronizeBackgroundProgressWindow;
import com.bralador.asq.client.ui.dialog.SynchronizeProgressWindow;
import com.bralador.asq.client.ui.dialog.TeamDeliveryOverviewReportWizardDialog;
import com.bralador.asq.client.ui.dialog.VmsRenewalContractDialog;
import com.bralador.asq.client.ui.dialog.VmsServiceProtocolDialog;
import com.bralador.asq.client.ui.dialog.VmsUpgradeIsaiPlusContractDialog;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.Template;
import com.bralador.asq.rest.model.team.TeamCountryRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.chart.BubbleChart;
import javafx.stage.Stage;

public class AsqDialogBuilder {

	/**
	 * Set only by the static factories through setDialog; a builder made with the implicit public
	 * constructor keeps this null, so withTitle, withOnCloseAction and show need a builder
	 * obtained from a factory.
	 */
	private AsqDialog dialog;

	/**
	 * The factories in this class share one pattern: a fresh builder, one dialog constructed from
	 * the caller's arguments, and the builder returned for chaining; the builder itself calls show
	 * on the stage only in show().
	 */
	public static AsqDialogBuilder createPreviewReportDialog(Stage owner, Report report) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new PreviewReportDialog(owner, report));

		return builder;
	}

	public static AsqDialogBuilder createServiceVisitDialog(Stage owner, VisitPane parentPane, VisitModel visit, Boolean readOnly) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new ServiceVisitDialog(owner, parentPane, visit, readOnly));

		return builder;
	}

	/**
	 * These five overloads map one to one onto SynchronizeProgressWindow constructors; the int
	 * operation is passed through as given, and the extra arguments choose between an entity id,
	 * an entity id plus originalQuotationId, or a Customer list with or without
	 * originalQuotationId.
	 */
	public static AsqDialogBuilder createSynchronizeProgressWindow(Stage owner, int operation) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new SynchronizeProgressWindow(owner, operation));

		return builder;
	}

	public static AsqDialogBuilder createSynchronizeProgressWindow(Stage owner, int operation, Long entityId) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new SynchronizeProgressWindow(owner, operation, entityId));

		return builder;
	}

	public static AsqDialogBuilder createSynchronizeProgressWindow(Stage owner, int operation, Long entityId, Long originalQuotationId) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new SynchronizeProgressWindow(owner, operation, entityId, originalQuotationId));

		return builder;
	}

	public static AsqDialogBuilder createSynchronizeProgressWindow(Stage owner, int operation, List<Customer> customers, Long originalQuotationId) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new SynchronizeProgressWindow(owner, operation, customers, originalQuotationId));

		return builder;
	}

	public static AsqDialogBuilder createSynchronizeProgressWindow(Stage owner, int operation, List<Customer> customers) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new SynchronizeProgressWindow(owner, operation, customers));

		return builder;
	}

	/**
	 * Unlike the synchronize windows, which take Customer entities, this window takes REST
	 * customer models together with an Integer list of backups.
	 */
	public static AsqDialogBuilder createBackupProgressWindow(Stage owner, int operation, List<CustomerRestModel> customers, List<Integer> backups) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new BackupProgressWindow(owner, operation, customers, backups));

		return builder;
	}

	public static AsqDialogBuilder createNotificationDetailsDialog(Stage owner, Notification notification) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new NotificationDetailsDialog(owner, notification));

		return builder;
	}

	/**
	 * The custom variant differs from the plain notification dialog by also receiving a reference
	 * to an OverviewCustomNotificationGroupPane.
	 */
	public static AsqDialogBuilder createCustomNotificationDetailsDialog(Stage owner, OverviewCustomNotificationGroupPane parentPane, CustomNotification notification) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new CustomNotificationDetailsDialog(owner, parentPane, notification));

		return builder;
	}

	/**
	 * Two EditTemplateDialog overloads: this one starts from a QuotationModel with a technician
	 * flag and a ResourceBundle, the next from an existing Template; both pass a raw-typed
	 * EventHandler to the dialog.
	 */
	public static AsqDialogBuilder createEditTemplateDialog(Stage owner, QuotationModel quotation, boolean technician, ResourceBundle resourceBundle, EventHandler handler) {
		
		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new EditTemplateDialog(owner, quotation, technician, resourceBundle, handler));
		
		return builder;
	}

	public static AsqDialogBuilder createEditTemplateDialog(Stage owner, Template template, EventHandler handler) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new EditTemplateDialog(owner, template, handler));

		return builder;
	}

	/**
	 * Builds a CreateSystemDialog that gets both the WorkspaceController and a WorkspaceControl,
	 * plus the instance name and the list of templates to offer.
	 */
	public static AsqDialogBuilder createAddNewSystemDialog(Stage owner, WorkspaceController workspaceController,
	        WorkspaceControl parentControl, String systemInstanceName, List<Template> templates) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new CreateSystemDialog(owner, workspaceController, parentControl, systemInstanceName, templates));

		return builder;
	}

	public static AsqDialogBuilder createManageAccessDialog(Stage owner, Customer customer) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new ManageAccessDialog(owner, customer));

		return builder;
	}

	/**
	 * The VMS and milking protocol factories take the same VisitModel and boxed readOnly flag and
	 * differ only in the dialog class they construct.
	 */
	public static AsqDialogBuilder createVmsServiceProtocolDialog(Stage owner, VisitModel visit, Boolean readOnly) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new VmsServiceProtocolDialog(owner, visit, readOnly));

		return builder;
	}

	public static AsqDialogBuilder createMilkingServiceProtocolDialog(Stage owner, VisitModel visit, Boolean readOnly) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new MilkingServiceProtocolDialog(owner, visit, readOnly));

		return builder;
	}

	/**
	 * Without the appendicesContract argument this overload passes null for it, so the dialog
	 * receives null rather than false.
	 */
	public static AsqDialogBuilder createAgreedMaintenancePlanReportWizardDialog(Stage owner, List<QuotationModel> quotations, AgreedMaintenancePlanDialogModeEnum dialogMode) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new AgreedMaintenancePlanReportWizardDialog(owner, quotations, dialogMode, null));

		return builder;
	}

	public static AsqDialogBuilder createAgreedMaintenancePlanReportWizardDialog(Stage owner, List<QuotationModel> quotations, AgreedMaintenancePlanDialogModeEnum dialogMode,
	        Boolean appendicesContract) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new AgreedMaintenancePlanReportWizardDialog(owner, quotations, dialogMode, appendicesContract));

		return builder;
	}

	/**
	 * The delivery overview and team delivery overview wizards take an ObservableList of Customer
	 * entities, while the backup and restore wizards below take an ObservableList of
	 * CustomerRestModel.
	 */
	public static AsqDialogBuilder createDeliveryOverviewReportWizardDialog(Stage owner, ObservableList<Customer> customerList) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new DeliveryOverviewReportWizardDialog(owner, customerList));

		return builder;
	}

	public static AsqDialogBuilder createTeamDeliveryOverviewReportWizardDialog(Stage owner, ObservableList<Customer> customerList) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new TeamDeliveryOverviewReportWizardDialog(owner, customerList));

		return builder;
	}

	public static AsqDialogBuilder createBackupWizardDialog(Stage owner, ObservableList<CustomerRestModel> customerList) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new BackupWizardDialog(owner, customerList));

		return builder;
	}

	public static AsqDialogBuilder createRestoreWizardDialog(Stage owner, ObservableList<CustomerRestModel> backupList) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new RestoreWizardDialog(owner, backupList));

		return builder;
	}

	/**
	 * Needs no data beyond the owner stage.
	 */
	public static AsqDialogBuilder createSuperUserAccessWizardDialog(Stage owner) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new SuperUserAccessWizardDialog(owner));

		return builder;
	}

	public static AsqDialogBuilder createChangeTeamDialog(Stage owner, ObservableList<TeamCountryRestModel> teamList) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new ChangeTeamDialog(owner, teamList));

		return builder;
	}

	public static AsqDialogBuilder createQuotationSystemGroupDialog(Stage owner, WorkspaceController workspaceController, QuotationModel quotation) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new QuotationSystemGroupDialog(owner, workspaceController, quotation));

		return builder;
	}

	public static AsqDialogBuilder createQuotationLabourAndMileageDialog(Stage owner, QuotationModel quotation, SystemEditControl parentPane) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new QuotationLabourAndMileageDialog(owner, quotation, parentPane));

		return builder;
	}

	public static AsqDialogBuilder createPriceActionDialog(Stage owner, Price price) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new PriceActionDialog(owner, price));

		return builder;
	}

	public static AsqDialogBuilder createPriceCustomArticlesDialog(Stage owner) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new PriceCustomArticlesDialog(owner));

		return builder;
	}

	/**
	 * The caller's SimpleBooleanProperty instance itself is handed to the dialog, not its current
	 * value, so caller and dialog hold the same property object.
	 */
	public static AsqDialogBuilder createPriceCustomArticleActionDialog(Stage owner, CustomAdditionalArticle customAdditionalArticle, SimpleBooleanProperty refreshCustomArticleProperty) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new PriceCustomArticlesActionDialog(owner, customAdditionalArticle, refreshCustomArticleProperty));

		return builder;
	}

	/**
	 * Takes the charts already rendered as AWT BufferedImage objects, together with three asset
	 * models and the liner model; the bubble chart dialog further down takes a live JavaFX
	 * BubbleChart instead.
	 */
	public static AsqDialogBuilder createLinerGuideReportDialog(Stage owner, BufferedImage barChartImage, BufferedImage bubbleChartImage, AssetModel clawAssetModel, AssetModel shellAssetModel,
	        AssetModel clusterCleanerAssetModel, LinerModel linerModel) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new LinerGuideReportDialog(owner, barChartImage, bubbleChartImage, clawAssetModel, shellAssetModel, clusterCleanerAssetModel, linerModel));

		return builder;
	}

	/**
	 * Builds a SelectDecimalSeparatorDialog for delivery overview report params; the next factory
	 * builds the deliveries variant for a quotation.
	 */
	public static AsqDialogBuilder createSelectDecimalSelectorDialog(Stage owner, DeliveryOverviewReportParams params) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new SelectDecimalSeparatorDialog(owner, params));

		return builder;
	}

	public static AsqDialogBuilder createDeliveriesSelectDecimalSelectorDialog(Stage owner, AbstractQuotationModel quotation) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new DeliveriesSelectDecimalSeparatorDialog(owner, quotation));

		return builder;
	}

	public static AsqDialogBuilder createLinerGuideBubbleChartDialog(Stage owner, BubbleChart bubbleChart) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new LinerGuideBubbleChartDialog(owner, bubbleChart));

		return builder;
	}

	/**
	 * The window gets only the message text to display.
	 */
	public static AsqDialogBuilder createSynchronizeBackgroundProgressWindow(Stage owner, String progressMessageText) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new SynchronizeBackgroundProgressWindow(owner, progressMessageText));

		return builder;
	}

	/**
	 * The dialog receives the current VMS instance and the list of VMS instances as separate
	 * arguments.
	 */
	public static AsqDialogBuilder createApplyOtherVmsDialog(Stage owner, VmsSummaryTab parentPane, VmsInstanceModel currentVmsInstanceModel, List<VmsInstanceModel> vmsInstanceModels) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new ApplyOtherVmsDialog(owner, parentPane, currentVmsInstanceModel, vmsInstanceModels));

		return builder;
	}

	/**
	 * The renewal and upgrade contract factories take the same pane and instance list and differ
	 * only in the dialog class.
	 */
	public static AsqDialogBuilder createVmsRenewalContractDialog(Stage owner, MilkingSystemPane parentPane, List<VmsInstanceModel> vmsInstanceModels) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new VmsRenewalContractDialog(owner, parentPane, vmsInstanceModels));

		return builder;
	}
	
	public static AsqDialogBuilder createVmsUpgradeIsaiPlusContractDialog(Stage owner, MilkingSystemPane parentPane, List<VmsInstanceModel> vmsInstanceModels) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new VmsUpgradeIsaiPlusContractDialog(owner, parentPane, vmsInstanceModels));

		return builder;
	}

	/**
	 * The wildcard type lets any AbstractSystemPane subtype be passed as the parent pane.
	 */
	public static AsqDialogBuilder createAppendicesContractDialog(Stage owner, AbstractSystemPane<?> parentPane, List<QuotationModel> snapshotQuotations) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new AppendicesContractDialog(owner, parentPane, snapshotQuotations));

		return builder;
	}

	/**
	 * This overload shares its name with the customer-list overload but builds an
	 * AdminDeliveryOverviewSettingsWizardDialog, so the argument list decides which dialog
	 * appears.
	 */
	public static AsqDialogBuilder createTeamDeliveryOverviewReportWizardDialog(Stage owner) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new AdminDeliveryOverviewSettingsWizardDialog(owner));

		return builder;
	}

	public static AsqDialogBuilder createManageAccessWizardDialog(Stage owner, ObservableList<Customer> customerList) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new ManageAccessWizardDialog(owner, customerList));

		return builder;
	}
	
	/**
	 * Passes null for both the customer and the runnable.
	 */
	public static AsqDialogBuilder createCetXmlImporterDialog(Stage owner) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new CetXmlImporterDialog(owner, null, null));

		return builder;
	}

	public static AsqDialogBuilder createCetXmlImporterDialog(Stage owner, Customer customer, Runnable runnable) {

		AsqDialogBuilder builder = new AsqDialogBuilder();
		builder.setDialog(new CetXmlImporterDialog(owner, customer, runnable));

		return builder;
	}

	/**
	 * Gives callers direct access to the stored dialog, for example to work with it after show.
	 */
	public AsqDialog getDialog() {
		return this.dialog;
	}

	private void setDialog(AsqDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Applies the title to the dialog immediately and returns this builder for chaining.
	 */
	public AsqDialogBuilder withTitle(String title) {
		this.dialog.setTitle(title);
		
		return this;
	}
	
	/**
	 * A null handler is ignored, so passing null leaves any existing close action in place instead
	 * of clearing it.
	 */
	public AsqDialogBuilder withOnCloseAction(EventHandler<Event> handler) {
		if (handler != null) {
			this.dialog.setOnCloseAction(handler);	
		}
		return this;
	}
	
	/**
	 * Equivalent to show(false), so the dialog opens at its normal, non-maximized size.
	 */
	public void show() {
		show(false);
	}
	
	public void show(boolean maximized) {
		// Contents are built here, after the title and close action were applied, rather than when
		// the factory constructs the dialog; each call to show calls setContents again.
		this.dialog.setContents();
		
		// The cast requires the concrete dialog to be a Stage subclass; any other AsqDialog fails
		// here with ClassCastException before anything is shown.
		Stage dialogStage = (Stage) this.dialog;
		dialogStage.setMaximized(maximized);
		// Stage.show returns without waiting for the window to close, unlike showAndWait, so code
		// after show() runs while the dialog is open.
		dialogStage.show();		
	}
}

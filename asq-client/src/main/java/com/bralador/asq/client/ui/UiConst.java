/*
 * Holds constants for the ASQ JavaFX client UI: classpath paths to images, FXML layouts and
 * stylesheets, pixel sizes and popup offsets, CSS style class names, inline -fx- style
 * declarations and a few dotted keys. Nothing here runs on its own. The values matter only where
 * other classes pass them to loaders, layout setters or a node's style lists, so a changed path or
 * class name must still match a real resource file or stylesheet selector. The String and
 * primitive fields are compile-time constants that javac copies into each class that reads them,
 * so those classes must be recompiled after an edit here. The two Double fields are not constants
 * in that sense and are read at run time.
 */
package com.bralador.asq.client.ui;

/**
 * Class provides UI related constants and styles for ASQ
 */
public class UiConst {

	
    ////////////////////////////
    //  Image styles         //
    ///////////////////////////
    
    public static final String DARK_GREY = "0x999999";
    /**
     * Colour values are written with a 0x prefix. The inline style strings further down write
     * their colours with a # prefix, so a value copied between the two places needs its prefix
     * changed to match.
     */
    public static final String BRALADOR_CYAN = "0x00a6ff";
    
    // Image icons
    public static final String SMALL_WARN_IMAGE = "/img/alert-16.png";
    /**
     * Image paths start with a slash. With Class.getResource a leading slash means the classpath
     * root, and a path without one is resolved against the calling class's package.
     * ClassLoader.getResource expects no leading slash. A new path added here should follow the
     * slash form of its neighbours.
     */
    public static final String WARN_IMAGE = "/img/alert.png";
    /**
     * Resolves to the same file as WARN_IMAGE. The two constants differ only by name, so replacing
     * that image file changes what both show.
     */
    public static final String REPORT_WARN_IMAGE = "/img/alert.png";
    public static final String REPORT_LOGO_IMAGE = "/img/BralaDor_Logo.png";
    public static final String VALIDATION_IMAGE = "/img/error_small.png";
    public static final String RED_CROSS_IMAGE = "/img/red-cross-16.png";
    
    public static final String REPORT_INSERVICE_LOGO_IMAGE = "/img/in-service-image.png";
    
    /**
     * Same file as REPORT_INSERVICE_LOGO_IMAGE. Editing one constant's path does not move the
     * other, but replacing the image file affects both.
     */
    public static final String SMALL_SAPINTEGRATED_IMAGE = "/img/in-service-image.png";
    
    public static final String BLACK_DASH_IMAGE = "/img/black-dash-16.png";
    public static final String GREEN_CHECKMARK_IMAGE = "/img/green-checkmark-16.png";
    
    public static final String REPORT_GREEN_DOT_IMAGE = "/img/green-dot.png";
    public static final String REPORT_BLUE_DOT_IMAGE = "/img/blue-dot.png";   
    
    public static final String DONE_CHECKED_IMAGE = "/img/done-checked.png";
    public static final String DONE_UNCHECKED_IMAGE = "/img/done-unchecked.png";
    public static final String SPHERE_BLUE_IMAGE = "/img/sphere-blue.png";
    
    /**
     * Each status colour is a separate file. Nothing here maps a status value to a path, so any
     * code that shows a status must choose among these three constants itself.
     */
    public static final String RED_STATUS_IMAGE = "/img/status-red.png";
    public static final String GREEN_STATUS_IMAGE = "/img/status-green.png";
    public static final String YELLOW_STATUS_IMAGE = "/img/status-yellow.png";
     
    
    ////////////////////////////
    //  FXML scenes constants //
    ///////////////////////////
    public static final String LOGIN_SCENE = "fxml/auth/login.fxml";
    /**
     * FXML paths, unlike the image and stylesheet paths, have no leading slash. Under
     * Class.getResource they are resolved relative to the package of the class doing the lookup.
     * Under ClassLoader.getResource they are resolved from the classpath root. Keep the same form
     * for every new layout path.
     */
    public static final String ACTIVATION_SCENE = "fxml/auth/activation.fxml";
    public static final String PRELOADER_SCENE = "fxml/auth/preloader.fxml";
    public static final String TERMS_OF_USE_SCENE = "fxml/auth/termsOfUse.fxml";    
    /**
     * This layout sits under fxml/main even though it is listed among the auth scenes. Its path,
     * not its place in this list, decides which file loads.
     */
    public static final String STARTUP_ERROR_SCENE = "fxml/main/error.fxml";
    public static final String MAIN_SCENE = "fxml/main/mainScene.fxml";
    public static final String OVERVIEW_SCENE = "fxml/main/overview.fxml";  
    /**
     * Plain and custom notifications each have a single-item layout and a group layout, four files
     * in all. The update layout is a fifth, separate file.
     */
    public static final String OVERVIEW_NOTIFICATION_SCENE = "fxml/main/overviewNotification.fxml";
    public static final String OVERVIEW_CUSTOM_NOTIFICATION_SCENE = "fxml/main/overviewCustomNotification.fxml";
    public static final String OVERVIEW_NOTIFICATION_GROUP_SCENE = "fxml/main/overviewNotificationGroup.fxml";
    public static final String OVERVIEW_CUSTOM_NOTIFICATION_GROUP_SCENE = "fxml/main/overviewCustomNotificationGroup.fxml";  
    public static final String OVERVIEW_UPDATE_NOTIFICATION_SCENE = "fxml/main/overviewUpdateNotification.fxml";
    public static final String CUSTOMER_LIST_SCENE = "fxml/main/customerList.fxml";  
    public static final String TEAM_SCENE = "fxml/main/team.fxml";
    public static final String DASHBOARD_SCENE = "fxml/main/dashboard.fxml";
    public static final String SERVICE_PROTOCOLS_SCENE = "fxml/main/serviceProtocols.fxml";
    public static final String MANAGE_ACCESS_SCENE = "fxml/main/manageAccess.fxml";
    /**
     * These three tab layouts have twins with the same file names under fxml/milking
     * (MILKING_LINER_GUIDE_TAB_SCENE and the two after it). The folder is the only thing telling
     * them apart. An edit that drops the folder part would silently switch to the other file.
     */
    public static final String LINER_GUIDE_TAB_SCENE = "fxml/main/linerGuideTab.fxml";
    public static final String HERD_PARAMETERS_TAB_SCENE = "fxml/main/herdParametersTab.fxml";
    public static final String LINER_PARAMETERS_TAB_SCENE = "fxml/main/linerParametersTab.fxml";
    /**
     * Unlike most entries here, this name has no _SCENE suffix. Constant names have no effect at
     * run time, so the suffix says nothing about how the file is loaded.
     */
    public static final String TEAM_USER_ROW = "fxml/main/teamUserRow.fxml";
    public static final String TEAM_USER_SECTION_SCENE = "fxml/main/teamUserSection.fxml";
    public static final String QUOTATION_LIST_SCENE = "fxml/main/quotationList.fxml";
    public static final String WORKSPACE_SCENE = "fxml/main/workspace.fxml";
    /**
     * A separate file, workspace2.fxml, not a second path to the same layout as WORKSPACE_SCENE.
     */
    public static final String WORKSPACE_SCENE_2 = "fxml/main/workspace2.fxml";
    public static final String PRICES_SCENE = "fxml/main/prices.fxml";
    public static final String ADMIN_SCENE = "fxml/main/admin.fxml";
    public static final String SUPPLIER_EDIT_SCENE = "fxml/main/supplierEditPane.fxml";
    public static final String PREVIEW_REPORT_SCENE = "fxml/main/previewReport.fxml";
    public static final String SYNC_SCENE = "fxml/main/sync.fxml";
    public static final String SYNC_BACKGROUND_SCENE = "fxml/main/syncBackgroundProgress.fxml";
    /**
     * Backup and restore each have a second layout further down, BACKUP_WIZARD_SCENE and
     * RESTORE_WIZARD_SCENE, under their own file names.
     */
    public static final String BACKUP_SCENE = "fxml/main/backup.fxml";
    public static final String RESTORE_SCENE = "fxml/main/restore.fxml";  
    public static final String NOTIFICATION_DETAILS_SCENE = "fxml/main/details.fxml";
    public static final String CUSTOM_NOTIFICATION_DETAILS_SCENE = "fxml/main/customDetails.fxml";
    public static final String MAIN_STATUS_BAR_SCENE = "fxml/main/mainStatusBar.fxml";  
    /**
     * General service protocol layouts under fxml/main. The VMS block further down has its own
     * complex header, complex edit row, additional article header and row, and edit section, each
     * under fxml/milking/vms.
     */
    public static final String SERVICE_PROTOCOL_BASIC_HEADER_SCENE ="fxml/main/serviceProtocolBasicHeader.fxml";
    public static final String SERVICE_PROTOCOL_HEADER_SCENE = "fxml/main/serviceProtocolHeader.fxml";
    public static final String SERVICE_PROTOCOL_ROW_SCENE = "fxml/main/serviceProtocolRow.fxml";
    public static final String SERVICE_PROTOCOL_COMPLEX_HEADER_SCENE ="fxml/main/serviceProtocolComplexHeader.fxml";
    public static final String SERVICE_PROTOCOL_COMPLEX_ROW_SCENE = "fxml/main/serviceProtocolComplexRow.fxml";
    public static final String SERVICE_PROTOCOL_EDIT_SECTION_SCENE = "fxml/main/serviceProtocolEditSection.fxml";    
    public static final String CUSTOMER_PANE_SCENE = "fxml/site/customerMainPane.fxml";
    public static final String CUSTOMER_EDIT_SCENE = "fxml/site/customerEditPane.fxml";
    public static final String CONTACT_EDIT_SCENE = "fxml/site/contactEditPane.fxml";
    public static final String FARM_PANE_SCENE = "fxml/site/farmPane.fxml";
    public static final String FARM_EDIT_SCENE = "fxml/site/farmEditPane.fxml";
    public static final String BARN_PANE_SCENE = "fxml/site/barnPane.fxml";
    public static final String BARN_EDIT_SCENE = "fxml/site/barnEditPane.fxml";
    public static final String ADDRESS_EDIT_SCENE = "fxml/site/addressEditBox.fxml";
    /**
     * The single and double address editors each have their own file, so a change to one layout
     * does not carry over to the other.
     */
    public static final String DOUBLE_ADDRESS_EDIT_SCENE = "fxml/site/doubleAddressEditBox.fxml";
    
    
    public static final String CET_XML_IMPORTER_SCENE = "fxml/site/cetXmlImporterDialog.fxml";
    
    /**
     * This path is two folders deep. The group, param and visit layouts after it sit directly in
     * fxml/ with no subfolder.
     */
    public static final String QUOTATION_SYSTEM_GROUP_PANE_SCENE = "fxml/quotation/grouping/quotationSystemGroupPane.fxml";  
    public static final String GROUPS_PANE_SCENE = "fxml/groupsPane.fxml";
    public static final String GROUP_PANE_SCENE = "fxml/groupPane.fxml";
    public static final String GROUP_EDIT_SCENE = "fxml/groupEditPane.fxml";
    public static final String PARAM_SCENE = "fxml/paramPane.fxml";
    public static final String PARAM_BTN_SCENE = "fxml/paramPaneButton.fxml";
    public static final String VISIT_PANE_SCENE = "fxml/visitPane.fxml";
    
    /**
     * MULTI_ASSET_SECTION_SCENE and ASSET_LISTVIEW_SCENE share file names with
     * MILKING_MULTI_ASSET_SECTION_SCENE and MILKING_ASSET_LISTVIEW_SCENE. Having no folder is what
     * selects these root-level files instead of the ones under fxml/milking.
     */
    public static final String MULTI_ASSET_SECTION_SCENE = "fxml/multiAssetSection.fxml";  
    public static final String ASSET_SECTION_SCENE = "fxml/assetSection.fxml";
    public static final String ASSET_LISTVIEW_SCENE = "fxml/assetListView.fxml";
    public static final String TABLE_BLOCK_SCENE = "fxml/tableBlock.fxml";
    public static final String TABLE_CAPTION_SCENE = "fxml/tableCaption.fxml";
    public static final String TABLE_FOOTER_SCENE = "fxml/tableFooter.fxml";
    public static final String UNITS_CONVERTER_SCENE = "fxml/unitsConverter.fxml";
    public static final String POPUP_IMAGE_SCENE = "fxml/popupImageControl.fxml";
    
    
    public static final String CLEANING_TOTAL_SCENE = "fxml/cleaningTotalPane.fxml";
    /**
     * MILKING_CLEANING_DETERGENT_EDIT_SCENE points at a file with this same name under
     * fxml/milking. The two constants load different files.
     */
    public static final String CLEANING_DETERGENT_EDIT_SCENE= "fxml/cleaningDetergentEditPane.fxml";
    public static final String CLEANING_DOSAGE_CALC_SCENE= "fxml/cleaningDosageCalculator.fxml";
    
    
    // Controls
    public static final String ACCORDION_PANE = "fxml/component/accordionPane.fxml"; 
    /**
     * Paths to reusable control layouts under fxml/component. The names end in _CONTROL or _PANE
     * rather than _SCENE.
     */
    public static final String BUTTON_PANE = "fxml/component/hButtonPane.fxml";
    public static final String CHECKBOX_CONTROL = "fxml/component/checkControl.fxml";
    public static final String CHECK_EDIT_CONTROL = "fxml/component/checkEditControl.fxml";
	public static final String COMBOBOX_CONTROL = "fxml/component/comboBoxControl.fxml";
	public static final String HERD_NAVIGATOR_CONTROL = "fxml/component/herdNavigatorControl.fxml";
	public static final String SAMPLER_INTAKE_CONTROL = "fxml/component/samplerIntakeControl.fxml";
    public static final String COMBOBOX_LISTVIEW_CONTROL = "fxml/component/comboBoxListViewControl.fxml";
    /**
     * This path and DATE_VALUE_CONTROL's (comboValue.fxml, dateValue.fxml) do not end in Control
     * like their neighbours. Search by path, not by name, when looking for these files.
     */
    public static final String COMBOBOX_VALUE_CONTROL = "fxml/component/comboValue.fxml";
    public static final String MULTI_CHOICE_CONTROL = "fxml/component/multiChoiceControl.fxml";
    public static final String DATE_FIELD_CONTROL = "fxml/component/dateFieldControl.fxml";
    public static final String DATE_VALUE_CONTROL = "fxml/component/dateValue.fxml";
    public static final String FAVORITE_COMBOBOX_CONTROL = "fxml/component/favoriteComboBoxControl.fxml";
    /**
     * The favourite and multi-choice controls each come as a combo or list view plus a separate
     * list item layout. A change to how an item looks belongs in the list item file.
     */
    public static final String FAVORITE_LISTITEM_CONTROL = "fxml/component/favoriteListItemControl.fxml";
    public static final String FAVORITE_LISTVIEW_CONTROL = "fxml/component/favoriteListViewControl.fxml";
    public static final String MULTI_CHOICE_LISTITEM_CONTROL = "fxml/component/multiChoiceListItemControl.fxml";
    public static final String MULTI_CHOICE_LISTVIEW_CONTROL = "fxml/component/multiChoiceListViewControl.fxml";
    public static final String LABEL_CONTROL = "fxml/component/labelControl.fxml";
    public static final String MULTI_CONTROL = "fxml/component/multiControl.fxml";
    public static final String PSWD_FIELD_CONTROL = "fxml/component/passwordFieldControl.fxml";
    public static final String TEXT_FIELD_CONTROL = "fxml/component/textFieldControl.fxml";
    public static final String TEXT_AREA_CONTROL = "fxml/component/textAreaControl.fxml";
    public static final String TOOLTIP_WARNING_CONTROL = "fxml/component/tooltipWarningControl.fxml";
    public static final String TOOLTIP_INFO_CONTROL = "fxml/component/tooltipInfoControl.fxml";
    public static final String UNITS_FIELD_CONTROL = "fxml/component/unitsFieldControl.fxml";
    public static final String INTERVAL_CONTROL = "fxml/component/intervalControl.fxml";
            
    /**
     * The ribbon control path sits with the other component paths, under fxml/component.
     */
    public static final String RIBBON_CONTROL = "fxml/component/ribbonControl.fxml";
    
    // Calendar pane controls
    public static final String CALENDAR_PANE_SCENE = "fxml/calendar/calendarPane.fxml";
    /**
     * Calendar layouts live in their own fxml/calendar folder, apart from the main and component
     * folders.
     */
    public static final String CALENDAR_ROW_SCENE = "fxml/calendar/calendarRow.fxml";  
    
    public static final String MILKING_PANE_SCENE = "fxml/milking/milkingPane.fxml";
    public static final String MILKING_EDIT_SCENE = "fxml/milking/milkingEditPane.fxml";
    public static final String MILKING_MAINTENANCE_SCENE = "fxml/milking/milkingMaintenancePane.fxml"; 
    public static final String MILKING_TOTALS_SCENE = "fxml/milking/milkingTotalsPane.fxml";
    public static final String MILKING_SUBSYSTEMS_TAB_SCENE = "fxml/milking/milkingSubsystemsTab.fxml";  
    public static final String MILKING_ASSET_EDIT_SCENE = "fxml/milking/assetEditPane.fxml";
    /**
     * Same file name as ASSET_LISTVIEW_SCENE but under fxml/milking, so it loads a different file.
     */
    public static final String MILKING_ASSET_LISTVIEW_SCENE = "fxml/milking/assetListView.fxml";
    public static final String MILKING_CONSUMABLE_SECTION_SCENE = "fxml/milking/consumableSection.fxml";
    public static final String MILKING_SERVICE_TASKS_TAB_SCENE = "fxml/milking/serviceTasksTab.fxml";
    public static final String MILKING_SERVICE_TASK_EDIT_ROW_SCENE = "fxml/milking/serviceTaskEditRow.fxml";
    public static final String MILKING_PARTS_CONSUMABLES_TAB_SCENE = "fxml/milking/partsConsumablesTab.fxml";
    public static final String MILKING_PART_CONSUMABLE_ROW_SCENE = "fxml/milking/partConsumableRow.fxml";
    public static final String MILKING_PART_EDIT_ROW_SCENE = "fxml/milking/partEditRow.fxml";
    public static final String MILKING_SERVICE_VISIT_SCENE = "fxml/milking/serviceVisit.fxml";
    public static final String MILKING_LINER_GUIDE_TAB_SCENE = "fxml/milking/linerGuideTab.fxml";
    public static final String MILKING_HERD_PARAMETERS_TAB_SCENE = "fxml/milking/herdParametersTab.fxml";
    public static final String MILKING_LINER_PARAMETERS_TAB_SCENE = "fxml/milking/linerParametersTab.fxml"; 
    public static final String UDDER_HYGIENE_PANE_SCENE = "fxml/milking/udderHygienePane.fxml"; 
    public static final String UDDER_HYGIENE_EDIT_SCENE = "fxml/milking/udderHygieneEditPane.fxml";
    public static final String UDDER_HYGIENE_TEATDIPS_TAB_SCENE = "fxml/milking/udderHygieneTeatdipsTab.fxml";
    public static final String UDDER_HYGIENE_TOWELS_TAB_SCENE = "fxml/milking/udderHygieneTowelsTab.fxml";
    public static final String UDDER_HYGIENE_TOTAL_SCENE = "fxml/milking/udderHygieneTotalPane.fxml";  
    public static final String DETERGENT_EDIT_SCENE = "fxml/milking/detergentEditPane.fxml";
    public static final String TOWEL_CONSUMABLE_EDIT_SCENE = "fxml/milking/towelConsumableEditPane.fxml";
    public static final String MILKING_MULTI_ASSET_SECTION_SCENE = "fxml/milking/multiAssetSection.fxml";  
    public static final String SYSTEM_SUMMARY_TAB_SCENE = "fxml/milking/systemSummaryTab.fxml";
    /**
     * Listed with the milking constants, but its path goes one level deeper into fxml/milking/vms.
     */
    public static final String VMS_SYSTEM_SUMMARY_TAB_SCENE = "fxml/milking/vms/vmsSystemSummaryTab.fxml";
    public static final String QUOTATION_SUMMARY_TAB_SCENE = "fxml/milking/quotationSummaryTab.fxml";
    public static final String MILKING_CLEANING_PANE_SCENE = "fxml/milking/cleaningPane.fxml";
    public static final String MILKING_CLEANING_EDIT_SCENE = "fxml/milking/cleaningEditPane.fxml";
    public static final String MILKING_CLEANING_CHECK_PANE_SCENE = "fxml/milking/cleaningCheckPane.fxml";  
    public static final String MILKING_CLEANING_DETERGENT_EDIT_SCENE = "fxml/milking/cleaningDetergentEditPane.fxml";
    /**
     * These three dynamic layouts sit at the fxml root even though they are listed in the milking
     * block.
     */
    public static final String DYNAMIC_CONSUMABLE_SECTION = "fxml/dynamicConsumableSection.fxml";
    public static final String DYNAMIC_CONSUMABLE_ASSET_EDIT_PANE = "fxml/dynamicConsumableAssetEditPane.fxml";
    public static final String DYNAMIC_ASSET_LISTVIEW_SCENE = "fxml/dynamicAssetListView.fxml";
    /**
     * The dual asset edit pane lives under fxml/milking, next to the single asset edit pane,
     * MILKING_ASSET_EDIT_SCENE.
     */
    public static final String DUAL_ASSET_EDIT_SCENE = "fxml/milking/dualAssetEditPane.fxml"; 
    public static final String MILKING_SERVICE_PROTOCOL_SCENE = "fxml/milking/serviceProtocolPane.fxml";
    
    // VMS specific controls for Milking scenes
    public static final String VMS_SUMMARY_TAB_SCENE = "fxml/milking/vms/vmsSummaryTab.fxml";
    public static final String VMS_PARTS_CONSUMABLES_TAB_SCENE = "fxml/milking/vms/partsConsumablesTab.fxml";
    public static final String VMS_PART_ROW_SCENE = "fxml/milking/vms/partRow.fxml";
    public static final String VMS_SERVICE_TASK_ROW_SCENE = "fxml/milking/vms/serviceTaskRow.fxml";
    public static final String VMS_SERVICE_TASKS_TAB_SCENE = "fxml/milking/vms/serviceTasksTab.fxml";
    public static final String VMS_INSTANCE_EDIT_SCENE = "fxml/milking/vms/vmsInstanceEditPane.fxml";
    public static final String VMS_SUPPORT_SUMMARY_TAB_SCENE = "fxml/milking/vms/vmsSupportSummaryTab.fxml";
    public static final String VMS_SERVICE_PROTOCOL_SCENE = "fxml/milking/vms/vmsServiceProtocolPane.fxml";
    public static final String VMS_SERVICE_PROTOCOL_COMPLEX_HEADER_SCENE = "fxml/milking/vms/vmsServiceProtocolComplexHeader.fxml";
    public static final String VMS_SERVICE_PROTOCOL_COMPLEX_EDIT_ROW_SCENE = "fxml/milking/vms/vmsServiceProtocolComplexEditRow.fxml";
    public static final String VMS_SERVICE_PROTOCOL_ADDITIONAL_ARTICLE_HEADER_SCENE = "fxml/milking/vms/vmsServiceProtocolAdditionalArticleHeader.fxml";
    /**
     * This name has no VMS_ prefix, but its path is in fxml/milking/vms like the rest of this
     * block. A search for VMS_ names will not find it.
     */
    public static final String SERVICE_PROTOCOL_ADDITIONAL_ARTICLE_ROW_SCENE = "fxml/milking/vms/vmsServiceProtocolAdditionalArticleRow.fxml";
    public static final String VMS_SERVICE_PROTOCOL_EDIT_SECTION_SCENE = "fxml/milking/vms/vmsServiceProtocolEditSection.fxml";
    /**
     * These four reuse the file names of the general milking layouts (udderHygieneEditPane,
     * udderHygieneTeatdipsTab, cleaningEditPane, cleaningCheckPane). Only the vms subfolder
     * separates them.
     */
    public static final String VMS_UDDER_HYGIENE_EDIT_SCENE = "fxml/milking/vms/udderHygieneEditPane.fxml";
    public static final String VMS_UDDER_HYGIENE_TEADTIPS_TAB_SCENE = "fxml/milking/vms/udderHygieneTeatdipsTab.fxml";
    public static final String VMS_MILKING_CLEANING_EDIT_SCENE = "fxml/milking/vms/cleaningEditPane.fxml";
    public static final String VMS_MILKING_CLEANING_CHECK_PANE_SCENE = "fxml/milking/vms/cleaningCheckPane.fxml";      
  
    public static final String FEEDING_PANE_SCENE = "fxml/feeding/feedingPane.fxml";
    public static final String FEEDING_EDIT_SCENE = "fxml/feeding/feedingEditPane.fxml";
    public static final String FEEDING_MAINTENANCE_SCENE = "fxml/feeding/feedingMaintenancePane.fxml"; 
    public static final String FEEDING_TOTALS_SCENE = "fxml/feeding/feedingTotalsPane.fxml";
    public static final String FEEDING_SUBSYSTEMS_TAB_SCENE = "fxml/feeding/feedingSubsystemsTab.fxml";  
    /**
     * From assetEditPane onward, the feeding file names repeat those in the milking block, each
     * under fxml/feeding. The folder decides which system's layout is loaded.
     */
    public static final String FEEDING_ASSET_EDIT_SCENE = "fxml/feeding/assetEditPane.fxml";
    public static final String FEEDING_CONSUMABLE_SECTION_SCENE = "fxml/feeding/consumableSection.fxml";
    public static final String FEEDING_SERVICE_TASKS_TAB_SCENE = "fxml/feeding/serviceTasksTab.fxml";
    public static final String FEEDING_SERVICE_TASK_EDIT_ROW_SCENE = "fxml/feeding/serviceTaskEditRow.fxml";
    public static final String FEEDING_PARTS_CONSUMABLES_TAB_SCENE = "fxml/feeding/partsConsumablesTab.fxml";
    public static final String FEEDING_PART_CONSUMABLE_ROW_SCENE = "fxml/feeding/partConsumableRow.fxml";
    public static final String FEEDING_PART_EDIT_ROW_SCENE = "fxml/feeding/partEditRow.fxml";
    public static final String FEEDING_SERVICE_VISIT_SCENE = "fxml/feeding/serviceVisit.fxml";  
    
    public static final String COOLING_PANE_SCENE = "fxml/cooling/coolingPane.fxml";
    public static final String COOLING_EDIT_SCENE = "fxml/cooling/coolingEditPane.fxml";
    /**
     * Cooling has its own systemSummaryTab and quotationSummaryTab files, with the same names as
     * the milking ones but under fxml/cooling.
     */
    public static final String COOLING_SYSTEM_SUMMARY_TAB_SCENE = "fxml/cooling/systemSummaryTab.fxml"; 
    public static final String COOLING_QUOTATION_SUMMARY_TAB_SCENE = "fxml/cooling/quotationSummaryTab.fxml"; 
    public static final String COOLING_MAINTENANCE_SCENE = "fxml/cooling/coolingMaintenancePane.fxml"; 
    public static final String COOLING_TOTALS_SCENE = "fxml/cooling/coolingTotalsPane.fxml";
    public static final String COOLING_SUBSYSTEMS_TAB_SCENE = "fxml/cooling/coolingSubsystemsTab.fxml";  
    public static final String COOLING_ASSET_EDIT_SCENE = "fxml/cooling/assetEditPane.fxml";
    public static final String COOLING_SERVICE_TASKS_TAB_SCENE = "fxml/cooling/serviceTasksTab.fxml";
    public static final String COOLING_SERVICE_TASK_EDIT_ROW_SCENE = "fxml/cooling/serviceTaskEditRow.fxml";
    public static final String COOLING_PARTS_CONSUMABLES_TAB_SCENE = "fxml/cooling/partsConsumablesTab.fxml";
    public static final String COOLING_PART_CONSUMABLE_ROW_SCENE = "fxml/cooling/partConsumableRow.fxml";
    public static final String COOLING_PART_EDIT_ROW_SCENE = "fxml/cooling/partEditRow.fxml";
    public static final String COOLING_SERVICE_VISIT_SCENE = "fxml/cooling/serviceVisit.fxml";  
    /**
     * Cooling cleaning layouts use the same file names as the milking cleaning pane, edit pane and
     * check pane. Only the fxml/cooling folder tells them apart.
     */
    public static final String COOLING_CLEANING_PANE_SCENE = "fxml/cooling/cleaningPane.fxml";    
    public static final String COOLING_CLEANING_EDIT_SCENE = "fxml/cooling/cleaningEditPane.fxml";
    public static final String COOLING_CLEANING_CHECK_PANE_SCENE = "fxml/cooling/cleaningCheckPane.fxml";     
  
    public static final String ADDITIONAL_ARTICLES_PANE_SCENE = "fxml/articles/additionalArticlesGroupPane.fxml"; 
    public static final String ADDITIONAL_ARTICLES_EDIT_SCENE = "fxml/articles/additionalArticlesEditPane.fxml";
    public static final String ADDITIONAL_PARTS_EDIT_PANE = "fxml/articles/additionalPartsEditPane.fxml";
    public static final String ADDITIONAL_CONSUMABLES_EDIT_PANE = "fxml/articles/additionalConsumablesEditPane.fxml";
    public static final String ADDITIONAL_PARTS_EDIT_ROW = "fxml/articles/additionalPartsEditRow.fxml";
    public static final String ADDITIONAL_CONSUMABLES_EDIT_ROW = "fxml/articles/additionalConsumablesEditRow.fxml";    
    /**
     * This tab's path is in fxml/milking, not fxml/articles like the other article layouts in this
     * block.
     */
    public static final String ADDITIONAL_ARTICLES_TAB_SCENE = "fxml/milking/additionalArticlesTab.fxml";  
    public static final String ADDITIONAL_SERVICES_EDIT_SCENE = "fxml/articles/additionalServicesEditPane.fxml";
    /**
     * Services and contract services each have their own edit pane and edit row. The predefined
     * services below repeat the same split, so a layout change to one kind does not reach the
     * other.
     */
    public static final String ADDITIONAL_CONTRACT_SERVICES_EDIT_SCENE = "fxml/articles/additionalContractServicesEditPane.fxml"; 
 
    public static final String ADDITIONAL_SERVICES_EDIT_ROW = "fxml/articles/additionalServicesEditRow.fxml";
    public static final String ADDITIONAL_CONTRACT_SERVICES_EDIT_ROW = "fxml/articles/additionalContractServicesEditRow.fxml";
    public static final String PREDEFINED_SERVICES_EDIT_PANE = "fxml/articles/predefinedServicesEditPane.fxml";
    public static final String PREDEFINED_CONTRACT_SERVICES_EDIT_PANE = "fxml/articles/predefinedContractServicesEditPane.fxml"; 
    public static final String PREDEFINED_SERVICES_EDIT_ROW = "fxml/articles/predefinedServicesEditRow.fxml";
    public static final String PREDEFINED_CONTRACT_SERVICES_EDIT_ROW = "fxml/articles/predefinedContractServicesEditRow.fxml";
    
    /**
     * Digital services follow the pane-plus-row pattern of the other article types, with one file
     * for each.
     */
    public static final String DIGITAL_SERVICES_EDIT_PANE = "fxml/articles/digitalServicesEditPane.fxml";
    public static final String DIGITAL_SERVICES_EDIT_ROW = "fxml/articles/digitalServicesEditRow.fxml";   
    
    /**
     * The template row and section live under fxml/main. TEMPLATE_EDIT_ROW_HEIGHT further down
     * holds a 38 pixel row height under a matching name.
     */
    public static final String TEMPLATE_EDIT_ROW = "fxml/main/templateRow.fxml";    
    public static final String TEMPLATE_EDIT_SECTION_SCENE = "fxml/main/templateSection.fxml"; 
    public static final String EDIT_TEMPLATE_SCENE = "fxml/main/editTemplate.fxml";
    public static final String APPLY_OTHER_VMS_DIALOG_SCENE = "fxml/milking/vms/applyOtherVmsDialog.fxml";
    public static final String VMS_RENEWAL_CONTRACT_DIALOG_SCENE = "fxml/milking/vms/vmsRenewalContractDialog.fxml";
    public static final String MANAGE_ACCESS_WIZARD_DIALOG_SCENE = "fxml/manageAccessWizardDialog.fxml";    
    public static final String VMS_UPGRADE_ISAI_PLUS_CONTRACT_DIALOG_SCENE = "fxml/milking/vms/vmsUpgradeIsaiPlusContractDialog.fxml";
    /**
     * Boxed Double rather than double. Unlike the other numbers here, this and the height below
     * are not compile-time constants: reading classes get the current value without recompiling,
     * and passing it to a double parameter unboxes it.
     */
    public static final Double EDIT_TEMPLATE_DIALOG_WIDTH = 580.0;
    public static final Double EDIT_TEMPLATE_DIALOG_HEIGHT = 300.0;
    /**
     * Dialog and wizard layouts are spread over the main, site, report, quotation and milking/vms
     * folders. The folder in each path, not the name, decides where the file must be placed.
     */
    public static final String CREATE_SYSTEM_SCENE = "fxml/main/createSystem.fxml";  
    public static final String BACKUP_WIZARD_SCENE = "fxml/main/backupWizard.fxml";   
    public static final String RESTORE_WIZARD_SCENE = "fxml/main/restoreWizard.fxml";   
    public static final String SUPER_USER_ACCESS_WIZARD_SCENE = "fxml/main/superUserAccessWizard.fxml";  
    public static final String CHANGE_TEAM_SCENE = "fxml/main/changeTeam.fxml";  
    public static final String CUSTOMERS_IMPORT_DIALOG_SCENE = "fxml/site/customersImportDialog.fxml";    
    public static final String CET_VMS_IMPORT_DIALOG_SCENE = "fxml/site/cetVmsImportDialog.fxml";   
    public static final String DATA_MIGRATION_DIALOG_SCENE = "fxml/main/dataMigrationDialog.fxml";
    public static final String DELIVERY_OVERVIEW_REPORT_WIZARD_SCENE = "fxml/report/deliveryOverviewReportWizard.fxml";
    public static final String TEAM_DELIVERY_OVERVIEW_REPORT_WIZARD_SCENE = "fxml/report/teamDeliveryOverviewReportWizard.fxml";
    public static final String AGREED_MAINTENANCE_PLAN_REPORT_WIZARD_SCENE = "fxml/report/agreedMaintenancePlanReportWizard.fxml";  
    public static final String QUOTATION_SYSTEM_GROUP_DIALOG_SCENE = "fxml/quotation/grouping/quotationSystemGroupDialog.fxml"; 
    public static final String QUOTATION_LABOUR_AND_MILEAGE_DIALOG_SCENE = "fxml/quotation/quotationLabourAndMileageDialog.fxml";
    public static final String QUOTATION_APPENDICES_CONTRACT_DIALOG_SCENE = "fxml/quotation/appendicesContractDialog.fxml";
    public static final String PRICE_ACTION_DIALOG_SCENE = "fxml/main/priceActionDialog.fxml";
    /**
     * Two decimal separator dialogs, one general and one for deliveries. Each has its own file
     * under fxml/report.
     */
    public static final String SELECT_DECIMAL_SEPARATOR_DIALOG_SCENE = "fxml/report/selectDecimalSeparatorDialog.fxml";
    public static final String DELIVERIES_SELECT_DECIMAL_SEPARATOR_DIALOG_SCENE = "fxml/report/deliveriesSelectDecimalSeparatorDialog.fxml";
    
    ////////////////////////////
    //  CSS styles           //
    ///////////////////////////
    public static final String BRALADOR_CSS = "/styles/bralador-asq.css";
    /**
     * Stylesheet paths start with a slash, like the image paths. The style class constants further
     * down only change a node when one of these sheets is loaded into its scene or a parent and
     * defines a matching selector.
     */
    public static final String BRALADOR_DIALOGS_CSS = "/styles/bralador-dialogs.css";
    public static final String BRALADOR_LINER_GUIDE_GRAPHS_CSS = "/styles/bralador-liner-guide-graphs.css";
       

    ////////////////////////////
    //  Layout parameters           //
    ///////////////////////////    
    public static final double DEFAULT_ROW_HEIGHT = 35;  
    /**
     * Calendar rows are 23 pixels, 12 fewer than DEFAULT_ROW_HEIGHT and TABLE_ROW_HEIGHT. Those
     * two are both 35 but written as separate literals, so changing one leaves the other at 35.
     */
    public static final double CALENDAR_ROW_HEIGHT = 23;  
    public static final double TABLE_ROW_HEIGHT = 35;  
    /**
     * Negative offsets. JavaFX x grows to the right, so adding one of these to an anchor position
     * moves the point left. For example, an anchor at x = 600 with POPUP_ASSET_X_SHIFT gives 600 -
     * 480 = 120.
     */
    public static final double POPUP_X_SHIFT = -180;
    public static final double POPUP_ASSET_X_SHIFT = -480;
    public static final double POPUP_DELIVERY_DATE_X_SHIFT = -400;
    
    /**
     * A start and end pair, -150 and -30, so a point shifted by the start offset lands 120 pixels
     * left of one shifted by the end offset.
     */
    public static final double POPUP_START_X_SHIFT = -150;
    public static final double POPUP_END_X_SHIFT = -30;
    
    /**
     * JavaFX y grows downward, so these negative values move a point up when added: 15 pixels for
     * the default, 55 for the dual asset case.
     */
    public static final double POPUP_Y_SHIFT = -15;
    public static final double POPUP_DUAL_ASSET_Y_SHIFT = -55;
    /**
     * Inline declarations for Node.setStyle, not class names. Inline styles override stylesheet
     * rules for the same property. setStyle replaces the node's whole inline style, so setting one
     * of these drops any earlier inline declaration. The trailing semicolons let a string be
     * appended to another declaration.
     */
    public static final String ROW_STYLE_ODD = "-fx-background-color: #F6F7F8;" ;
    public static final String ROW_STYLE_EVEN = "-fx-background-color: #ffffff;";
    /**
     * The gradient starts at #00a6ff, the same colour as BRALADOR_CYAN, but it is written
     * separately. Changing one does not change the other.
     */
    public static final String ROW_STYLE_SELECTED = "-fx-background-color: linear-gradient(to bottom, #00a6ff, #0091FF);";
    /**
     * -fx-fill styles Shape and Text nodes. A Label's text colour is set with -fx-text-fill
     * instead, so these two have no effect on a Label's text.
     */
    public static final String STYLE_FILL_WHITE = "-fx-fill: #fff;"; 
    public static final String STYLE_FILL_BRALADOR = "-fx-fill: #545A63;";    
    
    /**
     * Caption heights in pixels: farm 40, barn 30, system 120 and quotation system group 30. The
     * barn and group values are equal but independent.
     */
    public static final int CAPTION_PANE_PREFERRED_FARM_HEIGHT = 40;  
    public static final int CAPTION_PANE_PREFERRED_BARN_HEIGHT = 30;  
    public static final int CAPTION_PANE_PREFERRED_SYSTEM_HEIGHT = 120;  
    public static final int CAPTION_PANE_PREFERRED_QUOTATIONG_SYSTEM_GROUP_HEIGHT = 30;
    public static final int EDIT_PANE_PREFERRED_HEIGHT = 520;    
    /**
     * The initial shifts are 10 vertical and 5 horizontal. The step shifts are exactly twice
     * those, 20 and 10, but written as separate literals, so doubling is not kept automatically if
     * one changes.
     */
    public static final int WORKSPACE_INITIAL_VERTICAL_SHIFT = 10;
    public static final int WORKSPACE_INITIAL_HORIZONTAL_SHIFT = 5;
    public static final int WORKSPACE_VERTICAL_SHIFT = 20;
    public static final int WORKSPACE_HORIZONTAL_SHIFT = 10;
    public static final int WORKSPACE_ZERO_VERTICAL_SHIFT = 0;  
    public static final int CAPTION_PANE_GROUPS_SUBSYSTEMS_HEIGHT = 25;  
    public static final int GROUP_PANE_HEIGHT = 236;    
    public static final double GROUP_EDIT_DEFAULT_TAB_HEIGHT = 546;
    /**
     * The 72 pixel caption tab height is kept separate from the 546 pixel default tab height
     * above, and neither value is computed from the other.
     */
    public static final int GROUP_EDIT_CAPTION_TAB_HEIGHT = 72;
    public static final int MILKING_GROUP_EDIT_PANE_HEIGHT = 582;
    /**
     * The VMS group edit pane is 876 pixels, 294 more than the 582 pixel milking group edit pane.
     */
    public static final int VMS_GROUP_EDIT_PANE_HEIGHT = 876;    
    /**
     * Constant edit pane heights: udder hygiene 402 and its VMS form 152, a gap of 250. Milking
     * and VMS cleaning are both 165 but separate literals. Cooling cleaning is 139.
     */
    public static final double UDDER_HYGIENE_CONSTANT_EDIT_PANE_HEIGHT = 402; 
    public static final double VMS_UDDER_HYGIENE_CONSTANT_EDIT_PANE_HEIGHT = 152;
    public static final double MILKING_CLEANING_CONSTANT_EDIT_PANE_HEIGHT = 165;
    public static final double COOLING_CLEANING_CONSTANT_EDIT_PANE_HEIGHT = 139;
    public static final double VMS_CLEANING_CONSTANT_EDIT_PANE_HEIGHT = 165;
    public static final int MULTI_ASSET_INITIAL_HEIGHT = 20;
    /**
     * The additional articles pane is 662 pixels, and each of its data edit rows is 40.
     */
    public static final int ADDITIONAL_ARTICLES_EDIT_PANE_HEIGHT = 662;
    public static final int ADDITIONAL_ARTICLES_DATA_EDIT_ROW_HEIGHT = 40;
    public static final int TEMPLATE_EDIT_ROW_HEIGHT = 38;
    public static final int TEAM_USER_EDIT_ROW_HEIGHT = 35;
    
    public static final int MAINTENANCE_DATE_ROW_HEIGHT = 20; 
    public static final int ASSET_EDIT_PANE_HEIGHT = 40; 
    /**
     * Written as 80, twice ASSET_EDIT_PANE_HEIGHT's 40, but not derived from it. Change both
     * together to keep that ratio.
     */
    public static final int ASSET_EDIT_PANE_DOUBLE_HEIGHT = 80; 
    /**
     * The dual edit pane height, 115, is neither a multiple nor a sum of the asset edit heights
     * above.
     */
    public static final int DUAL_EDIT_PANE_HEIGHT = 115; 
    public static final double CUSTOMER_TABLE_HEADER_HEIGHT = 26;    
    /**
     * A collapsed customer cell is 58 pixels and an expanded one 664, a difference of 606. The
     * collapsed user cell, 50, is a separate value.
     */
    public static final double COLLAPSED_CUSTOMER_CELL_HEIGHT = 58;  
    public static final double COLLAPSED_USER_CELL_HEIGHT = 50;  
    public static final double EXPANDED_CUSTOMER_CELL_HEIGHT = 664;  
    /**
     * The header and selection offsets are both 65 but independent literals.
     */
    public static final double VMS_VACUUM_SYSTEM_COMPONENT_HEADER_OFFSET = 65;
    public static final double VMS_VACUUM_SYSTEM_COMPONENT_SELECTION_OFFSET = 65;
      
    /**
     * From here on the values are style class names. They only take effect if a selector with the
     * same name exists in a loaded stylesheet such as BRALADOR_CSS.
     */
    public static final String TITLED_PANE_TEXT_ACTIVE_STYLE = "bralador-titled-pane-text-active"; 
    public static final String TITLED_PANE_BLACK_TEXT_ACTIVE_STYLE = "bralador-titled-pane-black-text-active";    
    public static final String CAPTION_PANE_ACTIVE_STYLE = "bralador-caption-pane-active";
    
    /**
     * Error style classes, all prefixed asq-. A node's style class list is an ObservableList that
     * allows duplicates, and remove(Object) takes out only the first match. A class added twice
     * and removed once therefore stays on the node.
     */
    public static final String COMMON_ASQ_VALIDATION_ERROR_STYLE = "asq-validation-error";
    public static final String STYLE_CLASS_ASQ_ERROR_TEXT = "asq-error-text";
    public static final String STYLE_CLASS_ASQ_ERROR_TEXT_FIELD = "asq-error-text-field";
    public static final String STYLE_CLASS_ASQ_ERROR_COMBO_VALUE = "asq-error-combo-value";
    public static final String STYLE_CLASS_ASQ_ERROR_LABEL = "asq-error-label";
    
    /**
     * Odd rows use their own class names (the -odd variants) rather than adding a second class, so
     * a node switching parity must swap one class for the other.
     */
    public static final String MAINTENANCE_PLAN_COLUMN = "maintenance-plan-column";
    public static final String MAINTENANCE_PLAN_COLUMN_TEXT = "maintenance-plan-column-text";
    public static final String MAINTENANCE_PLAN_COLUMN_ODD = "maintenance-plan-column-odd";
    public static final String MAINTENANCE_PLAN_COLUMN_TEXT_ODD = "maintenance-plan-column-text-odd";
    public static final String MAINTENANCE_PLAN_PARAM = "maintenance-plan-param";
    public static final String MAINTENANCE_PLAN_PARAM_NAME = "maintenance-plan-param-name";
    public static final String MAINTENANCE_PLAN_PARAM_VALUE = "maintenance-plan-param-value"; 
    
    /**
     * Caption panes have four style classes: expanded or closed, each with a plain and a selected
     * form. The caption text has separate site and system classes.
     */
    public static final String SELECTED_CAPTION_PANE_EXPANDED_STYLE = "selected-caption-pane-expanded"; 
    public static final String SITE_CAPTION_TEXT_STYLE = "site-caption-pane-text"; 
    public static final String SELECTED_SITE_CAPTION_TEXT_STYLE = "selected-site-caption-pane-text"; 
    public static final String SYSTEM_CAPTION_TEXT_STYLE = "system-caption-text"; 
    public static final String SYSTEM_CAPTION_BLACK_TEXT_STYLE = "system-caption-black-text";  
    public static final String SELECTED_SYSTEM_CAPTION_TEXT_STYLE = "selected-system-caption-text"; 
    public static final String SELECTED_CAPTION_PANE_CLOSED_STYLE = "selected-caption-pane-closed";    
    public static final String CAPTION_PANE_EXPANDED_STYLE = "caption-pane-expanded";  
    public static final String CAPTION_PANE_CLOSED_STYLE = "caption-pane-closed";    
    public static final String GROUP_PANE_SUBSYSTEM_TEXT_STYLE = "group-pane-column-subsystem-text"; 
    public static final String GROUP_PANE_SUPPORT_TYPE_TEXT_STYLE = "group-pane-column-support-type-text";  
    public static final String GROUP_PANE_COMPONENT_TEXT_STYLE = "group-pane-column-component-text";    
    /**
     * The constant names give contract tiers, while the class names give box colours: standard
     * grey, plus blue, premium red. A stylesheet edit to one of these selectors changes how that
     * tier looks.
     */
    public static final String GROUP_PANE_SUPPORT_CONTRACT_STANDARD = "label-boxed-rectangle-grey";  
    public static final String GROUP_PANE_SUPPORT_CONTRACT_PLUS = "label-boxed-rectangle-blue"; 
    public static final String GROUP_PANE_SUPPORT_CONTRACT_PREMIUM = "label-boxed-rectangle-red";  
    public static final String GROUP_EDIT_BUTTON_PANE_STYLE = "group-edit-button-pane";  
    public static final String GROUP_EDIT_BUTTON_TEXT_STYLE = "group-edit-button-text";
    /**
     * The selected button pane and text have their own classes, apart from the plain ones above. A
     * node marked selected needs the plain class removed if only one set of rules should apply.
     */
    public static final String GROUP_EDIT_BUTTON_PANE_SELECTED_STYLE = "group-edit-button-pane-selected"; 
    public static final String GROUP_EDIT_BUTTON_TEXT_SELECTED_STYLE = "group-edit-button-text-selected";
    public static final String GROUP_UDDER_PANE_LABEL_STYLE = "udder-pane-label-text"; 
    /**
     * text-field and text-input are the style classes JavaFX's default theme gives a TextField.
     * Removing them from a node drops that default styling, and adding them gives the default
     * look.
     */
    public static final String TEXT_FIELD_STYLE = "text-field";   
    public static final String TEXT_INPUT_STYLE = "text-input"; 
    public static final String VISIT_PANE_TEXT_STYLE = "visit-text";
    public static final String VISIT_PANE_COMPLETED_TEXT_STYLE = "visit-completed-text";
    public static final String VISIT_PANE_DOWNTIME_TEXT_STYLE = "visit-downtime-text";
    /**
     * These titled pane classes carry the asq- prefix, except lighter-text. That class would also
     * match any selector of that name in any sheet loaded into the same scene.
     */
    public static final String STYLE_CLASS_ASQ_TITLED_PANE = "asq-titled-pane";
    public static final String STYLE_CLASS_ASQ_TITLED_PANE_VBOX = "asq-titled-pane-vbox";
    public static final String STYLE_CLASS_ASQ_TITLED_PANE_TEXT_LARGE = "asq-titled-pane-text-large";   
    public static final String STYLE_CLASS_ASQ_TITLED_PANE_TEXT_NORMAL = "asq-titled-pane-text-normal";
    public static final String STYLE_CLASS_ASQ_TITLED_PANE_TEXT_COUNT = "asq-titled-pane-text-count";
    public static final String STYLE_CLASS_ASQ_TITLED_PANE_LIGHTER_TEXT = "lighter-text";   
    public static final String TEAM_USER_ROW_NAME_STYLE = "team-user-name-text";  
    public static final String TEAM_USER_ROW_DETAILS_STYLE = "team-user-details-text"; 
    public static final String TEAM_USER_ROW_LARGE_STYLE = "team-user-large-text";
    /**
     * The right-align class has a general table- name rather than a team- one, so its selector can
     * apply to any table column that carries it.
     */
    public static final String TEAM_USER_COLUMN_RIGHT_ALIGN_STYLE = "table-column-right-align";
    public static final String TEAM_USER_ROW_FULL_ACCESS_STYLE = "full-access-text";
    /**
     * Asset edit panes have even and odd classes plus top, bottom and top-bottom classes.
     * top-bottom is a single class of its own, not the top and bottom classes applied together.
     */
    public static final String ASSET_EDIT_PANE_EVEN_STYLE = "asq-asset-edit-pane-even";   
    public static final String ASSET_EDIT_PANE_ODD_STYLE = "asq-asset-edit-pane-odd";      
    public static final String ASSET_EDIT_PANE_TOP_STYLE = "asq-asset-edit-pane-top";      
    public static final String ASSET_EDIT_PANE_BOTTOM_STYLE = "asq-asset-edit-pane-bottom";      
    public static final String ASSET_EDIT_PANE_TOP_BOTTOM_STYLE = "asq-asset-edit-pane-top-bottom";  
    public static final String SERVICE_PROTOCOL_EVEN_STYLE = "service-protocol-row-even";      
    public static final String SERVICE_PROTOCOL_ODD_STYLE = "service-protocol-row-odd";      
    /**
     * Comment text has one class for edited text and another for empty text. A node must swap
     * between them when its text becomes empty or filled.
     */
    public static final String SERVICE_PROTOCOL_COMMENT_STYLE = "service-protocol-comment-edit-text";     
    public static final String SERVICE_PROTOCOL_COMMENT_EMPTY_STYLE = "service-protocol-comment-empty-text"; 
    
    /**
     * These are style classes for bubble graph labels, selected in the liner guide graphs
     * stylesheet set by BRALADOR_LINER_GUIDE_GRAPHS_CSS.
     */
    public static final String BUBBLE_GRAPH_PERCENTAGE_LABEL_STYLE = "bubble-graph-percentage-label-text";
    /**
     * Reading the bubble graph label classes has effect only when BRALADOR_LINER_GUIDE_GRAPHS_CSS
     * is loaded. Neither BRALADOR_CSS nor BRALADOR_DIALOGS_CSS is referenced by these names.
     */
    public static final String BUBBLE_GRAPH_AVERAGE_LABEL_STYLE = "bubble-graph-average-label-text";   
    /**
     * These dotted values are not style class names: in a CSS selector a dot starts a new class,
     * so "common.ok.btn" would not match a class of that name.
     */
    public static final String COMMON_OK_BUTTON = "common.ok.btn";       
    public static final String COMMON_CANCEL_BUTTON = "common.cancel.btn";
    public static final String COMMON_DIALOG_CONFIRM = "common.dialog.confirm";    
    public static final String COMMON_DIALOG_CONFIRM_TITLE = "common.dialog.confirm.title";

    /**
     * More layout paths, kept after the style constants. They follow the same no-leading-slash
     * form as the FXML paths above.
     */
    public static final String LINER_GUIDE_REPORT_WIZARD_SCENE = "fxml/report/linerGuideReportWizard.fxml";
    public static final String LINER_GUIDE_BUBBLE_CHART_SCENE = "fxml/main/linerGuideBubbleChartDialog.fxml";
    public static final String PRICE_CUSTOM_ARTICLES_DIALOG_SCENE = "fxml/main/priceCustomArticlesDialog.fxml";
    public static final String PRICE_CUSTOM_ARTICLES_ACTION_DIALOG_SCENE = "fxml/main/priceCustomArticleActionDialog.fxml";
    public static final String ADMIN_DELIVERY_OVERVIEW_SETTINGS_WIZARD_SCENE = "fxml/main/adminDeliveryOverviewSettingsWizard.fxml";

    /**
     * Inline declarations like the row styles. The selected requested form repeats the fill from
     * the default together with SELECTED_INTERVAL_STYLE's declarations, because setStyle replaces
     * the whole inline style and cannot merge two strings.
     */
    public static final String DEFAULT_REQUESTED_INTERVAL_STYLE = "-fx-fill: RED;";
    public static final String SELECTED_REQUESTED_INTERVAL_STYLE = "-fx-fill: RED; -fx-font-weight: bold; -fx-underline: true;";
    public static final String SELECTED_INTERVAL_STYLE = "-fx-font-weight: bold; -fx-underline: true;";
    
    /**
     * The private constructor stops instantiation from outside the class. Throwing here also stops
     * it through reflection with setAccessible, and IllegalAccessError is an Error, so ordinary
     * catch (Exception) blocks do not catch it.
     */
    private UiConst() {
    	throw new IllegalAccessError("Utility class");
    }

}

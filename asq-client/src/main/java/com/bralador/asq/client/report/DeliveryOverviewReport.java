/*
 * Builds a one-off delivery overview report from the customers, contract filter and item filter in
 * the parameter object: the constructor gathers every quotation under the chosen customers, their
 * farms and their barns, and turns the result into flat lists of consumable and part delivery
 * rows. build() then lays out a supplier info box and up to five optional sections, each driven by
 * a parameter flag. Each section groups, sums and filters those shared lists per customer and per
 * quotation. The lists are filled once during construction and only read afterwards, so build()
 * must run after the constructor has finished loading.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.ConsumableDelivery;
import com.bralador.asq.client.model.ConsumableModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportContractOptionEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportModel;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportParams;
import com.bralador.asq.client.report.beans.StyleBuilderWrapper;
import com.bralador.asq.client.report.beans.StyledText;
import com.bralador.asq.client.service.DashboardService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.transfer.DeliveryOverviewExporter;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.util.DeliveryOverviewHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.group.ColumnGroupBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.Markup;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.constant.StretchType;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.col;
import static net.sf.dynamicreports.report.builder.DynamicReports.grp;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.type;

/**
 * Portrait report whose delivery lists are computed eagerly in the constructor. Both the layout
 * code and the text exporter read those lists, so they act as the single source of data for every
 * section and export.
 */
@Slf4j
public class DeliveryOverviewReport extends AbstractDynamicReport {

    /**
     * Fixed text appended to the total-delivery section titles: a leading space plus "from - to"
     * in the inherited month/year format, or empty when either bound is missing. The monthly
     * sections do not use it.
     */
    private final String periodTitle;
    /**
     * Filter settings read throughout loading and building. Replacing them through the setter
     * after construction does not reload the delivery lists, which were computed from the original
     * parameters.
     */
    private DeliveryOverviewReportParams params;
    /**
     * One entry per single consumable delivery with a positive amount. Entries are not aggregated
     * yet; the data-source methods below merge them by consumable type and object id.
     */
    private List<DeliveryOverviewReportModel> consumableReportList;
    /**
     * One entry per visit task that yields a part or an additional article with a positive
     * quantity, stamped with the visit date. Regular and additional parts are told apart by the
     * additional-part flag.
     */
    private List<DeliveryOverviewReportModel> partReportList;

    /**
     * Loading runs last so that params, both lists and periodTitle are already set when
     * loadQuotations() starts appending to the lists. An unknown system name makes the loader
     * throw, and that exception aborts construction.
     */
    public DeliveryOverviewReport(DeliveryOverviewReportParams params) {
        super(Report.ORIENTATION.PORTRAIT, Report.REPORT_TYPE.DELIVERY_OVERVIEW_REPORT, AsqLocale.getUserAsqLocale());
        consumableReportList = new ArrayList<>();
        partReportList = new ArrayList<>();
        this.params = params;
        // The title carries a period only when both bounds exist. A single bound falls back to an
        // empty suffix, which matches the total data sources, where one missing bound disables
        // date filtering entirely.
        if (params.getFromDate() != null && params.getToDate() != null) {
            // The initial capacity only presizes the buffer. Longer formatted months still fit,
            // because StringBuilder grows as needed.
            StringBuilder sb = new StringBuilder(18);
            sb.append(' ');
            sb.append(params.getFromDate().format(MONTH_YEAR_FORMATTER));
            sb.append(" - ");
            sb.append(params.getToDate().format(MONTH_YEAR_FORMATTER));
            periodTitle = sb.toString();
        } else {
            periodTitle = "";
        }
        loadQuotations();
    }

    public DeliveryOverviewReportParams getParams() {
        return this.params;
    }

    public void setParams(DeliveryOverviewReportParams params) {
        this.params = params;
    }

    /**
     * Returns the live list rather than a copy, so callers such as the text exporter see exactly
     * what the report sections aggregate.
     */
    public List<DeliveryOverviewReportModel> getConsumableReportList() {
        return consumableReportList;
    }

    public void setConsumableReportList(List<DeliveryOverviewReportModel> consumableReportList) {
        this.consumableReportList = consumableReportList;
    }

    public List<DeliveryOverviewReportModel> getPartReportList() {
        return partReportList;
    }

    public void setPartReportList(List<DeliveryOverviewReportModel> partReportList) {
        this.partReportList = partReportList;
    }

    /**
     * The exporter receives this report instance and reads its already loaded lists, so a text
     * export reflects the same filters and calculations as the printed report.
     */
    @Override
    public ReportTxtExporter getTxtExporter(String fileName) {
        return new DeliveryOverviewExporter(fileName, this);
    }

    /**
     * Works in four stages: collect quotations, split them by contract status, filter by the
     * contract option, then calculate each remaining quotation and expand its deliveries into
     * report rows. Both service beans come from the application context on each call, so this
     * needs a running context.
     */
    private void loadQuotations() {
        SiteService siteService = ApplicationContext.getBean(SiteService.class);
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        List<Quotation> quotations = new ArrayList<>();
        // Quotations are gathered at three levels for each customer: those attached to the
        // customer directly, to each of its farms, and to each barn of those farms. The results
        // are appended in that order.
        for (Customer customer : params.getCustomerList()) {
            quotations.addAll(quotationService.getCustomerQuotations(customer));
            for (Farm farm : siteService.getFarms(customer)) {
                quotations.addAll(quotationService.getFarmQuotations(farm));
                for (Barn barn : siteService.getBarns(farm)) {
                    quotations.addAll(quotationService.getBarnQuotations(barn));
                }
            }
        }
        // Every quotation lands in exactly one of these two lists, decided by the same contract
        // rules that checkIfContractIsSigned applies later.
        List<QuotationModel> signedContractQuotationList = new ArrayList<>();
        List<QuotationModel> notSignedContractQuotationList = new ArrayList<>();
        for (Quotation quotation : quotations) {
            // The system id is mapped to an instance name, and only the three names handled below
            // are accepted.
            String systemInstanceName = Utils.getSystemInstanceName(quotation.getSystem().getSystemId());
            switch (systemInstanceName) {
                case "System Milking":
                    MilkingQuotation milking = QuotationBuilder.create()
                            .withSystemInstanceName(systemInstanceName)
                            .withQuotation(quotation)
                            .buildMilking();
                    // A voluntary milking quotation counts as signed when at least one of its VMS
                    // instances has a signed contract. An empty instance list therefore counts as
                    // not signed. Other milking quotations use the quotation-level flag.
                    if (milking.isVoluntary()) {
                        boolean vmsSignedContract = isVMSSignedContract(milking.getVmsInstances());
                        if (vmsSignedContract) {
                            signedContractQuotationList.add(milking);
                        } else {
                            notSignedContractQuotationList.add(milking);
                        }
                    } else {
                        if (milking.isContractSigned()) {
                            signedContractQuotationList.add(milking);
                        } else {
                            notSignedContractQuotationList.add(milking);
                        }
                    }
                    break;
                case "System Feeding":
                    FeedingQuotation feeding = QuotationBuilder.create()
                            .withSystemInstanceName(systemInstanceName)
                            .withQuotation(quotation)
                            .buildFeeding();
                    if (feeding.isContractSigned()) {
                        signedContractQuotationList.add(feeding);
                    } else {
                        notSignedContractQuotationList.add(feeding);
                    }
                    break;
                case "System Cooling":
                    CoolingQuotation cooling = QuotationBuilder.create()
                            .withSystemInstanceName(systemInstanceName)
                            .withQuotation(quotation)
                            .buildCooling();
                    if (cooling.isContractSigned()) {
                        signedContractQuotationList.add(cooling);
                    } else {
                        notSignedContractQuotationList.add(cooling);
                    }
                    break;
                // Any other system name throws, which escapes through the constructor, so no
                // report object is produced.
                default:
                    throw new IllegalStateException("Invalid system!");
            }
        }

        // SIGNED keeps only signed quotations and NOT_SIGNED only unsigned ones. Any other option
        // key takes both lists, signed first.
        List<QuotationModel> filteredQuotations = new ArrayList<>();
        if (params.getContractOption().getKey() == DeliveryOverviewReportContractOptionEnum.SIGNED
                || params.getContractOption().getKey() == DeliveryOverviewReportContractOptionEnum.NOT_SIGNED) {
            // The signed list is filtered again with checkIfContractIsSigned. That applies the
            // same rule used to build the list, so it normally passes every entry through.
            if (params.getContractOption().getKey() == DeliveryOverviewReportContractOptionEnum.SIGNED) {
                List<QuotationModel> signedContractQuotations = getSignedContractQuotations(signedContractQuotationList);
                filteredQuotations.addAll(signedContractQuotations);
            }

            if (params.getContractOption().getKey() == DeliveryOverviewReportContractOptionEnum.NOT_SIGNED) {
                List<QuotationModel> notSignedContractQuotations = getNotSignedContractQuotations(notSignedContractQuotationList);
                filteredQuotations.addAll(notSignedContractQuotations);
            }
        } else {
            // Used when the option is neither SIGNED nor NOT_SIGNED. Order is preserved: all
            // signed quotations first, then all unsigned ones, each group in collection order.
            filteredQuotations.addAll(signedContractQuotationList);
            filteredQuotations.addAll(notSignedContractQuotationList);
        }

        // Each quotation refreshes its maintenance parameters before it is calculated. The
        // delivery plan and visits read below come from that calculation.
        for (QuotationModel quotation : filteredQuotations) {
            MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
            // Maintenance parameters are updated before calculateQuotation() so the calculation
            // sees current maintenance settings.
            maintenancePlan.actualizeMaintenanceParameters();
            // The outcome goes into the inherited result field, so after loading it holds the
            // result of the last quotation calculated.
            result = quotation.calculateQuotation();
            // The first calculation with errors ends the whole loop. Quotations after it add no
            // rows, while rows already added from earlier quotations stay in the lists.
            if (result.isErrorsFound()) {
                break;
            }

            // ALL passes both this check and the parts check below, so a quotation can add
            // consumable rows and part rows in one pass.
            if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.CONSUMABLES
                    || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
                // The delivery plan is calculated only when consumables are requested, just before
                // its consumables are read.
                quotation.calculateDeliveryPlan();
                for (ConsumableModel consumable : quotation.getDeliveryPlan().getConsumables()) {
                    for (ConsumableDelivery delivery : consumable.getDeliveries()) {
                        // Zero and negative amounts are dropped here, so every consumable row has
                        // a positive amount. The monthly data source relies on this, although it
                        // also checks again itself.
                        if (delivery.getAmount().intValue() > 0) {
                            DeliveryOverviewReportModel model = new DeliveryOverviewReportModel();
                            model.setQuotation(quotation);
                            model.setObjectId(consumable.getObjectId());
                            model.setConsumableType(consumable.getConsumableType());
                            model.setOrdnum(consumable.getOrdnum());
                            model.setArticleNumber(consumable.getArticleNumber());
                            model.setName(consumable.getName());
                            model.setMeasurementUnit(consumable.getMeasurementUnit());
                            model.setQuantityMeasurementUnit(consumable.getQuantityMeasurementUnit());
                            model.setDeliveryDate(delivery.getDate());
                            model.setDeliveryAmount(delivery.getAmount());
                            consumableReportList.add(model);
                        }
                    }
                }
            }

            // Part rows come from maintenance visits, not from the delivery plan. Each task is
            // dated with its visit date, so several tasks at one visit give rows with the same
            // date.
            if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.PARTS
                    || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
                // For voluntary milking, visits from all non-null VMS instances are combined into
                // one list. For other quotations the quotation's own visit list is used directly.
                List<VisitModel> visits = new ArrayList<>();
                if (quotation instanceof MilkingQuotation) {
                    MilkingQuotation milking = (MilkingQuotation) quotation;
                    if (milking.isVoluntary()) {
                        for (VmsInstanceModel vmsInstance : milking.getVmsInstances()) {
                            if (vmsInstance != null) {
                                visits.addAll(vmsInstance.getVisits());
                            }
                        }
                    } else {
                        // This reuses the quotation's own list instead of copying it. It is only
                        // iterated below, so nothing is added to it.
                        visits = milking.getVisits();
                    }
                } else {
                    visits = quotation.getVisits();
                }
                // A fresh model is created for every task, but it is added to the part list only
                // when one of the branches below accepts the task.
                for (VisitModel visit : visits) {
                    for (VisitTaskModel visitTask : visit.getTasks()) {
                        DeliveryOverviewReportModel model = new DeliveryOverviewReportModel();
                        model.setQuotation(quotation);
                        GroupModel group = visitTask.getGroup();
                        // Tasks in the additional-articles group take their data from the
                        // additional-part model. They are flagged as additional, and the totals
                        // hide them unless additional articles are included.
                        if (Utils.isInstanceKeyFound("Grouping Additional Articles", group.getId())) {
                            AdditionalArticleModel additionalPart = visitTask.getAdditionalPart();
                            if (additionalPart.getArticleQuantity().intValue() > 0) {
                                model.setObjectId(additionalPart.getId());
                                model.setArticleNumber(additionalPart.getArticleNumber());
                                model.setName(additionalPart.getArticleName());
                                model.setDeliveryDate(visit.getVisitDate());
                                model.setDeliveryAmount(additionalPart.getArticleQuantity().intValue());
                                model.setAdditionalPart(true);
                                partReportList.add(model);
                            }
                        } else if (visitTask.hasPart()) {
                            Part part = visitTask.getPart();
                            // Parts with a zero or negative quantity are skipped. A VMS part that
                            // is not a service kit is then kept only for the single article number
                            // checked below, and only when the visit's VMS instance is non-null
                            // and uses hydraulic oil.
                            if (visitTask.getPartQuantity().intValue() > 0) {
                                boolean includePart = true;
                                VmsInstanceModel vmsInstance = visit.getVmsInstance();
                                // VMS parts other than service kits are skipped, except this article when the instance uses hydraulic oil
                                if (Utils.isInstanceKeyFound("Grouping VMS", group.getId()) && !part.isServiceKit()) {
                                    if ("95662030".equals(part.getPartArticleNumber())) {
                                        includePart = (vmsInstance != null && vmsInstance.isUseHydraulicOil());
                                    } else {
                                        includePart = false;
                                    }
                                }
                                // Parts without an article number are left out even after passing
                                // the VMS check, so every part row has an article number to show.
                                if (includePart && !StringUtils.isEmpty(part.getPartArticleNumber())) {
                                    model.setObjectId(part.getPartId());
                                    model.setArticleNumber(part.getPartArticleNumber());
                                    model.setName(part.getName(locale));
                                    model.setDeliveryDate(visit.getVisitDate());
                                    model.setDeliveryAmount(visitTask.getPartQuantity());
                                    model.setAdditionalPart(false);
                                    partReportList.add(model);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same signed-contract rule as the classification in loadQuotations: for voluntary
     * milking, any signed VMS instance counts; everything else uses the quotation's own flag. The
     * system name is looked up again from the system id, not taken from the model's class.
     */
    private boolean checkIfContractIsSigned(QuotationModel quotationModel) {
        String systemInstanceName = Utils.getSystemInstanceName(quotationModel.getSystem().getSystemId());
        if (systemInstanceName.equals("System Milking")) {
            MilkingQuotation milkingQuotation = (MilkingQuotation) quotationModel;
            if (milkingQuotation.isVoluntary()) {
                return isVMSSignedContract(milkingQuotation.getVmsInstances());
            } else {
                return milkingQuotation.isContractSigned();
            }
        }

        return quotationModel.isContractSigned();
    }

    /**
     * anyMatch returns false for an empty list, so a voluntary milking quotation with no VMS
     * instances counts as not signed.
     */
    private boolean isVMSSignedContract(List<VmsInstanceModel> vmsInstances) {
        return vmsInstances.stream().anyMatch(VmsInstanceModel::isContractSigned);
    }

    /**
     * Keeps only the entries the signed rule accepts and returns a new list, leaving the input
     * list untouched.
     */
    private List<QuotationModel> getSignedContractQuotations(List<QuotationModel> signedContractQuotationList) {
        return signedContractQuotationList.stream()
                .filter(this::checkIfContractIsSigned)
                .collect(Collectors.toList());
    }

    /**
     * Mirror of the signed filter: keeps the entries the signed rule rejects, in their original
     * order, in a new list.
     */
    private List<QuotationModel> getNotSignedContractQuotations(List<QuotationModel> notSignedContractQuotationList) {
        return notSignedContractQuotationList.stream()
                .filter(quotationModel -> !checkIfContractIsSigned(quotationModel))
                .collect(Collectors.toList());
    }

    /**
     * Builds the whole report: a supplier info box about the logged-in user, then five section
     * subreports that each return an empty report when their flag is off, a page break, and the
     * comments subreport. Compilation and filling both happen here, and the results are stored
     * through the inherited setters.
     */
    @Override
    public void build() {
        // All style names used in this method and in the subreport builders must exist in the
        // loaded template. They are looked up by name.
        TemplateStylesBuilder templateStyles = loadTemplateStyles();

        StyleBuilder footerStyle = templateStyles.getStyle("report-footer");
        StyleBuilder infoBoxHeaderStyle = templateStyles.getStyle("dark-grey-title");
        StyleBuilder infoBoxContentStyle = templateStyles.getStyle("light-grey-content");

        User user = UserSession.getInstance().getActiveUser();

        DashboardService dashboardService = ApplicationContext.getBean(DashboardService.class);
        // The dealer group name stays empty when the user has no dashboard dealer record or the
        // group lookup returns null, so the info box still renders with a blank value.
        DashboardDealer dashboardDealer = dashboardService.getDashboardDealerByUsername(user.getUsername());
        String dealerGroupName = "";
        if (dashboardDealer != null) {
            DashboardDealerGroup dealerGroup = dashboardService.getDashboardDealerGroup(dashboardDealer.getDashboardDealerGroupId());
            if (dealerGroup != null) {
                dealerGroupName = dealerGroup.getGroupName();
            }
        }
        // Never null: falls back to an empty string when the user has no dealership or the
        // dealership has no name.
        String companyName = getUserCompanyName(user);

        // Each info field is a bold label followed by a plain value, combined into styled markup.
        // The text components below set Markup.STYLED so the markup renders as formatting.
        String usernameText = ReportUtils.prepareMultiStyledText(
                new StyledText(
                        resourceBundle.getString("DeliveryOverviewReportWizard.report.label.username"),
                        new StyleBuilderWrapper(infoBoxContentStyle.getStyle(), true)
                ),
                new StyledText(
                        user.getUsername(),
                        new StyleBuilderWrapper(infoBoxContentStyle.getStyle())
                ));

        String nameText = ReportUtils.prepareMultiStyledText(
                new StyledText(
                        resourceBundle.getString("DeliveryOverviewReportWizard.report.label.name"),
                        new StyleBuilderWrapper(infoBoxContentStyle.getStyle(), true)
                ),
                new StyledText(
                        user.getFirstName() + " " + user.getLastName(),
                        new StyleBuilderWrapper(infoBoxContentStyle.getStyle())
                ));

        String companyText = ReportUtils.prepareMultiStyledText(
                new StyledText(
                        resourceBundle.getString("DeliveryOverviewReportWizard.report.label.company"),
                        new StyleBuilderWrapper(infoBoxContentStyle.getStyle(), true)
                ),
                new StyledText(
                        companyName,
                        new StyleBuilderWrapper(infoBoxContentStyle.getStyle())
                ));

        String dealerGroupText = ReportUtils.prepareMultiStyledText(
                new StyledText(
                        resourceBundle.getString("DeliveryOverviewReportWizard.report.label.dealerGroup"),
                        new StyleBuilderWrapper(infoBoxContentStyle.getStyle(), true)
                ),
                new StyledText(
                        dealerGroupName,
                        new StyleBuilderWrapper(infoBoxContentStyle.getStyle())
                ));

        // DRException and IOException are only logged. If either is thrown, the jasper report and
        // print are not set, and the caller gets no exception.
        try {
            // Section order is fixed: overall total, totals per customer, totals per contract,
            // monthly per customer, monthly per contract. Each section either renders its content
            // or is an empty report.
            JasperReportBuilder report = DynamicReports.report()
                    .setPageFormat(PageType.A4)
                    .pageHeader(
                            prepareReportTitle("DeliveryOverviewReportWizard.report.title", templateStyles)
                    )
                    .detail(
                            cmp.horizontalList()
                                    .add(cmp.horizontalList()
                                            .add(cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.supplier"))
                                                    .setStyle(infoBoxHeaderStyle)
                                            )
                                    )
                                    .newRow()
                                    .add(cmp.horizontalList()
                                            .add(cmp.text(usernameText).setStyle(infoBoxContentStyle).setMarkup(Markup.STYLED))
                                            .add(cmp.text(nameText).setStyle(infoBoxContentStyle).setMarkup(Markup.STYLED))
                                            .add(cmp.text(companyText).setStyle(infoBoxContentStyle).setMarkup(Markup.STYLED))
                                            .add(cmp.text(dealerGroupText).setStyle(infoBoxContentStyle).setMarkup(Markup.STYLED))
                                    )
                                    .newRow()
                                    .add(cmp.subreport(totalDeliveryReport(templateStyles)))
                                    .newRow()
                                    .add(cmp.subreport(totalDeliveryPerCustomerReport(templateStyles)))
                                    .newRow()
                                    .add(cmp.subreport(totalDeliveryPerContractReport(templateStyles)))
                                    .newRow()
                                    .add(cmp.subreport(monthlySchedulePerCustomerReport(templateStyles)))
                                    .newRow()
                                    .add(cmp.subreport(monthlySchedulePerContractReport(templateStyles)))
                                    .newRow()
                                    .add(cmp.pageBreak())
                    )
                    .detail(
                            cmp.subreport(commentsSectionSubreport(templateStyles))
                    )
                    .pageFooter(
                            cmp.pageXofY().setStyle(footerStyle)
                    )
                    .setLocale(locale.toLocale())
                    .setDataSource(emptyDataSource());

            // The report is compiled first and then filled; the filled print uses the data built
            // above.
            setJasperReport(report.toJasperReport());
            setJasperPrint(report.toJasperPrint());

        } catch (DRException | IOException exc) {
            log.error(exc.getMessage(), exc);
        }
    }

    /**
     * Null dealership and null name both end up as an empty string, so the value can be placed
     * into report text without a null check.
     */
    private String getUserCompanyName(User user) {
        String companyName;
        if (user.getDealership() != null) {
            companyName = user.getDealership().getName();
        } else {
            companyName = null;
        }
        return companyName != null ? companyName : "";
    }

    /**
     * Passing no customer selects the all-customers variant with a row-number column.
     */
    private JasperReportBuilder customerInformationSubreport(TemplateStylesBuilder templateStyles) {
        return customerInformationSubreport(templateStyles, null);
    }

    /**
     * A null customer lists every customer from the parameters with a "#" row-number column. A
     * given customer produces a single row without numbering. Both variants share the same title,
     * styles and three columns.
     */
    private JasperReportBuilder customerInformationSubreport(TemplateStylesBuilder templateStyles, Customer customer) {
        StyleBuilder tableHeaderStyle = templateStyles.getStyle("cyan-subreport-header");
        StyleBuilder tableRowStyle = templateStyles.getStyle("cyan-subreport-row");
        TextColumnBuilder<String> customerNameColumn = col.column(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.customer.name"), "customerName", type.stringType());
        TextColumnBuilder<String> customerAddressColumn = col.column(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.customer.address"), "customerAddress", type.stringType());
        TextColumnBuilder<String> customerPhoneColumn = col.column(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.customer.phone"), "customerPhone", type.stringType());
        if (customer == null) {
            // The row-number column is fixed at a width of two characters.
            TextColumnBuilder<Integer> rowNumberColumn = col.reportRowNumberColumn("#").setFixedColumns(2);
            return report()
                    .title(
                            cmp.text(
                                            resourceBundle.getString("DeliveryOverviewReportWizard.report.label.customer"))
                                    .setStyle(templateStyles.getStyle("cyan-subreport-title"))
                    )
                    .columns(
                            rowNumberColumn, customerNameColumn, customerAddressColumn, customerPhoneColumn
                    )
                    .setColumnStyle(tableRowStyle)
                    .setColumnTitleStyle(tableHeaderStyle)
                    .setDataSource(createCustomerInformationDataSource(customer));
        }
        return report()
                .title(
                        cmp.text(
                                        resourceBundle.getString("DeliveryOverviewReportWizard.report.label.customer"))
                                .setStyle(templateStyles.getStyle("cyan-subreport-title"))
                )
                .columns(
                        customerNameColumn, customerAddressColumn, customerPhoneColumn
                )
                .setColumnStyle(tableRowStyle)
                .setColumnTitleStyle(tableHeaderStyle)
                .setDataSource(createCustomerInformationDataSource(customer));
    }

    /**
     * Builds one row per customer with name, formatted address and main phone. The address comes
     * from the address service and is shown as empty when the service reports the formatted
     * address as empty.
     */
    private JRDataSource createCustomerInformationDataSource(Customer customer) {
        DRDataSource dataSource = new DRDataSource("customerName", "customerAddress", "customerPhone");
        AddressService service = ApplicationContext.getBean(AddressService.class);
        List<Customer> customerList;
        // A single customer is wrapped in a new one-element list, so the loop below serves both
        // the single-customer and all-customers cases.
        if (customer != null) {
            customerList = new ArrayList<>();
            customerList.add(customer);
        } else {
            customerList = params.getCustomerList();
        }
        for (Customer customerDetail : customerList) {
            String formattedAddress = service.getFormattedAddress(customerDetail.getAddress());
            String customerAddress;
            // The emptiness check is delegated to the address service, so a formatted address that
            // the service still counts as empty becomes a blank cell.
            if (service.isFormattedAddressEmpty(formattedAddress)) {
                customerAddress = "";
            } else {
                customerAddress = formattedAddress;
            }
            dataSource.add(customerDetail.getCustomerName(), customerAddress, customerDetail.getCustomerMainPhone());
        }

        return dataSource;
    }

    /**
     * Header table for one quotation, showing its name and its type name localized with the report
     * locale, placed above that quotation's delivery table.
     */
    private JasperReportBuilder quotationInformationSubreport(TemplateStylesBuilder templateStyles, QuotationModel quotation) {
        StyleBuilder tableHeaderStyle = templateStyles.getStyle("cyan-subreport-header");
        StyleBuilder tableRowStyle = templateStyles.getStyle("cyan-subreport-row");
        TextColumnBuilder<String> systemNameColumn = col.column(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.system.name"), "systemName", type.stringType());
        TextColumnBuilder<String> systemTypeColumn = col.column(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.system.type"), "systemType", type.stringType());

        return report()
                .title(
                        cmp.text(
                                        resourceBundle.getString("DeliveryOverviewReportWizard.report.label.system"))
                                .setStyle(templateStyles.getStyle("cyan-subreport-title"))
                )
                .columns(
                        systemNameColumn, systemTypeColumn
                )
                .setColumnStyle(tableRowStyle)
                .setColumnTitleStyle(tableHeaderStyle)
                .setDataSource(createQuotationInformationDataSource(quotation));
    }

    /**
     * Always exactly one row, built from the quotation's name and its localized type name.
     */
    private JRDataSource createQuotationInformationDataSource(QuotationModel quotation) {
        DRDataSource dataSource = new DRDataSource("systemName", "systemType");
        dataSource.add(quotation.getName(), quotation.getType().getName(locale));

        return dataSource;
    }

    /**
     * Overload for the all-customers total: a null customer and null quotation remove both filters
     * in the data source.
     */
    private JasperReportBuilder totalDeliverySubreport(TemplateStylesBuilder templateStyles, String title) {
        return totalDeliverySubreport(templateStyles, title, null, null);
    }

    private JasperReportBuilder totalDeliverySubreport(TemplateStylesBuilder templateStyles, String title, Customer customer) {
        return totalDeliverySubreport(templateStyles, title, customer, null);
    }

    /**
     * Table of summed quantities per article, grouped by category: consumable type names,
     * additional consumables, parts or additional parts. The title ends with periodTitle. When the
     * filters leave no rows, a "no data" text is shown instead.
     */
    private JasperReportBuilder totalDeliverySubreport(TemplateStylesBuilder templateStyles, String title, Customer customer, QuotationModel quotation) {
        StyleBuilder tableHeaderStyle = templateStyles.getStyle("cyan-subreport-header");
        StyleBuilder tableRowStyle = templateStyles.getStyle("cyan-subreport-row");
        StyleBuilder groupRowStyle = templateStyles.getStyle("medium-grey-group-header");
        // This column only feeds the group. It is not in the visible column list, so its value
        // appears as the group heading, and the group header repeats the column titles under each
        // heading.
        TextColumnBuilder<String> consumableTypeColumn = col.column("consumableType", type.stringType()).setStyle(groupRowStyle);
        TextColumnBuilder<String> articleNumberColumn = col.column("articleNumber", type.stringType()).setFixedWidth(150);
        TextColumnBuilder<String> productNameColumn = col.column("productName", type.stringType()).setFixedWidth(225);
        TextColumnBuilder<Integer> totalQuantityColumn = col.column("totalQuantity", type.integerType()).setFixedWidth(100);
        TextColumnBuilder<String> measurementUnitColumn = col.column("measurementUnit", type.stringType()).setFixedWidth(100);
        // The header widths 150, 225, 100 and 100 match the fixed widths of the four visible
        // columns, so the header labels line up with the data cells.
        ColumnGroupBuilder consumableTypeGroup = grp.group(consumableTypeColumn)
                .setPadding(0)
                .showColumnHeaderAndFooter()
                .header(cmp.horizontalList(
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDelivery.articleNumber"))
                                .setStyle(tableHeaderStyle)
                                .setFixedWidth(150),
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDelivery.productName"))
                                .setStyle(tableHeaderStyle)
                                .setFixedWidth(225),
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDelivery.totalQuantity"))
                                .setStyle(tableHeaderStyle)
                                .setFixedWidth(100),
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDelivery.measurementUnit"))
                                .setStyle(tableHeaderStyle)
                                .setFixedWidth(100)
                ));
        // Only the four value columns are visible, and groupBy sorts rows into the category groups
        // in the order the data source adds them.
        return report()
                .title(
                        cmp.text(title + periodTitle)
                                .setStyle(templateStyles.getStyle("cyan-subreport-title"))
                )
                .columns(
                        articleNumberColumn, productNameColumn, totalQuantityColumn, measurementUnitColumn
                )
                .setColumnStyle(tableRowStyle)
                .groupBy(consumableTypeGroup)
                .noData(
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.noData"))
                                .setStyle(templateStyles.getStyle("medium-grey-group-header"))
                )
                .setDataSource(createTotalDeliveryDataSource(customer, quotation));
    }

    /**
     * Sums delivery amounts per article after filtering by customer, quotation and period. Rows
     * are added with consumables first, then parts, each already in the order of its TreeMap, and
     * the category name is placed in the first field.
     */
    private JRDataSource createTotalDeliveryDataSource(Customer customer, QuotationModel quotation) {
        DRDataSource dataSource = new DRDataSource("consumableType", "articleNumber", "productName",
                "totalQuantity", "measurementUnit");
        // The window is exclusive at both ends but extended to whole months. A from date in March
        // becomes the last day of February, so isAfter admits the whole of March. A to date in May
        // becomes the first of June, so isBefore admits the whole of May.
        LocalDate deliveryFromDate;
        if (params.getFromDate() != null) {
            // withDayOfMonth(1).minusDays(1) gives the last day of the previous month, whatever
            // the day in the from date.
            deliveryFromDate = params.getFromDate().withDayOfMonth(1).minusDays(1);
        } else {
            deliveryFromDate = null;
        }
        LocalDate deliveryToDate;
        if (params.getToDate() != null) {
            // plusMonths(1).withDayOfMonth(1) gives the first day of the month after the to date.
            deliveryToDate = params.getToDate().plusMonths(1).withDayOfMonth(1);
        } else {
            deliveryToDate = null;
        }
        // Consumable rows are built only for the CONSUMABLES and ALL options, the same options
        // under which loadQuotations filled the consumable list.
        if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.CONSUMABLES
                || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
            // Keys are equal when consumable type id and object id are equal, so rows for the same
            // consumable from different quotations and dates fall into one entry. Type ids are
            // sorted descending (type 5 before type 3), and object ids ascending within a type.
            // The key kept is the first model seen.
            Map<DeliveryOverviewReportModel, Integer> consumableMap = new TreeMap<>((o1, o2) -> {
                int comparision = o2.getConsumableType().getConsumableTypeId().compareTo(o1.getConsumableType().getConsumableTypeId());
                if (comparision == 0) {
                    comparision = o1.getObjectId().compareTo(o2.getObjectId());
                }
                return comparision;
            });
            // A null customer or null quotation means no filter on that field. The customer check
            // compares with equals on the quotation's customer.
            for (DeliveryOverviewReportModel model : consumableReportList) {
                if (customer == null || model.getQuotation().getCustomer().equals(customer)) {
                    if (quotation == null || model.getQuotation().equals(quotation)) {
                        // When either bound is missing, all dates pass, matching the empty period
                        // title.
                        if (deliveryFromDate == null || deliveryToDate == null || (model.getDeliveryDate().isAfter(deliveryFromDate) && model.getDeliveryDate().isBefore(deliveryToDate))) {
                            Integer total = model.getDeliveryAmount();
                            // Example: the same consumable delivered 4 in one quotation and 6 in
                            // another for one customer gives one key with total 10.
                            if (consumableMap.containsKey(model)) {
                                total = total.intValue() + consumableMap.get(model).intValue();
                            }
                            consumableMap.put(model, total);
                        }
                    }
                }
            }
            // The enum lookup decides the group label. Sponges and additional consumables get
            // fixed resource texts, while other types use their own localized name.
            for (Map.Entry<DeliveryOverviewReportModel, Integer> entry : consumableMap.entrySet()) {
                DeliveryOverviewReportModel consumable = entry.getKey();
                // Additional consumables are summed like any other type but are written out only
                // when the parameters include additional articles.
                ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(consumable.getConsumableType());
                String consumableTypeName;
                if (ConsumableTypeEnum.SPONGES.equals(consumableType)) {
                    consumableTypeName = resourceBundle.getString("consumableReport.sponges");
                } else if (ConsumableTypeEnum.ADDITIONAL.equals(consumableType)) {
                    consumableTypeName = resourceBundle.getString("summaryReport.additionalConsumables");
                } else {
                    consumableTypeName = consumable.getConsumableType().getName(locale);
                }
                // The measurement unit text comes from the helper applied to the key model, which
                // is the first row seen for that article.
                if (!ConsumableTypeEnum.ADDITIONAL.equals(consumableType) || params.isIncludeAdditionalArticles()) {
                    dataSource.add(consumableTypeName, consumable.getArticleNumber(), consumable.getName(),
                            entry.getValue(), DeliveryOverviewHelper.getMeasurementUnitName(consumable));
                }
            }
        }

        // Part totals follow the same filtering and summing as consumables, but the key is the
        // additional-part flag plus object id.
        if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.PARTS
                || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
            // Boolean compareTo orders false before true, so regular parts come before additional
            // parts, each sorted by object id ascending.
            Map<DeliveryOverviewReportModel, Integer> partMap = new TreeMap<>((o1, o2) -> {
                int comparision = o1.getAdditionalPart().compareTo(o2.getAdditionalPart());
                if (comparision == 0) {
                    comparision = o1.getObjectId().compareTo(o2.getObjectId());
                }
                return comparision;
            });
            // Rows are filtered by customer, quotation and the same whole-month window as the
            // consumables, then summed per part key.
            for (DeliveryOverviewReportModel model : partReportList) {
                if (customer == null || model.getQuotation().getCustomer().equals(customer)) {
                    if (quotation == null || model.getQuotation().equals(quotation)) {
                        if (deliveryFromDate == null || deliveryToDate == null || (model.getDeliveryDate().isAfter(deliveryFromDate) && model.getDeliveryDate().isBefore(deliveryToDate))) {
                            Integer total = model.getDeliveryAmount();
                            if (partMap.containsKey(model)) {
                                total = total.intValue() + partMap.get(model).intValue();
                            }
                            partMap.put(model, total);
                        }
                    }
                }
            }
            // The label depends only on the additional-part flag, and every part row uses the
            // localized "pcs" text as its unit.
            for (Map.Entry<DeliveryOverviewReportModel, Integer> entry : partMap.entrySet()) {
                DeliveryOverviewReportModel part = entry.getKey();
                String partTypeName;
                if (part.getAdditionalPart()) {
                    partTypeName = resourceBundle.getString("summaryReport.additionalParts");
                } else {
                    partTypeName = resourceBundle.getString("DeliveryOverviewReportWizard.report.label.parts");
                }
                // Additional parts are still summed above but are left out of the output unless
                // additional articles are included.
                if (!part.getAdditionalPart() || params.isIncludeAdditionalArticles()) {
                    dataSource.add(partTypeName, part.getArticleNumber(), part.getName(),
                            entry.getValue(), resourceBundle.getString("DeliveryOverviewReportWizard.report.label.pcs"));
                }
            }
        }

        return dataSource;
    }

    /**
     * Per-customer overload: a null quotation includes every quotation of that customer.
     */
    private JasperReportBuilder monthlyDeliverySubreport(TemplateStylesBuilder templateStyles, String title, Customer customer) {
        return monthlyDeliverySubreport(templateStyles, title, customer, null);
    }

    /**
     * Table with one detail row per article, where the month, quantity and unit columns each hold
     * a list. The entries at the same position in each list form one month's line. The type group
     * header repeats on each page.
     */
    private JasperReportBuilder monthlyDeliverySubreport(TemplateStylesBuilder templateStyles, String title, Customer customer, QuotationModel quotation) {
        StyleBuilder tableHeaderStyle = templateStyles.getStyle("cyan-subreport-header");
        StyleBuilder tableRowStyle = templateStyles.getStyle("cyan-subreport-row");
        StyleBuilder groupRowStyle = templateStyles.getStyle("medium-grey-group-header");
        TextColumnBuilder<String> consumableTypeColumn = col.column("consumableType", type.stringType()).setStyle(groupRowStyle);
        // printWhenDetailOverflows repeats article number and name when a long month list
        // continues on the next page.
        TextColumnBuilder<String> articleNumberColumn = col.column("articleNumber", type.stringType()).printWhenDetailOverflows().setFixedWidth(150);
        TextColumnBuilder<String> productNameColumn = col.column("productName", type.stringType()).printWhenDetailOverflows().setFixedWidth(200);
        // List-typed columns take the parallel lists from the data source, one entry per month,
        // all three the same length.
        TextColumnBuilder<List> monthNameColumn = col.column("monthName", type.listType()).setFixedWidth(72);
        TextColumnBuilder<List> totalQuantityColumn = col.column("totalQuantity", type.listType()).setFixedWidth(70);
        TextColumnBuilder<List> measurementUnitColumn = col.column("measurementUnit", type.listType()).setFixedWidth(80);
        // Header widths 150, 200, 72, 70 and 80 match the five visible column widths so the labels
        // line up.
        ColumnGroupBuilder consumableTypeGroup = grp.group(consumableTypeColumn)
                .setPadding(0)
                .showColumnHeaderAndFooter()
                .reprintHeaderOnEachPage()
                .header(cmp.horizontalList(
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDelivery.articleNumber"))
                                .setStyle(tableHeaderStyle)
                                .setFixedWidth(150),
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDelivery.productName"))
                                .setStyle(tableHeaderStyle)
                                .setFixedWidth(200),
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.monthlyDelivery.monthName"))
                                .setStyle(tableHeaderStyle)
                                .setFixedWidth(72),
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDelivery.totalQuantity"))
                                .setStyle(tableHeaderStyle)
                                .setFixedWidth(70),
                        cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDelivery.measurementUnit"))
                                .setStyle(tableHeaderStyle)
                                .setFixedWidth(80)
                ));
        // This section has no "no data" band and, unlike the totals, does not add periodTitle to
        // its title.
        return report()
                .title(
                        cmp.text(title)
                                .setStyle(templateStyles.getStyle("cyan-subreport-title"))
                )
                .columns(
                        articleNumberColumn, productNameColumn, monthNameColumn, totalQuantityColumn, measurementUnitColumn
                )
                .setColumnStyle(tableRowStyle)
                .groupBy(consumableTypeGroup)
                .setDataSource(createMonthlyDeliveryDataSource(customer, quotation));
    }

    /**
     * Builds month buckets per article by year and month. No from/to window is applied here, so
     * every row in the lists counts. Each bucket is a new ConsumableDelivery whose amount is
     * increased in place, so the quotations' own delivery objects are not changed.
     */
    private JRDataSource createMonthlyDeliveryDataSource(Customer customer, QuotationModel quotation) {
        DRDataSource dataSource = new DRDataSource("consumableType", "articleNumber", "productName",
                "monthName", "totalQuantity", "measurementUnit");
        // The helper's comparator sorts each article's buckets before the parallel lists are
        // filled.
        Comparator<ConsumableDelivery> deliveryComparator = DeliveryOverviewHelper.getDeliveryComparator();
        if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.CONSUMABLES
                || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
            // Same key rule as in the totals: consumable type id descending, then object id
            // ascending. Rows for one consumable from different quotations share a key.
            Map<DeliveryOverviewReportModel, List<ConsumableDelivery>> consumableMap = new TreeMap<>((o1, o2) -> {
                int comparision = o2.getConsumableType().getConsumableTypeId().compareTo(o1.getConsumableType().getConsumableTypeId());
                if (comparision == 0) {
                    comparision = o1.getObjectId().compareTo(o2.getObjectId());
                }
                return comparision;
            });
            // The customer and quotation filters work as in the totals. A null argument means no
            // filter.
            for (DeliveryOverviewReportModel model : consumableReportList) {
                if (customer == null || model.getQuotation().getCustomer().equals(customer)) {
                    if (quotation == null || model.getQuotation().equals(quotation)) {
                        // An existing key is searched for a bucket in the same year and month. The
                        // bucket keeps the date of the first row seen, and a match adds this row's
                        // amount to it.
                        if (consumableMap.containsKey(model)) {
                            boolean monthFound = false;
                            List<ConsumableDelivery> deliveryList = consumableMap.get(model);
                            for (ConsumableDelivery delivery : deliveryList) {
                                // Both year and month must match, so the same month in different
                                // years gives separate buckets.
                                if (delivery.getDate().getYear() == model.getDeliveryDate().getYear()
                                        && delivery.getDate().getMonthValue() == model.getDeliveryDate().getMonthValue()) {
                                    delivery.setAmount(delivery.getAmount() + model.getDeliveryAmount());
                                    monthFound = true;
                                    break;
                                }
                            }
                            // A row in a new month starts a new bucket, but only when its amount
                            // is positive. Zero amounts never create empty month lines.
                            if (!monthFound) {
                                if (model.getDeliveryAmount().intValue() > 0) {
                                    ConsumableDelivery delivery = new ConsumableDelivery(model.getDeliveryDate(), model.getDeliveryAmount());
                                    deliveryList.add(delivery);
                                }
                            }
                        } else {
                            // The first row for a key creates its bucket list, again only for a
                            // positive amount, so a key that is never added has no entry in the
                            // map.
                            if (model.getDeliveryAmount().intValue() > 0) {
                                ConsumableDelivery delivery = new ConsumableDelivery(model.getDeliveryDate(), model.getDeliveryAmount());
                                List<ConsumableDelivery> deliveryList = new ArrayList<>();
                                deliveryList.add(delivery);
                                consumableMap.put(model, deliveryList);
                            }
                        }
                    }
                }
            }
            // Group labels and the additional-consumables rule are the same as in the totals.
            for (Map.Entry<DeliveryOverviewReportModel, List<ConsumableDelivery>> entry : consumableMap.entrySet()) {
                DeliveryOverviewReportModel consumable = entry.getKey();
                ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(consumable.getConsumableType());
                String consumableTypeName;
                if (ConsumableTypeEnum.SPONGES.equals(consumableType)) {
                    consumableTypeName = resourceBundle.getString("consumableReport.sponges");
                } else if (ConsumableTypeEnum.ADDITIONAL.equals(consumableType)) {
                    consumableTypeName = resourceBundle.getString("summaryReport.additionalConsumables");
                } else {
                    consumableTypeName = consumable.getConsumableType().getName(locale);
                }
                // Three lists of equal length are built: formatted month, summed amount and the
                // same unit repeated, so each month line shows its unit.
                if (!ConsumableTypeEnum.ADDITIONAL.equals(consumableType) || params.isIncludeAdditionalArticles()) {
                    List<String> monthList = new ArrayList<>();
                    List<Integer> amountList = new ArrayList<>();
                    List<String> measurementUnitList = new ArrayList<>();
                    String measurementUnitName = DeliveryOverviewHelper.getMeasurementUnitName(consumable);

                    List<ConsumableDelivery> deliveryList = entry.getValue();
                    // The bucket list is sorted in place. It belongs only to this method's map, so
                    // sorting affects nothing outside it.
                    Collections.sort(deliveryList, deliveryComparator);
                    for (ConsumableDelivery delivery : deliveryList) {
                        monthList.add(delivery.getDate().format(MONTH_YEAR_FORMATTER));
                        amountList.add(delivery.getAmount());
                        measurementUnitList.add(measurementUnitName);
                    }
                    // Example: deliveries of 4 and 2 in March and 5 in April give months [March,
                    // April], amounts [6, 5] and the unit twice.
                    dataSource.add(consumableTypeName,
                            consumable.getArticleNumber(),
                            consumable.getName(),
                            monthList,
                            amountList,
                            measurementUnitList);
                }
            }
        }

        // Part buckets are built like consumable buckets, except that new buckets are created
        // without an amount check. Part rows already have positive quantities from loading.
        if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.PARTS
                || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
            // Regular parts come before additional parts, then parts are ordered by object id,
            // matching the part totals.
            Map<DeliveryOverviewReportModel, List<ConsumableDelivery>> partMap = new TreeMap<>((o1, o2) -> {
                int comparision = o1.getAdditionalPart().compareTo(o2.getAdditionalPart());
                if (comparision == 0) {
                    comparision = o1.getObjectId().compareTo(o2.getObjectId());
                }
                return comparision;
            });
            for (DeliveryOverviewReportModel model : partReportList) {
                if (customer == null || model.getQuotation().getCustomer().equals(customer)) {
                    if (quotation == null || model.getQuotation().equals(quotation)) {
                        // Rows for the same part and month are merged into one bucket, and a new
                        // month appends a new bucket to the list.
                        if (partMap.containsKey(model)) {
                            boolean monthFound = false;
                            List<ConsumableDelivery> deliveryList = partMap.get(model);
                            for (ConsumableDelivery delivery : deliveryList) {
                                if (delivery.getDate().getYear() == model.getDeliveryDate().getYear()
                                        && delivery.getDate().getMonthValue() == model.getDeliveryDate().getMonthValue()) {
                                    delivery.setAmount(delivery.getAmount() + model.getDeliveryAmount());
                                    monthFound = true;
                                    break;
                                }
                            }
                            if (!monthFound) {
                                ConsumableDelivery delivery = new ConsumableDelivery(model.getDeliveryDate(), model.getDeliveryAmount());
                                deliveryList.add(delivery);
                            }
                        } else {
                            ConsumableDelivery delivery = new ConsumableDelivery(model.getDeliveryDate(), model.getDeliveryAmount());
                            List<ConsumableDelivery> deliveryList = new ArrayList<>();
                            deliveryList.add(delivery);
                            partMap.put(model, deliveryList);
                        }
                    }
                }
            }
            // Every part line uses the same localized "pcs" unit, so it is looked up once outside
            // the loop.
            String measurementUnitName = resourceBundle.getString("DeliveryOverviewReportWizard.report.label.pcs");
            for (Map.Entry<DeliveryOverviewReportModel, List<ConsumableDelivery>> entry : partMap.entrySet()) {
                DeliveryOverviewReportModel part = entry.getKey();
                String partTypeName;
                if (part.getAdditionalPart()) {
                    partTypeName = resourceBundle.getString("summaryReport.additionalParts");
                } else {
                    partTypeName = resourceBundle.getString("DeliveryOverviewReportWizard.report.label.parts");
                }
                // Additional parts are shown only when additional articles are included, as in the
                // part totals.
                if (!part.getAdditionalPart() || params.isIncludeAdditionalArticles()) {
                    List<String> monthList = new ArrayList<>();
                    List<Integer> amountList = new ArrayList<>();
                    List<String> measurementUnitList = new ArrayList<>();
                    List<ConsumableDelivery> deliveryList = entry.getValue();
                    Collections.sort(deliveryList, deliveryComparator);
                    for (ConsumableDelivery delivery : deliveryList) {
                        monthList.add(delivery.getDate().format(MONTH_YEAR_FORMATTER));
                        amountList.add(delivery.getAmount());
                        measurementUnitList.add(measurementUnitName);
                    }
                    dataSource.add(partTypeName,
                            part.getArticleNumber(),
                            part.getName(),
                            monthList,
                            amountList,
                            measurementUnitList);
                }
            }
        }

        return dataSource;
    }

    /**
     * Overall section: when total-for-all-customers is set, it lists all customers and then one
     * total table over every row within the period. Otherwise it is an empty report, so the parent
     * layout stays the same.
     */
    private JasperReportBuilder totalDeliveryReport(TemplateStylesBuilder templateStyles) {
        JasperReportBuilder reportBuilder;
        // Customer and quotation are passed as null here, so the totals cover every selected
        // customer and quotation.
        if (params.isTotalForAllCustomers()) {
            reportBuilder = report()
                    .detail(
                            cmp.horizontalList()
                                    .add(
                                            cmp.subreport(customerInformationSubreport(templateStyles))
                                    )
                                    .newRow()
                                    .add(
                                            cmp.subreport(totalDeliverySubreport(templateStyles, resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDelivery")))
                                    )
                    )
                    .setDataSource(emptyDataSource());
        } else {
            // The empty report still gets a data source, so the parent's subreport component
            // always has a builder to embed.
            reportBuilder = report()
                    .setDataSource(emptyDataSource());
        }

        return reportBuilder;
    }

    /**
     * Per-customer totals, driven by the contract-totals flag. Each customer adds a detail band
     * with its own info table and its own total table filtered to that customer.
     */
    private JasperReportBuilder totalDeliveryPerCustomerReport(TemplateStylesBuilder templateStyles) {
        JasperReportBuilder reportBuilder;
        if (params.isContractTotals()) {
            reportBuilder = report();
            // Every call to detail() adds another band to the same builder, so the customers
            // appear one after another in parameter order.
            for (Customer customer : params.getCustomerList()) {
                reportBuilder.detail(
                        cmp.horizontalList()
                                .add(
                                        cmp.subreport(customerInformationSubreport(templateStyles, customer))
                                )
                                .newRow()
                                .add(
                                        cmp.subreport(totalDeliverySubreport(templateStyles, resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDeliveryContract"), customer))
                                )
                )
                        .setDataSource(emptyDataSource());
            }
        } else {
            reportBuilder = report()
                    .setDataSource(emptyDataSource());
        }

        return reportBuilder;
    }

    /**
     * Per-quotation totals, driven by the total-for-each-contract flag. Each customer gets an info
     * band followed by one band per quotation that produced rows, containing that quotation's
     * details and totals.
     */
    private JasperReportBuilder totalDeliveryPerContractReport(TemplateStylesBuilder templateStyles) {
        JasperReportBuilder reportBuilder;
        if (params.isTotalForEachContract()) {
            reportBuilder = report();
            // The customer's info band is added before its quotations are collected, so it appears
            // even when the customer ends up with no quotation bands.
            for (Customer customer : params.getCustomerList()) {
                reportBuilder
                        .detail(
                                cmp.horizontalList()
                                        .add(
                                                cmp.subreport(customerInformationSubreport(templateStyles, customer))
                                        )
                                        .newRow()
                        );
                // Distinct quotations are collected in the order they first occur, from consumable
                // rows and then part rows, but only from the lists that the item option filled.
                List<QuotationModel> quotationList = new ArrayList<>();
                if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.CONSUMABLES
                        || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
                    for (DeliveryOverviewReportModel model : consumableReportList) {
                        if (model.getQuotation().getCustomer().equals(customer)) {
                            // List.contains compares with equals, so each quotation is listed once
                            // even when it produced many rows.
                            if (!quotationList.contains(model.getQuotation())) {
                                quotationList.add(model.getQuotation());
                            }
                        }
                    }
                }
                if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.PARTS
                        || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
                    for (DeliveryOverviewReportModel model : partReportList) {
                        if (model.getQuotation().getCustomer().equals(customer)) {
                            if (!quotationList.contains(model.getQuotation())) {
                                quotationList.add(model.getQuotation());
                            }
                        }
                    }
                }
                // removeLineWhenBlank lets a band that renders nothing give up its space instead
                // of leaving a gap.
                for (QuotationModel quotation : quotationList) {
                    reportBuilder
                            .detail(
                                    cmp.horizontalList()
                                            .removeLineWhenBlank()
                                            .add(
                                                    cmp.subreport(quotationInformationSubreport(templateStyles, quotation))
                                            )
                                            .newRow()
                                            .add(
                                                    cmp.subreport(totalDeliverySubreport(templateStyles, resourceBundle.getString("DeliveryOverviewReportWizard.report.label.totalDeliveryCustomer"), customer, quotation))
                                            )
                            )
                            .setDataSource(emptyDataSource());
                }
            }
        } else {
            reportBuilder = report()
                    .setDataSource(emptyDataSource());
        }

        return reportBuilder;
    }

    /**
     * Monthly schedule per customer, driven by its own flag. Each customer gets its info table and
     * a monthly table over all of that customer's quotations.
     */
    private JasperReportBuilder monthlySchedulePerCustomerReport(TemplateStylesBuilder templateStyles) {
        JasperReportBuilder reportBuilder;
        if (params.isMonthlyScheduleCustomer()) {
            reportBuilder = report();
            for (Customer customer : params.getCustomerList()) {
                // CONTAINER_HEIGHT stretches the band to its container's height, so the long
                // monthly table keeps its layout when it grows.
                reportBuilder.detail(
                        cmp.horizontalList()
                                .setStretchType(StretchType.CONTAINER_HEIGHT)
                                .add(
                                        cmp.subreport(customerInformationSubreport(templateStyles, customer))
                                )
                                .newRow()
                                .add(
                                        cmp.subreport(monthlyDeliverySubreport(templateStyles, resourceBundle.getString("DeliveryOverviewReportWizard.report.label.monthlyDeliveryCustomer"), customer))
                                )
                )
                        .setDataSource(emptyDataSource());
            }
        } else {
            reportBuilder = report()
                    .setDataSource(emptyDataSource());
        }

        return reportBuilder;
    }

    /**
     * Monthly schedule per quotation: for each customer, an info band followed by a system table
     * and a monthly table for each quotation that produced rows.
     */
    private JasperReportBuilder monthlySchedulePerContractReport(TemplateStylesBuilder templateStyles) {
        JasperReportBuilder reportBuilder;
        if (params.isMonthlyScheduleContract()) {
            reportBuilder = report();
            for (Customer customer : params.getCustomerList()) {
                reportBuilder
                        .detail(
                                cmp.horizontalList()
                                        .add(
                                                cmp.subreport(customerInformationSubreport(templateStyles, customer))
                                        )
                                        .newRow()
                        );
                // Quotations are collected with the same first-occurrence, equals-based rule as in
                // the per-contract totals, so both sections list a customer's quotations in the
                // same order.
                List<QuotationModel> quotationList = new ArrayList<>();
                if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.CONSUMABLES
                        || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
                    for (DeliveryOverviewReportModel model : consumableReportList) {
                        if (model.getQuotation().getCustomer().equals(customer)) {
                            if (!quotationList.contains(model.getQuotation())) {
                                quotationList.add(model.getQuotation());
                            }
                        }
                    }
                }
                if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.PARTS
                        || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {
                    for (DeliveryOverviewReportModel model : partReportList) {
                        if (model.getQuotation().getCustomer().equals(customer)) {
                            if (!quotationList.contains(model.getQuotation())) {
                                quotationList.add(model.getQuotation());
                            }
                        }
                    }
                }
                // Each quotation band shows the quotation's details above a monthly table filtered
                // to both the customer and that quotation.
                for (QuotationModel quotation : quotationList) {
                    reportBuilder
                            .detail(
                                    cmp.horizontalList()
                                            .removeLineWhenBlank()
                                            .setStretchType(StretchType.CONTAINER_HEIGHT)
                                            .add(
                                                    cmp.subreport(quotationInformationSubreport(templateStyles, quotation))
                                            )
                                            .newRow()
                                            .add(
                                                    cmp.subreport(monthlyDeliverySubreport(templateStyles, resourceBundle.getString("DeliveryOverviewReportWizard.report.label.monthlyDeliveryContract"), customer, quotation))
                                            )
                            )
                            .setDataSource(emptyDataSource());
                }
            }
        } else {
            reportBuilder = report()
                    .setDataSource(emptyDataSource());
        }

        return reportBuilder;
    }
}

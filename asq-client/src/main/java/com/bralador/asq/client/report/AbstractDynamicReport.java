/*
 * Builds the DynamicReports pieces that the concrete report classes assemble: title blocks,
 * customer and system header grids, a comments box, a per-unit VMS table, a preventive maintenance
 * plan and a consumables delivery table. Most helpers return a JasperReportBuilder whose detail
 * band holds a fixed layout and whose data source has one empty record, so each layout prints
 * once; callers nest them with cmp.subreport, and subclasses supply build. Styles come from a
 * .jrtx template picked by locale and are derived per call through obtainStyle, so local padding
 * and borders stay on the derived copy. Table sections turn model objects into DRDataSource rows
 * whose value order must match the field names given to the source. The plan section first merges
 * all plan tables into one General task per subsystem, and the consumables section works out
 * replacement and delivery intervals in days and stores the alert image in a field that
 * WarnSignExpression reads while the report is filled.
 */
package com.bralador.asq.client.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.col;
import static net.sf.dynamicreports.report.builder.DynamicReports.grid;
import static net.sf.dynamicreports.report.builder.DynamicReports.report;
import static net.sf.dynamicreports.report.builder.DynamicReports.type;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.ConsumableModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.beans.ConsumablesDeliveryTable;
import com.bralador.asq.client.report.beans.MaintenancePlanTable;
import com.bralador.asq.client.report.beans.PlanGroupField;
import com.bralador.asq.client.report.beans.PlanSubsystemField;
import com.bralador.asq.client.report.beans.ReportHeader;
import com.bralador.asq.client.report.beans.StyleBuilderWrapper;
import com.bralador.asq.client.report.beans.StyledText;
import com.bralador.asq.client.report.beans.cooling.CoolingReportHeader;
import com.bralador.asq.client.report.beans.cooling.CoolingSummary;
import com.bralador.asq.client.report.beans.feeding.FeedingReportHeader;
import com.bralador.asq.client.report.beans.milking.MilkingReportHeader;
import com.bralador.asq.client.report.beans.milking.MilkingSummary;
import com.bralador.asq.client.report.beans.milking.vms.MilkingVmsSummary;
import com.bralador.asq.client.report.beans.milking.vms.VmsInstanceInfo;
import com.bralador.asq.client.report.beans.milking.vms.VmsMaintenancePlanTable;
import com.bralador.asq.client.report.beans.milking.vms.VmsPlanCaptionField;
import com.bralador.asq.client.report.beans.milking.vms.VmsPlanHeaderData;
import com.bralador.asq.client.report.beans.milking.vms.VmsPlanTaskField;
import com.bralador.asq.client.service.PictureService;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.ImageUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.transform.Templates;

import lombok.extern.slf4j.Slf4j;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.FieldBuilder;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.component.TextFieldBuilder;
import net.sf.dynamicreports.report.builder.grid.ColumnGridComponentBuilder;
import net.sf.dynamicreports.report.builder.style.ReportStyleBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.style.TemplateStylesBuilder;
import net.sf.dynamicreports.report.constant.HorizontalImageAlignment;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.Markup;
import net.sf.dynamicreports.report.constant.SplitType;
import net.sf.dynamicreports.report.constant.StretchType;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;

@Slf4j
public abstract class AbstractDynamicReport extends AbstractReport {

	protected static final int WARN_DESCRIPTION_FONT_SIZE = 8;
	protected static final int WARN_SIGN_DESCRIPTION_WIDTH = 20;
	protected static final int IMAGE_REPORT_SIZE_PIXELS = 12;
	protected static final int IMAGE_LEGEND_SIZE_PIXELS = 16;
	/**
	 * Formats a month as two digits, a hyphen and a four-digit year; DateTimeFormatter is
	 * immutable, so one static instance can be shared by all reports.
	 */
	protected static final DateTimeFormatter MONTH_YEAR_FORMATTER = DateTimeFormatter.ofPattern("MM-yyyy");

	/** ページの内容の幅 */
	protected static final int PAGE_CONTENT_WIDTH = 575;

	/** 1pixel */
	protected static final int PIXELS_1 = 1;
	protected static final int PIXELS_2 = 2;
	protected static final int PIXELS_3 = 3;
	protected static final int PIXELS_4 = 4;
	protected static final int PIXELS_5 = 5;
	protected static final int PIXELS_6 = 6;
	protected static final int PIXELS_10 = 10;
	protected static final int PIXELS_12 = 12;
	protected static final int PIXELS_16 = 16;
	protected static final int PIXELS_20 = 20;
	protected static final int PIXELS_30 = 30;
	protected static final int PIXELS_32 = 32;
	protected static final int PIXELS_40 = 40;
	protected static final int PIXELS_60 = 60;
	protected static final int PIXELS_66 = 66;
	protected static final int PIXELS_70 = 70;
	protected static final int PIXELS_80 = 80;
	protected static final int PIXELS_90 = 90;
	protected static final int PIXELS_200 = 200;
	protected static final int PIXELS_220 = 220;
	protected static final int PIXELS_224 = 224;
	protected static final int PIXELS_245 = 245;

	/** コメントのマージン */
	protected static final int COMMENT_MARGIN = 8;
	/** コメントの高さ */
	protected static final int COMMENT_HEIGHT = 120;

	/** 「作業時間」列の最小幅 */
	protected static final int LENGTH_OF_OPERATIONS_MIN_WIDTH = 185;

	/**
	 * Placeholder for cells that exist only to hold a grid position; every row of the header grids
	 * adds three cells, so a blank one goes where a column has nothing to show.
	 */
	protected static final String EMPTY_TEXT = "";

	/**
	 * Style names looked up in the loaded template by getStyle; each name must exist in both
	 * template files chosen by loadTemplateStyles, since either one may be loaded depending on the
	 * locale.
	 */
	private static final String REPORT_HEADER_STYLE = "report-header-bralador";

	private static final String REPORT_TITLE_STYLE = "report-header-title";
	private static final String REPORT_HEADER_TITLE1_STYLE = "report-header-title1";
	private static final String REPORT_HEADER_TITLE2_STYLE = "report-header-title2";
	private static final String REPORT_HEADER_TITLE3_STYLE = "report-header-title3";
	private static final String REPORT_HEADER_DATE_STYLE = "report-header-date";
	private static final String REPORT_HEADER_TITLE1_KEY = "vmsSummaryReport.title1";
	private static final String REPORT_HEADER_TITLE2_KEY = "vmsSummaryReport.title2";

	/**
	 * Template style names shared with subclasses; like the private ones, they resolve only when a
	 * method passes them to getStyle or obtainStyle with the loaded template.
	 */
	protected static final String STYLE_CYAN_SUBREPORT_TITLE = "cyan-subreport-title";
	protected static final String STYLE_REPORT_FOOTER = "report-footer";
	protected static final String STYLE_CYAN_CAPTION = "cyan-caption";
	protected static final String STYLE_GREY_CAPTION = "grey-caption";
	protected static final String STYLE_CYAN_ROW = "cyan-row";
	protected static final String STYLE_GREY_ROW = "grey-row";
	protected static final String STYLE_GREY_TEXT = "grey-text";
	protected static final String STYLE_GREY_VALUE = "grey-value";

	/**
	 * Unicode heavy check mark, shown by ComplexBulletExpression for visit states 1 and 2 in the
	 * maintenance plan table.
	 */
	protected static final String CHECKMARK_SYMBOL = "\u2714";
	protected static final String CHECKMARK_BULLET = "\u2022";

	/**
	 * Plan groups whose name equals this value are skipped when preventiveMaintenancePlanSubreport
	 * merges the plan tables, so they never get a block of rows.
	 */
	protected static final String VMS_GROUP_NAME = "VMS";

	protected static final String MSG_SYSTEM_INFORMATION = "summaryReport.systemInformation";

	private static final int FULL_WIDTH = 100;
	private static final int VMS_SYSTEM_INFORMATION_REPORT_TITLE_ROWS = 2;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN1_WIDTH = 10;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN2_WIDTH = 15;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN3_WIDTH = 10;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN4_WIDTH = 15;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN5_WIDTH = 7;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN6_WIDTH = 7;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN7_WIDTH = 7;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN8_WIDTH = 7;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN9_WIDTH = 7;
	private static final int VMS_SYSTEM_INFORMATION_COLUMN10_WIDTH = 15;

	private static final String STYLE_VMS_CAPTION_CYAN = "vms-caption-cyan";
	private static final String STYLE_VMS_CAPTION_GREY = "vms-caption-grey";
	private static final String STYLE_VMS_SUBCAPTION = "vms-subcaption";
	private static final String STYLE_VMS_SUBCAPTION_BLUE = "vms-subcaption-blue";
	private static final String STYLE_VMS_SUBCAPTION_DARK_BLUE = "vms-subcaption-dark-blue";
	private static final String STYLE_VMS_DETAIL_STYLE = "vms-detail";
	private static final String STYLE_VMS_DETAIL_EVEN = "vms-detail-even";
	private static final String STYLE_VMS_DETAIL_ODD = "vms-detail-odd";
	private static final String STYLE_VMS_PLAN_CAPTION = "plan-caption";
	private static final String STYLE_VMS_PLAN_CAPTION_ODD = "plan-caption-odd";
	private static final String STYLE_GROUP_CAPTION = "group-caption";
	private static final String STYLE_CHECKMARK_DETAIL_EVEN = "checkmark-detail-even";
	private static final String STYLE_CHECKMARK_DETAIL_ODD = "checkmark-detail-odd";

	/**
	 * Column and data-source field names of the per-unit VMS table; vmsSystemInformationDataSource
	 * passes them to DRDataSource in this order and adds each row's values in the same order, so
	 * both orders must change together.
	 */
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_VMS_MODEL = "vmsModel";
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_VMS_NAME = "vmsName";
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_SERIAL_NUMBER = "serialNumber";
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_SUPPORT_CONTRACT = "supportContract";
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_COWS = "numberOfCows";
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_MILKINGS = "numberOfMilkings";
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_DAILY_MILKINGS = "numberOfDailyMilkings";
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_CLEANINGS = "numberOfCleanings";
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_PLANT_START_DATE = "plantStartDate";
	private static final String VMS_SYSTEM_INFORMATION_COLUMN_FIRST_SERVICE = "firstService";

	/**
	 * Field-name prefixes for the plan tables: a one-based visit number is appended, so visit
	 * index 0 becomes "date1" in the header table and "visitStateCol1" in the group table, up to
	 * "date12" and "visitStateCol12" for twelve visits.
	 */
	private static final String PLAN_TASK_COLUMN_SUBSYSTEM = "subsystemName";
	private static final String PLAN_TASK_COLUMN_HEADER_PREFIX = "date";
	private static final String PLAN_TASK_COLUMN_DATA_PREFIX = "visitStateCol";
	/**
	 * Name of the single merged task that preventiveMaintenancePlanSubreport creates under each
	 * subsystem; that task always gets id 0.
	 */
	private static final String PLAN_COMMON_TASK_NAME = "General";

	private static final int CONSUMABLE_DELIVERY_REPORT_COLUMNS = 6;
	/**
	 * Field names of the consumables rows; consumablesDeliverySubreport collects them into
	 * visitDSFields in the order type, name, warning sign, replacement interval, delivery
	 * interval, first delivery date, total quantity, which is the order
	 * consumablesDeliveryDataSource adds values.
	 */
	private static final String CONSUMABLE_DELIVERY_COLUMN_CONSUMABLE_TYPE = "consumableType";
	private static final String CONSUMABLE_DELIVERY_COLUMN_CONSUMABLE_NAME = "consumableName";
	private static final String CONSUMABLE_DELIVERY_COLUMN_WARNING_SIGN = "warningSign";
	private static final String CONSUMABLE_DELIVERY_COLUMN_REPLACEMENT_INTERVAL = "replacementInterval";
	private static final String CONSUMABLE_DELIVERY_COLUMN_DELIVERY_INTERVAL = "deliveryInterval";
	private static final String CONSUMABLE_DELIVERY_COLUMN_FIRST_DELIVERY_DATE = "firstDeliveryDate";
	private static final String CONSUMABLE_DELIVERY_COLUMN_TOTAL_QTY = "totalQty";

	/**
	 * Appendix title pattern: with second-title text T, appendix text A and amendment number 2,
	 * getReportHeaderTitle2 yields "T - A 2".
	 */
	private static final String APPENDICES_TITLE = "%s - %s %d";

	/**
	 * Created once when the class is initialised, with the date format of the user session at that
	 * moment; a later change of that format in the session does not reach this instance.
	 * prepareReportTitle prints the creation date with it.
	 */
	private static final SimpleDateFormat CREATE_REPORT_DATE_FORMAT = new SimpleDateFormat(UserSession.getInstance().getDateFormat());

	/**
	 * Alert image loaded by consumablesDeliverySubreport and read later, during filling, by
	 * WarnSignExpression and the warning legend; if reading throws IOException the field keeps its
	 * previous value, which is null before the first successful load.
	 */
	protected Image warnSignImage;

	/**
	 * Passes orientation, report type and locale unchanged to the superclass; the resourceBundle
	 * and locale fields used by every builder here are inherited from it.
	 */
	public AbstractDynamicReport(Report.ORIENTATION orientation, Report.REPORT_TYPE reportType, AsqLocale locale) {
		super(orientation, reportType, locale);
	}

	/**
	 * JREmptyDataSource(1) supplies exactly one record with no fields, so a report filled from it
	 * prints its detail band once; every fixed layout in this class is rendered that way.
	 */
	protected static JREmptyDataSource emptyDataSource() {
		return new JREmptyDataSource(1);
	}

	/**
	 * レポートのデータを作成する。
	 */
	public abstract void build();

	/**
	 * パラメータを作成し、レポートに渡す。
	 */
	@Override
	public void fillParameters() {
		// Adds nothing to the superclass behaviour; an override in a subclass should keep the
		// super call so the inherited parameters are still passed.
		super.fillParameters();
	}

	/**
	 * Keeps the red, green and blue parts and replaces only alpha; java.awt.Color accepts 0 to
	 * 255, so alpha 128 gives a half-transparent copy and 300 throws IllegalArgumentException.
	 */
	public Color transparentColor(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	/**
	 * Title block that may carry an amendment: the first row holds the optional user icon, an
	 * empty cell and the logo; the second the first title, an in-service image, the second title
	 * and the current date; the third the appendix subtitle only when reportAmendmentNumber is
	 * non-null, else a filler; last a 12-pixel spacer. IOException comes from reading the icon
	 * file in getIconFile.
	 */
	protected HorizontalListBuilder prepareReportTitle(TemplateStylesBuilder templateStyles, Integer reportAmendmentNumber) throws IOException {
		var tmargin = DynamicReports.stl.padding().setTop(PIXELS_6);
		var headerTitle1Style = templateStyles.getStyle(REPORT_HEADER_TITLE1_STYLE);
		var headerTitle2Style = templateStyles.getStyle(REPORT_HEADER_TITLE2_STYLE);
		var headerTitle3Style = templateStyles.getStyle(REPORT_HEADER_TITLE3_STYLE).setPadding(tmargin);
		var headerDateStyle = templateStyles.getStyle(REPORT_HEADER_DATE_STYLE);
		// Handed to getIconFile as an output parameter: it is resized to the scaled icon size only
		// when an icon resource is found, otherwise it stays 0 by 0 and a text cell takes the
		// image's place.
		var iconDimension = new Dimension(0, 0);
		var resource = getIconFile(iconDimension);
		// Each newRow starts a new row of the horizontal list; newRow(PIXELS_6) leaves a 6-pixel
		// gap above the title row.
		return DynamicReports.cmp.horizontalList().add(
				resource != null ?
						cmp.image(resource.getURL()).setFixedWidth((int) iconDimension.getWidth()).setFixedHeight((int) iconDimension.getHeight()).setHorizontalImageAlignment(HorizontalImageAlignment.LEFT)
						: cmp.text(EMPTY_TEXT))
				.add(cmp.text(EMPTY_TEXT))
				.add(cmp.image(Templates.class.getResource("/img/BralaDor_Logo.png")).setFixedWidth(PIXELS_200).setFixedHeight(PIXELS_80)
						.setHorizontalImageAlignment(HorizontalImageAlignment.RIGHT))
				.newRow(PIXELS_6)
				.add(cmp.text(resourceBundle.getString("vmsSummaryReport.title1")).setFixedWidth(PIXELS_224).setFixedHeight(PIXELS_20).setStyle(headerTitle1Style))
				.add(cmp.image(Templates.class.getResource("/img/in-service-image.png")).setFixedWidth(PIXELS_20).setFixedHeight(PIXELS_20)
						.setHorizontalImageAlignment(HorizontalImageAlignment.LEFT))
				.add(createStyledHtmlText(ReportUtils.addHtmlSpace(getReportHeaderTitle2(reportAmendmentNumber), true, false), headerTitle2Style).setFixedHeight(PIXELS_20))
				.add(createStyledHtmlText(CREATE_REPORT_DATE_FORMAT.format(new Date()), headerDateStyle).setFixedHeight(PIXELS_20).setFixedWidth(PIXELS_60))
				.newRow()
				.add(reportAmendmentNumber != null ?
						createStyledHtmlText(resourceBundle.getString("summaryReport.appendix.subtitle"), headerTitle3Style)
						: cmp.filler())
				.newRow()
				.add(cmp.filler().setStyle(DynamicReports.stl.style()).setFixedHeight(PIXELS_12));
	}

	/**
	 * Same first two rows as the amendment variant, but the second title comes from the given
	 * resource key, and there is no date cell and no appendix row.
	 */
	protected HorizontalListBuilder prepareReportTitle(String title2ResourceStr, TemplateStylesBuilder templateStyles) throws IOException {
		var headerTitle1Style = templateStyles.getStyle(REPORT_HEADER_TITLE1_STYLE);
		var headerTitle2Style = templateStyles.getStyle(REPORT_HEADER_TITLE2_STYLE);
		var iconDimension = new Dimension(0, 0);
		var resource = getIconFile(iconDimension);
		return DynamicReports.cmp.horizontalList().add(
				resource != null ?
						cmp.image(resource.getURL()).setFixedWidth((int) iconDimension.getWidth()).setFixedHeight((int) iconDimension.getHeight()).setHorizontalImageAlignment(HorizontalImageAlignment.LEFT)
						: cmp.text(EMPTY_TEXT))
				.add(cmp.text(EMPTY_TEXT))
				.add(cmp.image(Templates.class.getResource("/img/BralaDor_Logo.png")).setFixedWidth(PIXELS_200).setFixedHeight(PIXELS_80)
						.setHorizontalImageAlignment(HorizontalImageAlignment.RIGHT))
				.newRow(PIXELS_6)
				.add(cmp.text(resourceBundle.getString("vmsSummaryReport.title1")).setFixedWidth(PIXELS_224).setFixedHeight(PIXELS_20).setStyle(headerTitle1Style))
				.add(cmp.image(Templates.class.getResource("/img/in-service-image.png")).setFixedWidth(PIXELS_20).setFixedHeight(PIXELS_20)
						.setHorizontalImageAlignment(HorizontalImageAlignment.LEFT))
				.add(createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString(title2ResourceStr), true, false), headerTitle2Style).setFixedHeight(PIXELS_20))
				.newRow()
				.add(cmp.filler().setStyle(DynamicReports.stl.style()).setFixedHeight(PIXELS_12));
	}

	/**
	 * Compact title: one styled text made of two resource strings beside the logo, then a 10-pixel
	 * spacer; no user icon is read here, so this variant does not throw IOException.
	 */
	protected HorizontalListBuilder prepareReportTitle(String title1, String title2, TemplateStylesBuilder templateStyles) {
		var headerBralaDorStyle = templateStyles.getStyle(REPORT_HEADER_STYLE);
		var titleStyle = templateStyles.getStyle(REPORT_TITLE_STYLE);
		// Both arguments are resource keys; the first part is passed with a null style and the
		// second with the template title style, and setMarkup(Markup.STYLED) below makes the
		// report read the markup produced by prepareMultiStyledText.
		String text = ReportUtils.prepareMultiStyledText(
				new StyledText(resourceBundle.getString(title1), null),
				new StyledText(resourceBundle.getString(title2), new StyleBuilderWrapper(titleStyle.getStyle())));
		return cmp.horizontalList()
				.add(cmp.text(text).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT).setStyle(headerBralaDorStyle).setMarkup(Markup.STYLED))
				.add(cmp.image(Templates.class.getResource("/img/BralaDor_Logo.png")).setFixedWidth(PIXELS_200).setHorizontalImageAlignment(HorizontalImageAlignment.RIGHT))
				.newRow().add(cmp.filler().setStyle(DynamicReports.stl.style()).setFixedHeight(PIXELS_10));
	}

	/**
	 * Returns the plain second title when no amendment number is given; otherwise formats
	 * APPENDICES_TITLE with the second title, the appendix word and the number.
	 */
	private String getReportHeaderTitle2(Integer reportAmendmentNumber) {
		String title2;
		if (reportAmendmentNumber != null) {
			title2 = String.format(APPENDICES_TITLE,
					resourceBundle.getString("vmsSummaryReport.title2"), resourceBundle.getString("summaryReport.appendix"), reportAmendmentNumber);
		} else {
			title2 = resourceBundle.getString("vmsSummaryReport.title2");
		}
		return title2;
	}

	/**
	 * Fixed comments area: a caption, then an empty rectangle 120 pixels high with 8-pixel gaps to
	 * its left, right and below.
	 */
	protected JasperReportBuilder commentsSectionSubreport(TemplateStylesBuilder templateStyles) {
		var commentsSection = cmp.verticalList()
				.add(
						cmp.text(resourceBundle.getString("DeliveryOverviewReportWizard.report.label.comments"))
								.setStyle(templateStyles.getStyle(STYLE_CYAN_SUBREPORT_TITLE)),
						cmp.verticalGap(COMMENT_MARGIN),
						cmp.horizontalList().add(
								cmp.horizontalGap(COMMENT_MARGIN),
								cmp.rectangle().setHeight(COMMENT_HEIGHT).setStyle(templateStyles.getStyle("comments-box")),
								cmp.horizontalGap(COMMENT_MARGIN)),
						cmp.verticalGap(COMMENT_MARGIN));

		// Filled from the one-record source, so the box is drawn once wherever this subreport is
		// included.
		return report().detail(commentsSection).setDataSource(emptyDataSource());
	}

	/**
	 * 「HTMLテキストコンポーネント」を作成する
	 */
	protected TextFieldBuilder<String> createStyledHtmlText(String value, ReportStyleBuilder style) {
		// Every text built here is rendered as HTML, which is why callers pass values through
		// ReportUtils helpers that add HTML spacing; markup characters inside a value are read as
		// markup rather than printed as they are.
		return cmp.text(value).setMarkup(Markup.HTML).setStyle(style);
	}

	/**
	 * 外部リソースから、テンプレートスタイルを読み込む。
	 */
	protected TemplateStylesBuilder loadTemplateStyles() {
		// Chooses between two template files by locale: locales listed in the inherited
		// ASIAN_LOCALES get the unicode variant, all others the default one. Both files need every
		// style name used in this class.
		TemplateStylesBuilder templateStyles;
		if (Arrays.asList(ASIAN_LOCALES).contains(locale.toLocale())) {
			templateStyles = DynamicReports.stl.loadStyles(getClass().getResource("/templates/report-styles-unicode.jrtx"));
		} else {
			templateStyles = DynamicReports.stl.loadStyles(getClass().getResource("/templates/report-styles.jrtx"));
		}
		return templateStyles;
	}

	/**
	 * Creates a new style whose parent is the named template style, so setPadding or setBorder on
	 * the result change only this derived style and one template style can be reused with
	 * different borders in the same report.
	 */
	protected StyleBuilder obtainStyle(TemplateStylesBuilder templateStyles, String styleName) {
		return DynamicReports.stl.style(templateStyles.getStyle(styleName));
	}

	/**
	 * Three-column block of customer (cyan), farm (blue) and supplier (grey) details from
	 * reportHeader: a caption row, then nine value rows. Cells are positional, so each value must
	 * stay in the column of its section, and lines a section lacks are filled with EMPTY_TEXT.
	 */
	protected JasperReportBuilder createCustomerInformationSectionSubreport(ReportHeader reportHeader, TemplateStylesBuilder templateStyles) {
		// ヘッダーセクション
		var tPadding = DynamicReports.stl.padding().setTop(PIXELS_2).setBottom(PIXELS_2);
		// ヘッダーの「お客様情報」
		var cyanCaptionStyle = obtainStyle(templateStyles, STYLE_CYAN_CAPTION);
		cyanCaptionStyle.setPadding(tPadding);
		// ヘッダーの「農場情報」
		var blueCaptionStyle = obtainStyle(templateStyles, "blue-caption");
		blueCaptionStyle.setPadding(tPadding);
		// ヘッダーの「供給者情報」
		var greyCaptionStyle = obtainStyle(templateStyles, STYLE_GREY_CAPTION);
		greyCaptionStyle.setPadding(tPadding);

		// Thin white top and bottom pens set on every value cell separate the rows inside each
		// coloured column.
		var whiteThinLine = DynamicReports.stl.penThin().setLineColor(Color.WHITE);
		var boxBorder = DynamicReports.stl.border().setTopPen(whiteThinLine).setBottomPen(whiteThinLine);

		// Reassigned so the caption styles above keep 2 pixels at top and bottom while the value
		// rows below get 2 at top and 1 at bottom.
		tPadding = DynamicReports.stl.padding().setTop(PIXELS_2).setBottom(PIXELS_1);

		// Cyan行スタイル
		var cyanRowStyle = obtainStyle(templateStyles, STYLE_CYAN_ROW);
		cyanRowStyle.setPadding(tPadding);
		cyanRowStyle.setBorder(boxBorder);

		// 青行スタイル
		var blueRowStyle = obtainStyle(templateStyles, "blue-row");
		blueRowStyle.setPadding(tPadding);
		blueRowStyle.setBorder(boxBorder);

		// グレイ行スタイル
		var greyRowStyle = obtainStyle(templateStyles, STYLE_GREY_ROW);
		greyRowStyle.setPadding(tPadding);
		greyRowStyle.setBorder(boxBorder);

		// The address caption sits in different rows per section: the farm column shows it in the
		// fifth row and the customer column in the sixth, so the farm and customer addresses are
		// also one row apart.
		var headerSection = cmp.horizontalList()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(ReportUtils.formatCaption(resourceBundle.getString("summaryReport.customerInformation"), true, false, EMPTY_TEXT), cyanCaptionStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(ReportUtils.formatCaption(resourceBundle.getString("summaryReport.farmInformation"), true, false, EMPTY_TEXT), blueCaptionStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(ReportUtils.formatCaption(resourceBundle.getString("summaryReport.supplierInformation"), true, false, EMPTY_TEXT), greyCaptionStyle))
				.newRow()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(reportHeader.getCustomerName(), cyanRowStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(reportHeader.getFarmName(), blueRowStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(reportHeader.getUserCompany(), greyRowStyle))
				.newRow()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(reportHeader.getCustomerContact(), cyanRowStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(reportHeader.getFarmContact(), blueRowStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(reportHeader.getUserCompanyRegNo(), greyRowStyle))
				.newRow()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(reportHeader.getCustomerOrganisationCode(), cyanRowStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(reportHeader.getFarmId(), blueRowStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(reportHeader.getUserAddress(), greyRowStyle))
				.newRow()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(reportHeader.getCustomerVatNo(), cyanRowStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(ReportUtils.formatCaption(resourceBundle.getString("summaryReport.address"), true, true, EMPTY_TEXT), blueRowStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(reportHeader.getUserPhone(), greyRowStyle))
				.newRow()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(ReportUtils.formatCaption(resourceBundle.getString("summaryReport.address"), true, true, EMPTY_TEXT), cyanRowStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(ReportUtils.addHtmlSpace(reportHeader.getFarmAddress(), true, false), blueRowStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(reportHeader.getUserMobile(), greyRowStyle))
				.newRow()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(ReportUtils.addHtmlSpace(reportHeader.getCustomerAddress(), true, false), cyanRowStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(reportHeader.getFarmPhone(), blueRowStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(EMPTY_TEXT, greyRowStyle))
				.newRow()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(reportHeader.getCustomerPhone(), cyanRowStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(reportHeader.getFarmMobile(), blueRowStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(EMPTY_TEXT, greyRowStyle))
				.newRow()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(reportHeader.getCustomerMobile(), cyanRowStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(EMPTY_TEXT, blueRowStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(EMPTY_TEXT, greyRowStyle))
				.newRow()
				.add(
						// ヘッダー左側 お客様情報
						createStyledHtmlText(reportHeader.getCustomerEmail(), cyanRowStyle),
						// ヘッダー中央 農場情報
						createStyledHtmlText(EMPTY_TEXT, blueRowStyle),
						// ヘッダー右側 供給者情報
						createStyledHtmlText(EMPTY_TEXT, greyRowStyle));

		return report().detail(headerSection).setDataSource(emptyDataSource());
	}

	/**
	 * Milking system header: a three-column grid of system details in two cyan columns and
	 * maintenance details in the grey column, followed by a four-cell row of captions and a
	 * matching row of values for operation length, recommended interval and contract dates.
	 */
	@SuppressWarnings("unchecked")
	protected JasperReportBuilder createSystemInformationSectionSubreport(MilkingReportHeader reportHeader,
			StyleBuilder cyanCaptionStyle, StyleBuilder greyCaptionStyle, StyleBuilder cyanRowStyle, StyleBuilder greyRowStyle, TemplateStylesBuilder templateStyles) {
		var greyTextStyle = obtainStyle(templateStyles, STYLE_GREY_TEXT);
		var greyValueStyle = obtainStyle(templateStyles, STYLE_GREY_VALUE);
		// Derives plain grey text and value styles and padded copies: left padding of 2 for the
		// caption list, and 2 on the left plus 5 at the bottom for the value list, which leaves a
		// gap below the values.
		var lPadding = DynamicReports.stl.padding()
				.setLeft(PIXELS_2);
		var greyTextPaddingLeftStyle = obtainStyle(templateStyles, STYLE_GREY_TEXT);
		greyTextPaddingLeftStyle.setPadding(lPadding);

		lPadding = DynamicReports.stl.padding()
				.setLeft(PIXELS_2)
				.setBottom(PIXELS_5);
		var greyValuePaddingLeftBottomStyle = obtainStyle(templateStyles, STYLE_GREY_VALUE);
		greyValuePaddingLeftBottomStyle.setPadding(lPadding);

		var tPadding = DynamicReports.stl.padding().setTop(PIXELS_2);

		var paddingStyle = DynamicReports.stl.style();
		paddingStyle.setPadding(tPadding);

		// Three cells per row: system information uses the first two and maintenance information
		// the third; rows with no maintenance value put EMPTY_TEXT in the grey cell to keep the
		// column.
		var systemInformationListBuilder =
				cmp.horizontalList().setStyle(paddingStyle)
						.add(
								// システム情報
								createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("summaryReport.systemInformation"), true, false), cyanCaptionStyle),
								createStyledHtmlText(EMPTY_TEXT, cyanCaptionStyle),
								// メンテナンス情報
								createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("summaryReport.maintenanceInformation"), true, false), greyCaptionStyle))
						.newRow()
						.add(
								// システム情報 システムの名称
								createStyledHtmlText(ReportUtils.addHtmlSpace(reportHeader.getQuotationName(), true, false), cyanRowStyle),
								// システム情報 見積書の駆動ユニットの数
								createStyledHtmlText(reportHeader.getQuotationParameter(resourceBundle.getString("reportHeader.milkingUnits"), "Param Number Of Milking Units"), cyanRowStyle),
								// メンテナンス情報  1年あたりの訪問の頻度
								createStyledHtmlText(reportHeader.getFrequencyOfVisits(false), greyRowStyle))
						.newRow()
						.add(
								// システム情報  機種名
								createStyledHtmlText(reportHeader.getStyleName(), cyanRowStyle),
								// システム情報   見積書のcowの数
								createStyledHtmlText(reportHeader.getQuotationParameter(resourceBundle.getString("reportHeader.milkingCows"), "Param Number Of Milking Cows"), cyanRowStyle),
								// メンテナンス情報 メンテナンスのサービス間隔
								createStyledHtmlText(reportHeader.getAgreedServiceInterval(false), greyRowStyle))
						.newRow()
						.add(
								// システム情報 駆動ユニットのタイプ
								createStyledHtmlText(reportHeader.getTypeName(), cyanRowStyle),
								// システム情報 1時間でミルクされるcowsの数
								createStyledHtmlText(
										reportHeader.getQuotationParameter(resourceBundle.getString("reportHeader.cowsMilkedInHour"), "Param Number Of Cows Milked In Hour"), cyanRowStyle),
								// メンテナンス情報 提供された合意済みの最初のサービス
								createStyledHtmlText(reportHeader.getFirstService(false), greyRowStyle))
						.newRow()
						.add(
								// システム情報  モデル
								createStyledHtmlText(reportHeader.getModelName(), cyanRowStyle),
								// システム情報 見積書のmilking sessionsの数
								createStyledHtmlText(
										reportHeader.getQuotationParameter(resourceBundle.getString("reportHeader.milkingSessions"), "Param Number Of Milking Sessions"),
										cyanRowStyle),
								// メンテナンス情報 推奨される最初のサービス日
								createStyledHtmlText(reportHeader.getRecommendeDateOfFirstService(), greyRowStyle))
						.newRow()
						.add(
								// システム情報 設置の始まるの
								createStyledHtmlText(reportHeader.getInstallationDate(), cyanRowStyle),
								// システム情報    見積書のmilkingsの年間の総数
								createStyledHtmlText(reportHeader.getTotalMilkingsPerYear(), cyanRowStyle),
								// メンテナンス情報 合意済みの最初のサービス日
								createStyledHtmlText(reportHeader.getAgreedDateOfFirstService(), greyRowStyle))
						.newRow()
						.add(
								// システム情報 サポートの契約の種類
								createStyledHtmlText(reportHeader.getSupportContractType(), cyanRowStyle),
								// システム情報 クリーニングサイクル(h)
								createStyledHtmlText(
										reportHeader.getQuotationParameter(resourceBundle.getString("summaryReport.cleaningCycle"),
												"Param Length Of One Cleaning Cycle (hours)",
												2),
										cyanRowStyle),
								createStyledHtmlText(EMPTY_TEXT, greyRowStyle))
						.newRow()
						.add(
								// システム情報 ASQ ref.
								createStyledHtmlText(reportHeader.getASQRef(), cyanRowStyle),
								createStyledHtmlText(EMPTY_TEXT, cyanRowStyle),
								createStyledHtmlText(EMPTY_TEXT, greyRowStyle)).newRow()
						.setRemoveLineWhenBlank(true)
						.add(
								createStyledHtmlText(reportHeader.getSeasonalDowntimePeriod(), cyanRowStyle),
								createStyledHtmlText(reportHeader.getSeasonalDowntimeConsumablesDelivered(), cyanRowStyle),
								createStyledHtmlText(EMPTY_TEXT, greyRowStyle));

		// メンテナンス情報 ここから

		// 開始日と終了日
		var predefinedDatesCaptions = cmp.horizontalList()
				.setStyle(greyTextPaddingLeftStyle)
				// 作業時間
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.lengthOfOperations"), greyTextStyle).setMinWidth(LENGTH_OF_OPERATIONS_MIN_WIDTH))
				// 推奨間隔
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.recommendedInterval"), greyTextStyle))
				// 契約開始日
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.contractStartDate"), greyTextStyle))
				// 契約終了日
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.contractEndDate"), greyTextStyle));
		// ヘッダー左側の個別情報
		var predefinedDatesValues = cmp.horizontalList()
				.setStyle(greyValuePaddingLeftBottomStyle)
				// 作業時間
				.add(createStyledHtmlText(reportHeader.getLengthOfOperations(), greyValueStyle).setMinWidth(LENGTH_OF_OPERATIONS_MIN_WIDTH))
				// 推奨間隔
				.add(createStyledHtmlText(reportHeader.getRecommendedInterval(), greyValueStyle))
				// 契約開始日
				.add(createStyledHtmlText(reportHeader.getContractStartDate(), greyValueStyle))
				// 契約終了日
				.add(createStyledHtmlText(reportHeader.getContractEndDate(), greyValueStyle));
		// Captions and values are two horizontal lists of four cells; the first cell in both gets
		// LENGTH_OF_OPERATIONS_MIN_WIDTH, so each value stays under its caption even when the
		// texts differ in length.
		var maintenanceInformationBuilder = cmp.verticalList()
				.add(predefinedDatesCaptions)
				.add(predefinedDatesValues);
		// メンテナンス情報 ここまで

		var headerSection = cmp.verticalList()
				.add(systemInformationListBuilder)
				.add(maintenanceInformationBuilder)
				.add(
						cmp.verticalGap(PIXELS_2),
						cmp.filler());

		return report().detail(headerSection).setDataSource(emptyDataSource());
	}

	/**
	 * Header for one VMS unit: its name centred above a grid of system details, running hours and
	 * test dates, then a row of contract start and end dates; the style parameters are the same
	 * caption and row styles as in the milking variant.
	 */
	@SuppressWarnings("unchecked")
	protected JasperReportBuilder createSystemInformationSectionSubreport(VmsInstanceInfo vmsInstanceInfo,
			// ヘッダーの「システム情報」
			StyleBuilder cyanCaptionStyle,
			// ヘッダーの「メンテナンス情報」
			StyleBuilder greyCaptionStyle,
			// Cyan行スタイル
			StyleBuilder cyanRowStyle,
			// グレイ行スタイル
			StyleBuilder greyRowStyle, TemplateStylesBuilder templateStyles) {
		var greyTextStyle = obtainStyle(templateStyles, STYLE_GREY_TEXT);
		var greyValueStyle = obtainStyle(templateStyles, STYLE_GREY_VALUE);
		var lPadding = DynamicReports.stl.padding()
				.setLeft(PIXELS_2);
		var greyTextPaddingLeftStyle = obtainStyle(templateStyles, STYLE_GREY_TEXT);
		greyTextPaddingLeftStyle.setPadding(lPadding);

		lPadding = DynamicReports.stl.padding()
				.setLeft(PIXELS_2)
				.setBottom(PIXELS_5);
		var greyValuePaddingLeftBottomStyle = obtainStyle(templateStyles, STYLE_GREY_VALUE);
		greyValuePaddingLeftBottomStyle.setPadding(lPadding);

		var tPadding = DynamicReports.stl.padding().setTop(PIXELS_5);

		var paddingStyle = DynamicReports.stl.style();
		paddingStyle.setPadding(tPadding);

		// システム情報 ここから
		var systemInformationBuilder =
				cmp.verticalList()
						.add(
								// インスタンス名
								createStyledHtmlText(vmsInstanceInfo.getInstanceName(), greyCaptionStyle).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER))
						.add(
								cmp.verticalGap(PIXELS_2), cmp.horizontalList()
										.add(
												// システム情報
												createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("summaryReport.systemInformation"), true, false), cyanCaptionStyle),
												createStyledHtmlText(EMPTY_TEXT, cyanCaptionStyle),
												// メンテナンス情報
												createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("summaryReport.maintenanceInformation"), true, false), greyCaptionStyle))
										.newRow()
										.add(
												// システム情報
												createStyledHtmlText(ReportUtils.addHtmlSpace(vmsInstanceInfo.getSystemName(true), true, false), cyanRowStyle),
												createStyledHtmlText(vmsInstanceInfo.getModelName(), cyanRowStyle),
												createStyledHtmlText(vmsInstanceInfo.getFirstService(), greyRowStyle))
										.newRow()
										.add(
												// システム情報
												createStyledHtmlText(vmsInstanceInfo.getStyleName(), cyanRowStyle),
												// システム情報
												createStyledHtmlText(vmsInstanceInfo.getSerialNumber(), cyanRowStyle),
												// メンテナンス情報
												createStyledHtmlText(vmsInstanceInfo.getAgreedDateOfFirstService(), greyRowStyle))
										.newRow()
										.add(
												// システム情報
												createStyledHtmlText(vmsInstanceInfo.getTypeName(), cyanRowStyle),
												// システム情報
												createStyledHtmlText(vmsInstanceInfo.getMilkingCowsCount(), cyanRowStyle),
												createStyledHtmlText(EMPTY_TEXT, greyRowStyle))
										.newRow()
										.add(
												// システム情報
												createStyledHtmlText(vmsInstanceInfo.getPlantStartDate(), cyanRowStyle),
												// システム情報
												createStyledHtmlText(vmsInstanceInfo.getSupportContractType(), cyanRowStyle),
												createStyledHtmlText(EMPTY_TEXT, greyRowStyle)).newRow(PIXELS_5)
										.add(
												// システム情報
												createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("vmsServiceReport.actualRunningHours"), true, false), cyanCaptionStyle),
												// システム情報
												createStyledHtmlText(EMPTY_TEXT, cyanCaptionStyle),
												// メンテナンス情報
												createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("vmsServiceReport.testDates"), true, false), greyCaptionStyle))
										.newRow()
										.add(
												// システム情報
												createStyledHtmlText(vmsInstanceInfo.getCompressorHours(), cyanRowStyle),
												// システム情報
												createStyledHtmlText(EMPTY_TEXT, cyanRowStyle),
												// メンテナンス情報
												createStyledHtmlText(vmsInstanceInfo.getReducedTestDate(), greyRowStyle))
										.newRow()
										.add(
												// システム情報
												createStyledHtmlText(vmsInstanceInfo.getVacuumPumpHours(), cyanRowStyle),
												// システム情報
												createStyledHtmlText(EMPTY_TEXT, cyanRowStyle),
												// メンテナンス情報
												createStyledHtmlText(vmsInstanceInfo.getFullTestDate(), greyRowStyle)));
		// システム情報 ここまで

		// メンテナンス情報 ここから

		// 開始日と終了日
		var predefinedDatesCaptions = cmp.horizontalList()
				.setStyle(greyTextPaddingLeftStyle)
				.add(createStyledHtmlText(EMPTY_TEXT, greyTextStyle).setMinWidth(LENGTH_OF_OPERATIONS_MIN_WIDTH))
				.add(createStyledHtmlText(EMPTY_TEXT, greyTextStyle))
				// 契約開始日
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.contractStartDate"), greyTextStyle))
				// 契約終了日
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.contractEndDate"), greyTextStyle));
		// ヘッダー左側の個別情報
		var predefinedDatesValues = cmp.horizontalList()
				.setStyle(greyValuePaddingLeftBottomStyle)
				.add(createStyledHtmlText(EMPTY_TEXT, greyValueStyle).setMinWidth(LENGTH_OF_OPERATIONS_MIN_WIDTH))
				.add(createStyledHtmlText(EMPTY_TEXT, greyValueStyle))
				// 契約開始日
				.add(createStyledHtmlText(vmsInstanceInfo.getContractStartDate(), greyValueStyle))
				// 契約終了日
				.add(createStyledHtmlText(vmsInstanceInfo.getContractEndDate(), greyValueStyle));
		// The first two cells of both lists are blank with the same minimum width as in the
		// milking variant, so the contract dates land in the third and fourth positions, where
		// that variant prints them.
		var maintenanceInformationBuilder = cmp.verticalList()
				.add(predefinedDatesCaptions)
				.add(predefinedDatesValues);
		// メンテナンス情報 ここまで

		var headerSection = cmp.verticalList()
				.setGap(1)
				.add(systemInformationBuilder)
				.add(maintenanceInformationBuilder);

		return report().detail(headerSection).setDataSource(emptyDataSource());
	}

	/**
	 * Cooling header: one three-column grid; the grey column carries visit frequency, first
	 * service date and type and the contract dates, while the cyan columns show name, installation
	 * date, reference and the tank and buffer counts. No separate date row follows.
	 */
	@SuppressWarnings("unchecked")
	protected JasperReportBuilder createSystemInformationSectionSubreport(CoolingReportHeader reportHeader,
			StyleBuilder cyanCaptionStyle, StyleBuilder greyCaptionStyle, StyleBuilder cyanRowStyle, StyleBuilder greyRowStyle) {
		var tPadding = DynamicReports.stl.padding().setTop(PIXELS_5);

		var paddingStyle = DynamicReports.stl.style();
		paddingStyle.setPadding(tPadding);

		var systemInformationListBuilder =
				cmp.horizontalList().setStyle(paddingStyle)
						.add(
								// システム情報
								createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("summaryReport.systemInformation"), true, false), cyanCaptionStyle),
								createStyledHtmlText(EMPTY_TEXT, cyanCaptionStyle),
								// メンテナンス情報
								createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("summaryReport.maintenanceInformation"), true, false), greyCaptionStyle))
						.newRow()
						.add(
								// システム情報 システムの名称
								createStyledHtmlText(ReportUtils.addHtmlSpace(reportHeader.getQuotationName(), true, false), cyanRowStyle),
								// システム情報 バッファシステムの数
								createStyledHtmlText(reportHeader.getBufferSystemsAmount(), cyanRowStyle),
								// メンテナンス情報  1年あたりの訪問の頻度
								createStyledHtmlText(reportHeader.getFrequencyOfVisits(false), greyRowStyle))
						.newRow()
						.add(
								// システム情報 設置日
								createStyledHtmlText(reportHeader.getInstallationDate(), cyanRowStyle),
								// システム情報 冷却タンクの数
								createStyledHtmlText(reportHeader.getCoolingTanksAmount(), cyanRowStyle),
								// メンテナンス情報 合意済みの最初のサービス日
								createStyledHtmlText(reportHeader.getAgreedDateOfFirstService(), greyRowStyle))
						.newRow()
						.add(
								// システム情報 ASQ ref.
								createStyledHtmlText(reportHeader.getASQRef(), cyanRowStyle),
								createStyledHtmlText(EMPTY_TEXT, cyanRowStyle),
								createStyledHtmlText(reportHeader.getAgreedFirstServiceType(), greyRowStyle)).newRow()
						.add(
								createStyledHtmlText(EMPTY_TEXT, cyanRowStyle),
								createStyledHtmlText(EMPTY_TEXT, cyanRowStyle),
								createStyledHtmlText(reportHeader.getContractStartDate(), greyRowStyle)).newRow()
						.add(
								createStyledHtmlText(EMPTY_TEXT, cyanRowStyle),
								createStyledHtmlText(EMPTY_TEXT, cyanRowStyle),
								createStyledHtmlText(reportHeader.getContractEndDate(), greyRowStyle));

		return report().detail(systemInformationListBuilder).setDataSource(emptyDataSource());
	}

	/**
	 * Feeding header: one three-column grid; equipment counts fill both cyan columns and the grey
	 * column lists visit frequency, first service type, contract start and end and the agreed
	 * first service date.
	 */
	@SuppressWarnings("unchecked")
	protected JasperReportBuilder createSystemInformationSectionSubreport(FeedingReportHeader reportHeader,
			StyleBuilder cyanCaptionStyle, StyleBuilder greyCaptionStyle, StyleBuilder cyanRowStyle, StyleBuilder greyRowStyle) {
		var tPadding = DynamicReports.stl.padding().setTop(PIXELS_5);

		var paddingStyle = DynamicReports.stl.style();
		paddingStyle.setPadding(tPadding);

		var systemInformationListBuilder =
				cmp.horizontalList().setStyle(paddingStyle)
						.add(
								// システム情報
								createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("summaryReport.systemInformation"), true, false), cyanCaptionStyle),
								createStyledHtmlText(EMPTY_TEXT, cyanCaptionStyle),
								// メンテナンス情報
								createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("summaryReport.maintenanceInformation"), true, false), greyCaptionStyle))
						.newRow()
						.add(
								// システム情報 システムの名称
								createStyledHtmlText(ReportUtils.addHtmlSpace(reportHeader.getQuotationName(), true, false), cyanRowStyle),
								// システム情報 ディスペンサーの数
								createStyledHtmlText(reportHeader.getDispensersAmount(), cyanRowStyle),
								// メンテナンス情報  1年あたりの訪問の頻度
								createStyledHtmlText(reportHeader.getFrequencyOfVisits(), greyRowStyle))
						.newRow()
						.add(
								// システム情報 設置日
								createStyledHtmlText(reportHeader.getInstallationDate(), cyanRowStyle),
								// システム情報 ミキサーワゴンの数
								createStyledHtmlText(reportHeader.getMixerWagonsAmount(), cyanRowStyle),
								// メンテナンス情報 合意済みの最初のサービスの種類
								createStyledHtmlText(reportHeader.getAgreedFirstServiceType(), greyRowStyle))
						.newRow()
						.add(
								// システム情報 ASQ ref.
								createStyledHtmlText(reportHeader.getASQRef(), cyanRowStyle),
								// システム情報 Augers
								createStyledHtmlText(reportHeader.getAugersAmount(), cyanRowStyle),
								createStyledHtmlText(reportHeader.getContractStartDate(), greyRowStyle)).newRow()
						.add(
								// システム情報 Calf feeders
								createStyledHtmlText(reportHeader.getCalfFeedersAmount(), cyanRowStyle),
								// システム情報 Buffer tables
								createStyledHtmlText(reportHeader.getBufferTablesAmount(), cyanRowStyle),
								createStyledHtmlText(reportHeader.getContractEndDate(), greyRowStyle)).newRow()
						.add(
								// システム情報 Feedwagons
								createStyledHtmlText(reportHeader.getFeedWagonsAmount(), cyanRowStyle),
								// システム情報 Conveyors
								createStyledHtmlText(reportHeader.getConveyorsAmount(), cyanRowStyle),
								createStyledHtmlText(reportHeader.getAgreedDateOfFirstService(), greyRowStyle));

		return report().detail(systemInformationListBuilder).setDataSource(emptyDataSource());
	}

	/**
	 * VMS summary section: a caption row, a row of reference data for the whole quotation, then
	 * two nested subreports, the per-unit table from vmsSystemInformationSubreport and the plan
	 * from preventiveMaintenanceSubreport; both read the unit list of milkingVmsSummary.
	 */
	@SuppressWarnings("unchecked")
	protected JasperReportBuilder vmsSystemInformationSectionSubreport(MilkingVmsSummary milkingVmsSummary, StyleBuilder cyanCaptionStyle, TemplateStylesBuilder templateStyles) {
		var greyTextStyle = obtainStyle(templateStyles, STYLE_GREY_TEXT);
		var greyValueStyle = obtainStyle(templateStyles, STYLE_GREY_VALUE);
		var lPadding = DynamicReports.stl.padding()
				.setLeft(PIXELS_2);
		var greyTextPaddingLeftStyle = obtainStyle(templateStyles, STYLE_GREY_TEXT);
		greyTextPaddingLeftStyle.setPadding(lPadding);

		lPadding = DynamicReports.stl.padding()
				.setLeft(PIXELS_2)
				.setBottom(PIXELS_5);
		var greyValuePaddingLeftBottomStyle = obtainStyle(templateStyles, STYLE_GREY_VALUE);
		greyValuePaddingLeftBottomStyle.setPadding(lPadding);

		var tPadding = DynamicReports.stl.padding().setTop(PIXELS_5);

		var paddingStyle = DynamicReports.stl.style();
		paddingStyle.setPadding(tPadding);

		// システム情報 ここから
		var systemInformationBuilder =
				cmp.verticalList()
						.add(
								PIXELS_2,
								// システム情報
								cmp.horizontalList()
										.add(
												// システム情報
												createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("summaryReport.systemInformation"), true, false), cyanCaptionStyle),
												createStyledHtmlText(EMPTY_TEXT, cyanCaptionStyle),
												createStyledHtmlText(EMPTY_TEXT, cyanCaptionStyle)));

		// システム情報 ここまで

		// メンテナンス情報 ここから

		// 開始日と終了日
		var predefinedDatesCaptions = cmp.horizontalList()
				.setStyle(greyTextPaddingLeftStyle)
				.add(createStyledHtmlText(EMPTY_TEXT, greyTextStyle).setMinWidth(LENGTH_OF_OPERATIONS_MIN_WIDTH))
				// ASQ参照
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.ASQReference"), greyTextStyle))
				// タイプ名
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.typeName"), greyTextStyle))
				// 契約開始日
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.contractStartDate"), greyTextStyle))
				// 契約終了日
				.add(createStyledHtmlText(resourceBundle.getString("summaryReport.contractEndDate"), greyTextStyle));
		// ヘッダー左側の個別情報
		var predefinedDatesValues = cmp.horizontalList()
				.setStyle(greyValuePaddingLeftBottomStyle)
				// システム名
				.add(createStyledHtmlText(ReportUtils.addHtmlSpace(milkingVmsSummary.getSystemName(), true, false), greyValueStyle).setMinWidth(LENGTH_OF_OPERATIONS_MIN_WIDTH))
				// ASQ参照
				.add(createStyledHtmlText(milkingVmsSummary.getQuotationReferenceNumber(), greyValueStyle))
				// タイプ名
				.add(createStyledHtmlText(milkingVmsSummary.getTypeNameString(), greyValueStyle))
				// 契約開始日
				.add(createStyledHtmlText(milkingVmsSummary.getQuotationStartDate(), greyValueStyle))
				// 契約終了日
				.add(createStyledHtmlText(milkingVmsSummary.getQuotationEndDate(), greyValueStyle));
		// The value list aligns with the captions through the shared minimum width of its first
		// cell, which here holds the system name under a blank caption.
		var maintenanceInformationBuilder = cmp.verticalList()
				.add(predefinedDatesCaptions)
				.add(predefinedDatesValues);
		// メンテナンス情報 ここまで

		var headerSection = cmp.verticalList()
				.setGap(1)
				.add(systemInformationBuilder)
				.add(maintenanceInformationBuilder)
				.setGap(1)
				.add(cmp.subreport(vmsSystemInformationSubreport(milkingVmsSummary, templateStyles)))
				.add(cmp.subreport(preventiveMaintenanceSubreport(milkingVmsSummary, templateStyles)));

		return report().detail(headerSection).setDataSource(emptyDataSource());
	}

	/**
	 * Table with one row per VMS unit. Three title groups span the columns: the model column,
	 * eight system information columns and the first service column; a custom column header adds a
	 * subtitle for each column under those groups.
	 */
	protected JasperReportBuilder vmsSystemInformationSubreport(MilkingVmsSummary milkingVmsSummary, TemplateStylesBuilder templateStyles) {
		// スタイル
		var border2WhiteRightBottom = DynamicReports.stl.border().setRightPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE)).setBottomPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE));
		var border2WhiteBottom = DynamicReports.stl.border().setBottomPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE));

		var vmsCaptionCyanStyle = obtainStyle(templateStyles, STYLE_VMS_CAPTION_CYAN).setBorder(border2WhiteRightBottom);
		var vmsCaptionGreyStyle = obtainStyle(templateStyles, STYLE_VMS_CAPTION_GREY).setBorder(border2WhiteBottom);

		var vmsSubcaptionStyle = obtainStyle(templateStyles, STYLE_VMS_SUBCAPTION).setBorder(border2WhiteRightBottom);
		var vmsSubcaptionBlueStyle = obtainStyle(templateStyles, STYLE_VMS_SUBCAPTION_BLUE).setBorder(border2WhiteRightBottom);
		var vmsSubcaptionDarkBlueStyle = obtainStyle(templateStyles, STYLE_VMS_SUBCAPTION_DARK_BLUE).setBorder(border2WhiteRightBottom);
		var vmsSubcaptionGreyStyle = obtainStyle(templateStyles, STYLE_VMS_SUBCAPTION_BLUE).setBorder(border2WhiteBottom);

		var vmsDetailStyle = obtainStyle(templateStyles, STYLE_VMS_DETAIL_STYLE).setBorder(border2WhiteRightBottom);
		var vmsDetailStyleEven = obtainStyle(templateStyles, STYLE_VMS_DETAIL_EVEN).setBorder(border2WhiteRightBottom);
		var vmsDetailStyleOdd = obtainStyle(templateStyles, STYLE_VMS_DETAIL_ODD).setBorder(border2WhiteRightBottom);
		var vmsDetailStyleGrey = obtainStyle(templateStyles, STYLE_VMS_DETAIL_EVEN).setBorder(border2WhiteBottom);

		// テーブル内容の列幅
		int vmsModelWidth = 60;
		// Widths are fixed: 60 + 86 + 57 + 86 + five columns of 40 + 86 add up to 575, the
		// PAGE_CONTENT_WIDTH, so the table spans the content width exactly and a change to one
		// width needs a matching change to keep that total.
		int vmsNameWidth = 86;
		int serialNumberWidth = 57;
		int supportContractTypeWidth = 86;
		int numberOfCowsWidth = 40;
		int numberOfMilkingsWidth = 40;
		int numberOfDailyMilkingsWidth = 40;
		int numberOfCleaningsWidth = 40;
		int plantStartDateWidth = 40;
		int firstServiceWidth = 86;

		// Three lists filled side by side for each column: the column, its title group and its
		// subtitle cell; their order is the left-to-right order of the table.
		var columnBuilderList = new ArrayList<TextColumnBuilder<String>>();
		var columnGridComponentBuilderList = new ArrayList<ColumnGridComponentBuilder>();
		var columnTitleBuilderList = new ArrayList<ComponentBuilder<?, ?>>();

		// 列とスタイルの設定
		var vmsModelColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_VMS_MODEL, type.stringType()).setStyle(vmsDetailStyle).setFixedWidth(vmsModelWidth);
		columnBuilderList.add(vmsModelColumn);
		columnTitleBuilderList.add(createStyledHtmlText(EMPTY_TEXT, vmsSubcaptionStyle).setFixedWidth(vmsModelWidth));
		// The model column gets a blank subtitle; setTitleRows(2) is used on every group of this
		// table so the group titles take the same number of rows.
		var vmsModelColumnGroup = grid.titleGroup(resourceBundle.getString("vmsSummaryReport.vmsModel"), vmsModelColumn).setTitleStyle(vmsCaptionCyanStyle).setTitleRows(2);
		columnGridComponentBuilderList.add(vmsModelColumnGroup);

		var vmsNameColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_VMS_NAME, type.stringType()).setStyle(vmsDetailStyleEven).setFixedWidth(vmsNameWidth);
		columnBuilderList.add(vmsNameColumn);
		columnTitleBuilderList.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.vmsName"), vmsSubcaptionBlueStyle).setFixedWidth(vmsNameWidth));
		var serialNumberColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_SERIAL_NUMBER, type.stringType()).setStyle(vmsDetailStyleOdd).setFixedWidth(serialNumberWidth);
		columnBuilderList.add(serialNumberColumn);
		columnTitleBuilderList.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.serialNumber"), vmsSubcaptionDarkBlueStyle).setFixedWidth(serialNumberWidth));
		var supportContractTypeColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_SUPPORT_CONTRACT, type.stringType())
				.setStyle(vmsDetailStyleEven).setFixedWidth(supportContractTypeWidth);
		columnBuilderList.add(supportContractTypeColumn);
		columnTitleBuilderList.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.supportContractType"), vmsSubcaptionBlueStyle).setFixedWidth(supportContractTypeWidth));

		var numberOfCowsColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_COWS, type.stringType()).setStyle(vmsDetailStyleOdd).setFixedWidth(numberOfCowsWidth);
		columnBuilderList.add(numberOfCowsColumn);
		columnTitleBuilderList.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.numberOfCows"), vmsSubcaptionDarkBlueStyle).setFixedWidth(numberOfCowsWidth));
		var numberOfMilkingsColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_MILKINGS, type.stringType()).setStyle(vmsDetailStyleEven).setFixedWidth(numberOfMilkingsWidth);
		columnBuilderList.add(numberOfMilkingsColumn);
		columnTitleBuilderList.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.numberOfMilkings"), vmsSubcaptionBlueStyle).setFixedWidth(numberOfMilkingsWidth));
		var numberOfDailyMilkingsColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_DAILY_MILKINGS, type.stringType()).setStyle(vmsDetailStyleOdd).setFixedWidth(numberOfDailyMilkingsWidth);
		columnBuilderList.add(numberOfDailyMilkingsColumn);
		columnTitleBuilderList.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.milkingsPerYear"), vmsSubcaptionDarkBlueStyle).setFixedWidth(numberOfDailyMilkingsWidth));
		var numberOfCleaningsColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_CLEANINGS, type.stringType()).setStyle(vmsDetailStyleEven).setFixedWidth(numberOfCleaningsWidth);
		columnBuilderList.add(numberOfCleaningsColumn);
		columnTitleBuilderList.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.numberOfCleanings"), vmsSubcaptionBlueStyle).setFixedWidth(numberOfCleaningsWidth));
		var plantStartDateColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_PLANT_START_DATE, type.stringType()).setStyle(vmsDetailStyleOdd).setFixedWidth(plantStartDateWidth);
		columnBuilderList.add(plantStartDateColumn);
		columnTitleBuilderList.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.plantStartDate"), vmsSubcaptionDarkBlueStyle).setFixedWidth(plantStartDateWidth));
		// One group spanning the eight columns from name to plant start date; the detail styles
		// switch between even and odd from one column to the next.
		var vmsSystemInformationColumnGroup = grid.titleGroup(resourceBundle.getString("vmsSummaryReport.systemInformation"),
				vmsNameColumn, serialNumberColumn, supportContractTypeColumn,
				numberOfCowsColumn, numberOfMilkingsColumn, numberOfDailyMilkingsColumn, numberOfCleaningsColumn, plantStartDateColumn).setTitleStyle(vmsCaptionCyanStyle).setTitleRows(2);
		columnGridComponentBuilderList.add(vmsSystemInformationColumnGroup);

		var firstServiceColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_FIRST_SERVICE, type.stringType()).setStyle(vmsDetailStyleGrey).setFixedWidth(firstServiceWidth);
		columnBuilderList.add(firstServiceColumn);
		columnTitleBuilderList.add(createStyledHtmlText(resourceBundle.getString("vmsSummaryReport.firstService"), vmsSubcaptionGreyStyle).setFixedWidth(firstServiceWidth));
		var maintenanceInformationColumnGroup = grid.titleGroup(resourceBundle.getString("vmsSummaryReport.maintenanceInformation"),
				firstServiceColumn).setTitleStyle(vmsCaptionGreyStyle).setTitleRows(2);
		columnGridComponentBuilderList.add(maintenanceInformationColumnGroup);

		// データソースフィールドを作成する
		FieldBuilder<?>[] fieldBuilderArray = {
				DynamicReports.field(VMS_SYSTEM_INFORMATION_COLUMN_VMS_NAME, String.class),
				DynamicReports.field(VMS_SYSTEM_INFORMATION_COLUMN_SERIAL_NUMBER, String.class),
				DynamicReports.field(VMS_SYSTEM_INFORMATION_COLUMN_SUPPORT_CONTRACT, String.class),
				DynamicReports.field(VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_COWS, String.class),
				DynamicReports.field(VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_MILKINGS, String.class),
				DynamicReports.field(VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_DAILY_MILKINGS, String.class),
				DynamicReports.field(VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_CLEANINGS, String.class),
				DynamicReports.field(VMS_SYSTEM_INFORMATION_COLUMN_PLANT_START_DATE, String.class),
				DynamicReports.field(VMS_SYSTEM_INFORMATION_COLUMN_FIRST_SERVICE, String.class)
		};

		var columnGridArray = new ColumnGridComponentBuilder[columnGridComponentBuilderList.size()];
		var columnBuilderArray = new ColumnBuilder<?, ?>[columnBuilderList.size()];

		// The header starts with a filler, then one fixed-width subtitle per column; the subtitle
		// list was built in column order, which keeps each subtitle above its column.
		var headerListBuilder = cmp.horizontalList()
				.add(cmp.filler());
		for (var columnTitleBuilder : columnTitleBuilderList) {
			headerListBuilder.add(columnTitleBuilder);
		}

		var reportBuilder = report()
				.columnGrid(columnGridComponentBuilderList.toArray(columnGridArray))
				.columns(columnBuilderList.toArray(columnBuilderArray))
				.columnHeader(headerListBuilder)
				.fields(fieldBuilderArray);

		return reportBuilder.setDataSource(vmsSystemInformationDataSource(milkingVmsSummary));
	}

	/**
	 * One row per entry of getVmsSummaries in list order; each row takes ten values from the
	 * unit's info object in the order of the field names given to DRDataSource. An empty unit list
	 * gives a table with no rows.
	 */
	private JRDataSource vmsSystemInformationDataSource(MilkingVmsSummary milkingVmsSummary) {
		var dataSource = new DRDataSource(
				VMS_SYSTEM_INFORMATION_COLUMN_VMS_MODEL,
				VMS_SYSTEM_INFORMATION_COLUMN_VMS_NAME,
				VMS_SYSTEM_INFORMATION_COLUMN_SERIAL_NUMBER,
				VMS_SYSTEM_INFORMATION_COLUMN_SUPPORT_CONTRACT,
				VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_COWS,
				VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_MILKINGS,
				VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_DAILY_MILKINGS,
				VMS_SYSTEM_INFORMATION_COLUMN_NUMBER_OF_CLEANINGS,
				VMS_SYSTEM_INFORMATION_COLUMN_PLANT_START_DATE,
				VMS_SYSTEM_INFORMATION_COLUMN_FIRST_SERVICE);

		var vmsSummaries = milkingVmsSummary.getVmsSummaries();
		// The first value feeds the model column; the rest follow the remaining field names one
		// for one.
		for (var vmsSummary : vmsSummaries) {
			var vmsInstanceInfo = vmsSummary.getInfo();
			dataSource.add(
					vmsInstanceInfo.getInstanceModelName(),                        // "vmsModel"
					vmsInstanceInfo.getInstanceComponentName(),
					vmsInstanceInfo.getInstanceSerialNumber(),
					vmsInstanceInfo.getInstanceSupportContract(),
					vmsInstanceInfo.getInstanceNumberOfCows(),
					vmsInstanceInfo.getInstanceNumberOfMilkings(),
					vmsInstanceInfo.getInstanceNumberOfMilkingsPerYear(),
					vmsInstanceInfo.getInstanceNumberOfCleanings(),
					vmsInstanceInfo.getInstancePlantStartDate(),
					vmsInstanceInfo.getInstanceFirstService());
		}
		return dataSource;
	}

	/**
	 * Section with a cyan caption and the merged plan. The element type sets the visit count, 12
	 * for a VMS summary with one plan table per unit and 8 for a milking summary with its single
	 * table; null plan tables are left out. Any other element type keeps visitCount at 0 and an
	 * empty list.
	 */
	@SuppressWarnings("unchecked")
	protected JasperReportBuilder preventiveMaintenanceSubreport(ReportElement reportElement, TemplateStylesBuilder templateStyles) {
		// スタイル
		var tPadding = DynamicReports.stl.padding().setTop(PIXELS_2).setBottom(PIXELS_2);
		var vmsCaptionCyanStyle = obtainStyle(templateStyles, STYLE_CYAN_CAPTION).setPadding(tPadding);

		var vmsSystemInformationBuilder = cmp.verticalList()
				.add(cmp.horizontalList()
						.add(createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("vmsSummaryReport.preventiveMaintenance"), true, false), vmsCaptionCyanStyle)));

		var planTableList = new ArrayList<MaintenancePlanTable>();
		int visitCount = 0;
		if (reportElement instanceof MilkingVmsSummary milkingVmsSummary) {
			visitCount = 12;
			for (var vmsSummary : milkingVmsSummary.getVmsSummaries()) {
				var planTable = vmsSummary.getPlanTable();
				if (planTable != null) {
					planTableList.add(planTable);
				}
			}
		} else if (reportElement instanceof MilkingSummary milkingSummary) {
			visitCount = 8;
			var planTable = milkingSummary.getPlanTable();
			if (planTable != null) {
				planTableList.add(planTable);
			}
		}

		var layout = cmp.verticalList()
				.setGap(1)
				.add(vmsSystemInformationBuilder)
				.add(cmp.subreport(preventiveMaintenancePlanSubreport(planTableList, visitCount, templateStyles)));

		return report().detail(layout).setDataSource(emptyDataSource());
	}

	@SuppressWarnings("unchecked")
	private JasperReportBuilder preventiveMaintenancePlanSubreport(List<MaintenancePlanTable> planTables, int visitCount, TemplateStylesBuilder templateStyles) {
		List<PlanGroupField> planGroupFields = new ArrayList<>();
		for (var planTable : planTables) {
			for (var sourceGroupField : planTable.getGroupFields()) {
				if (sourceGroupField.isEmpty() || VMS_GROUP_NAME.equals(sourceGroupField.getGroupName())) {
					continue;
				}
				PlanGroupField targetGroupField = null;
				// Linear search by group id: a group met again in a later table reuses the merged
				// entry, so each id appears once, in first-seen order.
				for (var groupField : planGroupFields) {
					if (groupField.getGroupId().equals(sourceGroupField.getGroupId())) {
						targetGroupField = groupField;
						break;
					}
				}
				// First sight of a group: every non-empty subsystem is copied with a new General
				// task, whose visit states are filled only by the loop below.
				if (targetGroupField == null) {
					targetGroupField = new PlanGroupField();
					targetGroupField.setGroupId(sourceGroupField.getGroupId());
					targetGroupField.setGroupName(sourceGroupField.getGroupName());
					for (var sourceSubsystemField : sourceGroupField.getSubsystems()) {
						if (sourceSubsystemField.isEmpty()) {
							continue;
						}
						var targetSubsystemField = new PlanSubsystemField();
						targetSubsystemField.setSubsystemId(sourceSubsystemField.getSubsystemId());
						targetSubsystemField.setSubsystemName(sourceSubsystemField.getSubsystemName());
						var targetTaskField = new VmsPlanTaskField();
						targetTaskField.setTaskId(0L);
						targetTaskField.setTaskName(PLAN_COMMON_TASK_NAME);
						targetSubsystemField.getTasks().add(targetTaskField);
						targetGroupField.getSubsystems().add(targetSubsystemField);
					}
					planGroupFields.add(targetGroupField);
				}
				// Runs for new and existing groups alike; for a group created just above, each
				// subsystem is found by the search below because it was already added.
				for (var sourceSubsystemField : sourceGroupField.getSubsystems()) {
					if (sourceSubsystemField.isEmpty()) {
						continue;
					}
					PlanSubsystemField targetSubsystemField = null;
					for (var subsystemField : targetGroupField.getSubsystems()) {
						if (subsystemField.getSubsystemId().equals(sourceSubsystemField.getSubsystemId())) {
							targetSubsystemField = subsystemField;
							break;
						}
					}
					VmsPlanTaskField targetTaskField;
					// A subsystem missing from the merged group, which happens when an earlier
					// table had the same group without it, is added here with its own General
					// task.
					if (targetSubsystemField == null) {
						targetSubsystemField = new PlanSubsystemField();
						targetSubsystemField.setSubsystemId(sourceSubsystemField.getSubsystemId());
						targetSubsystemField.setSubsystemName(sourceSubsystemField.getSubsystemName());
						targetTaskField = new VmsPlanTaskField();
						targetTaskField.setTaskId(0L);
						targetTaskField.setTaskName(PLAN_COMMON_TASK_NAME);
						targetSubsystemField.getTasks().add(targetTaskField);
						targetGroupField.getSubsystems().add(targetSubsystemField);
					} else {
						// Every merged subsystem gets exactly one General task when it is created,
						// so index 0 always holds it.
						targetTaskField = (VmsPlanTaskField) targetSubsystemField.getTasks().get(0);
					}

					// 0以外の訪問状態をサブシステム共通のタスクへ集約する
					for (var sourceTaskField : sourceSubsystemField.getTasks()) {
						if (sourceTaskField.isEmpty()) {
							continue;
						}
						// Only non-zero states are copied, and a later task overwrites an earlier
						// one at the same visit. Example: task A has state 1 at visit index 2 and
						// task B, read after A, has 2 there; the General task ends with 2, while a
						// task with 0 at that index leaves it unchanged.
						for (int i = 0; i < visitCount; i++) {
							if (planTable instanceof VmsMaintenancePlanTable) {
								VmsPlanTaskField vmsPlanTaskField = (VmsPlanTaskField) sourceTaskField;
								if (vmsPlanTaskField.getVisitStateCol(i) != 0) {
									targetTaskField.setVisitStateCol(i, vmsPlanTaskField.getVisitStateCol(i));
								}
							} else {
								if (sourceTaskField.getVisitStateCol(i) != 0) {
									targetTaskField.setVisitStateCol(i, sourceTaskField.getVisitStateCol(i));
								}
							}
						}
					}
				}

			}
		}

		// The date header table is built from the original tables and the check-mark table from
		// the merged groups; both get the same visit count, so their visit columns line up.
		var layout = cmp.verticalList()
				.add(cmp.subreport(maintenancePlanHeaderSubreport(planTables, visitCount, templateStyles)),
				cmp.subreport(maintenancePlanGroupSubreport(planGroupFields, visitCount, templateStyles)));

		return report().detail(layout).setDataSource(emptyDataSource());
	}

	/**
	 * Header table: a subsystem label column, then one column per visit. Visit captions and types
	 * come from the header of the first plan table, so the list needs at least one table; each row
	 * shows one table's visit dates under its name.
	 */
	private JasperReportBuilder maintenancePlanHeaderSubreport(List<MaintenancePlanTable> planTableList, int visitCount, TemplateStylesBuilder templateStyles) {
		// スタイル
		var border2WhiteRightBottom = DynamicReports.stl.border().setRightPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE)).setBottomPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE));
		var border2WhiteBottom = DynamicReports.stl.border().setBottomPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE));

		var vmsSubcaptionStyle = obtainStyle(templateStyles, STYLE_VMS_SUBCAPTION).setBorder(border2WhiteRightBottom);

		var vmsDetailStyle = obtainStyle(templateStyles, STYLE_VMS_DETAIL_STYLE).setBorder(border2WhiteRightBottom);
		var vmsPlanCaptionStyleEven = obtainStyle(templateStyles, STYLE_VMS_PLAN_CAPTION).setBorder(border2WhiteRightBottom);
		var vmsPlanCaptionStyleGrey = obtainStyle(templateStyles, STYLE_VMS_PLAN_CAPTION).setBorder(border2WhiteBottom);
		var vmsPlanCaptionStyleOdd = obtainStyle(templateStyles, STYLE_VMS_PLAN_CAPTION_ODD).setBorder(border2WhiteRightBottom);
		var vmsDetailStyleEven = obtainStyle(templateStyles, STYLE_VMS_DETAIL_EVEN).setBorder(border2WhiteRightBottom);
		var vmsDetailStyleOdd = obtainStyle(templateStyles, STYLE_VMS_DETAIL_ODD).setBorder(border2WhiteRightBottom);
		var vmsDetailStyleGrey = obtainStyle(templateStyles, STYLE_VMS_DETAIL_ODD).setBorder(border2WhiteBottom);

		var columnBuilderList = new ArrayList<TextColumnBuilder<String>>();
		var columnGridComponentBuilderList = new ArrayList<ColumnGridComponentBuilder>();

		// 列とスタイルの設定
		var subsystemColumn = col.column(VMS_SYSTEM_INFORMATION_COLUMN_VMS_NAME, type.stringType()).setStyle(vmsDetailStyle).setFixedWidth(PIXELS_70);
		columnBuilderList.add(subsystemColumn);
		// The subsystem caption is shown only in the 12-visit VMS layout; the 8-visit layout
		// leaves it blank.
		var subsystemColumnGroup = grid.titleGroup((visitCount == 12 ?
				resourceBundle.getString("vmsSummaryReport.preventiveMaintenance.subsystem") : EMPTY_TEXT), subsystemColumn).setTitleStyle(vmsSubcaptionStyle);
		columnGridComponentBuilderList.add(subsystemColumnGroup);

		var visitDSFields = new ArrayList<String>();
		visitDSFields.add(VMS_SYSTEM_INFORMATION_COLUMN_VMS_NAME);

		// This header is used for every table's row, so all tables are shown against the captions
		// of the first one.
		var planHeader = planTableList.get(0).getHeader();
		for (int i = 0; i < visitCount; i++) {
			String visitDSField = PLAN_TASK_COLUMN_HEADER_PREFIX + (i + 1);
			visitDSFields.add(visitDSField);

			// The last visit column gets the style with only a bottom border, closing the table on
			// the right; the others alternate by NumericUtils.isEven of their zero-based index.
			// With 8 visits, index 7 takes the closing style.
			var visitStyle = (i + 1 == visitCount ? vmsPlanCaptionStyleGrey : (NumericUtils.isEven(i) ? vmsPlanCaptionStyleOdd : vmsPlanCaptionStyleEven));
			var visitStyleDetail = (i + 1 == visitCount ? vmsDetailStyleGrey : (NumericUtils.isEven(i) ? vmsDetailStyleEven : vmsDetailStyleOdd));
			var visitColumn = col.column(visitDSField, type.stringType()).setStyle(visitStyleDetail);
			columnBuilderList.add(visitColumn);
			var visitColumnGroup = grid.titleGroup(planHeader.getVisitCaption(i), visitColumn).setTitleStyle(visitStyle);
			columnGridComponentBuilderList.add(visitColumnGroup);
		}

		var planHeaderDataList = new ArrayList<VmsPlanHeaderData>();

		// One header row per plan table: a VMS table uses its unit's component name, any other
		// table an empty name with each visit cell starting as its visit type and a line break.
		for (var planTable : planTableList) {
			VmsPlanHeaderData planHeaderData;
			if (planTable instanceof VmsMaintenancePlanTable) {
				planHeaderData = new VmsPlanHeaderData(((VmsMaintenancePlanTable) planTable).getVmsInstance().getComponentName(), visitCount);
			} else {
				planHeaderData = new VmsPlanHeaderData(EMPTY_TEXT, visitCount);
				for (int i = 0; i < visitCount; i++) {
					planHeaderData.setDate(i, planHeader.getVisitType(i) + "\n");
				}
			}
			// Each plan caption adds one line per visit: the text so far, a line break if it was
			// not empty, then the short date, or two spaces when the caption has no date for that
			// visit, so every caption keeps its own line.
			for (var source : planTable.getPlanCaptions()) {
				for (int i = 0; i < visitCount; i++) {
					String dateValue;
					if (planTable instanceof VmsMaintenancePlanTable) {
						dateValue = (planHeaderData.getDate(i).isEmpty() ? EMPTY_TEXT : planHeaderData.getDate(i) + "\n") +
								(((VmsPlanCaptionField) source).getDate(i).isEmpty() ? "  " : TemporalUtils.longToShortDate(((VmsPlanCaptionField) source).getDate(i)));
					} else {
						dateValue = (planHeaderData.getDate(i).isEmpty() ? EMPTY_TEXT : planHeaderData.getDate(i)  + "\n") +
								(source.getDate(i).isEmpty() ? "  " : TemporalUtils.longToShortDate(source.getDate(i)));
					}
					planHeaderData.setDate(i, dateValue);
				}
			}
			planHeaderDataList.add(planHeaderData);
		}

		var columnGridArray = new ColumnGridComponentBuilder[columnGridComponentBuilderList.size()];
		var columnBuilderArray = new ColumnBuilder<?, ?>[columnBuilderList.size()];
		var visitDSFieldArray = new String[visitDSFields.size()];
		// Each row's values must follow visitDSFields: the name first, then date1 to dateN.
		JasperReportBuilder subreport = report()
				.columnGrid(columnGridComponentBuilderList.toArray(columnGridArray))
				.columns(columnBuilderList.toArray(columnBuilderArray))
				.setDataSource(maintenancePlanHeaderDataSource(planHeaderDataList, visitCount, visitDSFields.toArray(visitDSFieldArray)));

		var layout = cmp.subreport(subreport);

		// SplitType.PREVENT asks the engine to move the whole header table to the next page rather
		// than split it when it does not fit.
		return report().detail(cmp.verticalList().add(cmp.horizontalList().add(layout))).setDetailSplitType(SplitType.PREVENT).setDataSource(emptyDataSource());
	}

	/**
	 * Adds one row per header data object with its name and 12 or 8 dates; for any other visit
	 * count nothing is added and the table has no rows. The number of values per row equals the
	 * number of fieldNames.
	 */
	private JRDataSource maintenancePlanHeaderDataSource(List<VmsPlanHeaderData> planHeaderDataList, int visitCount, String... fieldNames) {
		var dataSource = new DRDataSource(fieldNames);

		for (var headerData : planHeaderDataList) {
			if (visitCount == 12) {
				dataSource.add(
						// vmsName
						headerData.getName(),
						headerData.getDate1(),
						headerData.getDate2(),
						headerData.getDate3(),
						headerData.getDate4(),
						headerData.getDate5(),
						headerData.getDate6(),
						headerData.getDate7(),
						headerData.getDate8(),
						headerData.getDate9(),
						headerData.getDate10(),
						headerData.getDate11(),
						headerData.getDate12());
			} else if (visitCount == 8) {
				dataSource.add(
						// vmsName
						headerData.getName(),
						headerData.getDate1(),
						headerData.getDate2(),
						headerData.getDate3(),
						headerData.getDate4(),
						headerData.getDate5(),
						headerData.getDate6(),
						headerData.getDate7(),
						headerData.getDate8());
			}
		}

		return dataSource;
	}

	/**
	 * 「タスク」の部分レポート生成。
	 */
	private JasperReportBuilder maintenancePlanGroupSubreport(List<PlanGroupField> planGroupFieldList, int visitCount, TemplateStylesBuilder templateStyles) {
		// スタイル
		var tPadding = DynamicReports.stl.padding().setTop(PIXELS_2).setBottom(PIXELS_2);
		var tableCaptionStyle = obtainStyle(templateStyles, STYLE_GROUP_CAPTION).setPadding(tPadding);

		var border2WhiteRightBottom = DynamicReports.stl.border().setRightPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE)).setBottomPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE));
		var border2WhiteBottom = DynamicReports.stl.border().setBottomPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE));

		var vmsDetailStyle = obtainStyle(templateStyles, STYLE_VMS_DETAIL_STYLE).setBorder(border2WhiteRightBottom);
		var tableRowStyleEven = obtainStyle(templateStyles, STYLE_CHECKMARK_DETAIL_EVEN).setBorder(border2WhiteRightBottom);
		var tableRowStyleOdd = obtainStyle(templateStyles, STYLE_CHECKMARK_DETAIL_ODD).setBorder(border2WhiteRightBottom);
		var tableRowStyleGrey = obtainStyle(templateStyles, STYLE_CHECKMARK_DETAIL_ODD).setBorder(border2WhiteBottom);

		// テーブル設定
		var fieldBuilderList = new ArrayList<FieldBuilder<Integer>>();
		// Columns are built once and shared by every group table below: the subsystem name column
		// plus one check-mark column per visit, each backed by an Integer field named
		// visitStateCol1 to visitStateColN.
		var columnBuilderList = new ArrayList<TextColumnBuilder<String>>();

		var subsystemColumn = col.column(PLAN_TASK_COLUMN_SUBSYSTEM, type.stringType()).setStyle(vmsDetailStyle).setFixedWidth(PIXELS_70);
		columnBuilderList.add(subsystemColumn);

		var visitDSFields = new ArrayList<String>();
		visitDSFields.add(PLAN_TASK_COLUMN_SUBSYSTEM);
		for (int i = 0; i < visitCount; i++) {
			String visitDSField = PLAN_TASK_COLUMN_DATA_PREFIX + (i + 1);
			visitDSFields.add(visitDSField);

			// Each visit column gets its own style derived from the alternating or closing row
			// style, with a conditional style that turns the text red when ConditionalBullet sees
			// state 2 in that column's field.
			var visitDetailStyle = DynamicReports.stl.style(i + 1 == visitCount ? tableRowStyleGrey : (NumericUtils.isEven(i) ? tableRowStyleEven : tableRowStyleOdd))
					.addConditionalStyle(DynamicReports.stl.conditionalStyle(new ConditionalBullet(visitDSField)).setForegroundColor(Color.RED));

			// The cell text is computed from the field value rather than printed directly: states
			// 1 and 2 show a check mark, anything else stays blank.
			var checkmarkVisitColumn = col.column(new ComplexBulletExpression(visitDSField))
					.setStyle(visitDetailStyle);
			columnBuilderList.add(checkmarkVisitColumn);
			fieldBuilderList.add(DynamicReports.field(visitDSField, Integer.class));
		}

		// レポート作成
		JasperReportBuilder subreport;

		var reportList = new ArrayList<ComponentBuilder>();
		var fieldBuilderArray = new FieldBuilder[fieldBuilderList.size()];
		var columnBuilderArray = new ColumnBuilder<?, ?>[columnBuilderList.size()];
		var visitDSFieldArray = new String[visitDSFields.size()];

		// Each group adds two subreports: a caption with the group name, printed again when the
		// detail overflows to a new page, and a table of its subsystems. An empty group list gives
		// an outer report with an empty detail.
		for (var planGroupField : planGroupFieldList) {
			subreport = report()
					.detail(
							cmp.verticalList().add(cmp.horizontalList().add(createStyledHtmlText(ReportUtils.addHtmlSpace(planGroupField.getGroupName(), true, false), tableCaptionStyle))
									.newRow(PIXELS_1)).setPrintWhenDetailOverflows(Boolean.TRUE))
					.setDataSource(emptyDataSource());
			reportList.add(cmp.subreport(subreport));

			// The same column and field builders serve every group; the arrays were sized after
			// the lists were complete, so toArray fills them in place on each pass.
			subreport = report().columns(columnBuilderList.toArray(columnBuilderArray)).fields(fieldBuilderList.toArray(fieldBuilderArray))
					.setDataSource(maintenancePlanGroupDataSource(planGroupField.getSubsystems(), visitCount, visitDSFields.toArray(visitDSFieldArray)));
			reportList.add(cmp.subreport(subreport));
		}

		var reportArray = new ComponentBuilder[reportList.size()];
		var reportBuilder = report().detail(reportList.toArray(reportArray));
		return reportBuilder.setDataSource(emptyDataSource());
	}

	/**
	 * One row per subsystem: its name, then the visit states of its single General task, 12 or 8
	 * values; other visit counts add no rows.
	 */
	private JRDataSource maintenancePlanGroupDataSource(List<PlanSubsystemField> planSubsystemFields, int visitCount, String... fieldNames) {
		var dataSource = new DRDataSource(fieldNames);

		for (var subsystemField : planSubsystemFields) {
			// The cast relies on preventiveMaintenancePlanSubreport creating every merged task as
			// a VmsPlanTaskField.
			var taskField = (VmsPlanTaskField) subsystemField.getTasks().get(0);
			if (visitCount == 12) {
				dataSource.add(
						// subsystemName
						subsystemField.getSubsystemName(),
						taskField.getVisitStateCol1(),
						taskField.getVisitStateCol2(),
						taskField.getVisitStateCol3(),
						taskField.getVisitStateCol4(),
						taskField.getVisitStateCol5(),
						taskField.getVisitStateCol6(),
						taskField.getVisitStateCol7(),
						taskField.getVisitStateCol8(),
						taskField.getVisitStateCol9(),
						taskField.getVisitStateCol10(),
						taskField.getVisitStateCol11(),
						taskField.getVisitStateCol12());
			} else if (visitCount == 8) {
				dataSource.add(
						// subsystemName
						subsystemField.getSubsystemName(),
						taskField.getVisitStateCol1(),
						taskField.getVisitStateCol2(),
						taskField.getVisitStateCol3(),
						taskField.getVisitStateCol4(),
						taskField.getVisitStateCol5(),
						taskField.getVisitStateCol6(),
						taskField.getVisitStateCol7(),
						taskField.getVisitStateCol8());
			}
		}

		return dataSource;
	}

	/**
	 * Consumables section: a caption, a shared title row, and for each consumable category a
	 * caption and a table of its items, then an optional warning legend and a page break. Returns
	 * null for element types other than VMS summary, milking summary and cooling summary, and only
	 * a page break when every category is empty.
	 */
	protected JasperReportBuilder consumablesDeliverySubreport(ReportElement reportElement, TemplateStylesBuilder templateStyles) {
		try {
			// Loaded on every call into the shared field; an IOException is logged and building
			// goes on, leaving the field as it was.
			warnSignImage = ImageIO.read(getClass().getResourceAsStream("/img/alert.png"));
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
		}

		var tPadding = DynamicReports.stl.padding().setTop(PIXELS_2).setBottom(PIXELS_2);
		var vmsCaptionStyle = obtainStyle(templateStyles, STYLE_CYAN_CAPTION).setPadding(tPadding);
		var tableCaptionStyle = obtainStyle(templateStyles, STYLE_GROUP_CAPTION).setPadding(tPadding);

		// A 1-pixel filler first, then the caption with a 1-pixel gap below.
		var consumableDelivery = cmp.verticalList()
				.add(PIXELS_1, cmp.filler())
				.add(
						cmp.horizontalList()
								.add(createStyledHtmlText(ReportUtils.addHtmlSpace(resourceBundle.getString("vmsSummaryReport.consumableDelivery"), true, false), vmsCaptionStyle))
								.newRow(PIXELS_1));

		var border2WhiteRightBottom = DynamicReports.stl.border().setRightPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE)).setBottomPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE));
		var border2WhiteBottom = DynamicReports.stl.border().setBottomPen(DynamicReports.stl.pen2Point().setLineColor(Color.WHITE));

		var columnHeaderStyle = obtainStyle(templateStyles, STYLE_VMS_SUBCAPTION).setBorder(border2WhiteRightBottom);
		var columnGroupStyle = obtainStyle(templateStyles, STYLE_VMS_PLAN_CAPTION).setBorder(border2WhiteRightBottom);
		var columnGroupLastStyle = obtainStyle(templateStyles, STYLE_VMS_PLAN_CAPTION_ODD).setBorder(border2WhiteBottom);
		var columnGroupOddStyle = obtainStyle(templateStyles, STYLE_VMS_PLAN_CAPTION_ODD).setBorder(border2WhiteRightBottom);
		var detailStyle = obtainStyle(templateStyles, STYLE_VMS_DETAIL_STYLE).setBorder(border2WhiteRightBottom);
		var detailStyleEven = obtainStyle(templateStyles, STYLE_VMS_DETAIL_EVEN).setBorder(border2WhiteRightBottom);
		var detailStyleOdd = obtainStyle(templateStyles, STYLE_VMS_DETAIL_ODD).setBorder(border2WhiteRightBottom);
		var detailStyleGrey = obtainStyle(templateStyles, STYLE_VMS_DETAIL_EVEN).setBorder(border2WhiteBottom);
		var detailStyleOddSimple = obtainStyle(templateStyles, STYLE_VMS_DETAIL_ODD);    //replacementInterval col detail text

		// テーブルの列の設定
		int tableColWidth1 = 100;
		// Column widths: 100 plus five times 95 give 575, the PAGE_CONTENT_WIDTH.
		int tableColWidth2 = 95;
		int tableColWidth3 = 95;
		int tableColWidth4 = 95;
		int tableColWidth5 = 95;
		int tableColWidth6 = 95;

		// Title groups and visitDSFields grow in the left-to-right order of the columns;
		// visitDSFields also receives the warning-sign field, which has no column of its own.
		var tableColumnGroupList = new ArrayList<ColumnGridComponentBuilder>();

		// テーブルデータの設定
		var visitDSFields = new ArrayList<String>();

		var reportList = new ArrayList<ComponentBuilder>();
		// Sized while the lists are still empty; List.toArray allocates a new array of the right
		// size when the given one is too short, so these arrays only supply the element type.
		var columnGridArray = new ColumnGridComponentBuilder[tableColumnGroupList.size()];
		var visitFieldArray = new String[visitDSFields.size()];

		// Each column and its title group get the same fixed width, so the title row printed on
		// its own matches the table columns.
		var consumableTypeColumn = col.column(CONSUMABLE_DELIVERY_COLUMN_CONSUMABLE_TYPE, type.stringType()).setFixedWidth(tableColWidth1);
		consumableTypeColumn.setStyle(detailStyle);

		var consumableTypeTitle = grid.titleGroup(resourceBundle.getString("vmsSummaryReport.consumableType"), consumableTypeColumn).setTitleFixedWidth(tableColWidth1)
				.setTitleStyle(columnHeaderStyle);
		tableColumnGroupList.add(consumableTypeTitle);
		visitDSFields.add(CONSUMABLE_DELIVERY_COLUMN_CONSUMABLE_TYPE);

		var consumableNameColumn = col.column(CONSUMABLE_DELIVERY_COLUMN_CONSUMABLE_NAME, type.stringType()).setFixedWidth(tableColWidth2);
		consumableNameColumn.setStyle(detailStyleEven);

		var consumableNameTitle = grid.titleGroup(resourceBundle.getString("vmsSummaryReport.consumableName"), consumableNameColumn).setTitleFixedWidth(tableColWidth2)
				.setTitleStyle(columnGroupOddStyle);
		tableColumnGroupList.add(consumableNameTitle);
		visitDSFields.add(CONSUMABLE_DELIVERY_COLUMN_CONSUMABLE_NAME);

		// 12-by-12 image cell whose picture comes from WarnSignExpression, so it stays empty on
		// rows without a warning.
		var warnSignImageComponent
				= cmp.image(new WarnSignExpression())
				.setFixedDimension(PIXELS_12, PIXELS_12)
				.setImageScale(ImageScale.RETAIN_SHAPE)
				.setStretchType(StretchType.NO_STRETCH);

		// The replacement interval cell combines the text of the replacementInterval field with
		// the warning image, which is why this column is a component column rather than a field
		// column.
		var replacementIntervalContent = cmp.horizontalList(
				cmp.text(new ReplacementIntervalExpression()).setStyle(detailStyleOddSimple),
				warnSignImageComponent);

		// Added before replacementInterval so the field order matches the value order used in
		// consumablesDeliveryDataSource.
		visitDSFields.add(CONSUMABLE_DELIVERY_COLUMN_WARNING_SIGN);

		//"replacementInterval","deliveryInterval"
		var replacementIntervalColumn
				= col.componentColumn(replacementIntervalContent).setFixedWidth(tableColWidth3).setStyle(detailStyleOdd);

		var replacementIntervalTitle = grid.titleGroup(resourceBundle.getString("vmsSummaryReport.replacementInterval"), replacementIntervalColumn).setTitleFixedWidth(tableColWidth3)
				.setTitleStyle(columnGroupStyle);
		tableColumnGroupList.add(replacementIntervalTitle);
		visitDSFields.add(CONSUMABLE_DELIVERY_COLUMN_REPLACEMENT_INTERVAL);

		var deliveryIntervalColumn = col.column(CONSUMABLE_DELIVERY_COLUMN_DELIVERY_INTERVAL, type.stringType()).setFixedWidth(tableColWidth4);
		deliveryIntervalColumn.setStyle(detailStyleEven);

		var deliveryIntervalTitle = grid.titleGroup(resourceBundle.getString("vmsSummaryReport.deliveryInterval"), deliveryIntervalColumn).setTitleFixedWidth(tableColWidth4)
				.setTitleStyle(columnGroupOddStyle);
		tableColumnGroupList.add(deliveryIntervalTitle);
		visitDSFields.add(CONSUMABLE_DELIVERY_COLUMN_DELIVERY_INTERVAL);

		//"firstDeliveryDate","totalQty"
		var firstDeliveryDateColumn = col.column(CONSUMABLE_DELIVERY_COLUMN_FIRST_DELIVERY_DATE, type.stringType()).setFixedWidth(tableColWidth5);
		firstDeliveryDateColumn.setStyle(detailStyleOdd);

		var firstDeliveryDateTitle = grid.titleGroup(resourceBundle.getString("vmsSummaryReport.firstDeliveryDate"), firstDeliveryDateColumn).setTitleFixedWidth(tableColWidth5)
				.setTitleStyle(columnGroupStyle);
		tableColumnGroupList.add(firstDeliveryDateTitle);
		visitDSFields.add(CONSUMABLE_DELIVERY_COLUMN_FIRST_DELIVERY_DATE);

		var totalQtyColumn = col.column(CONSUMABLE_DELIVERY_COLUMN_TOTAL_QTY, type.stringType()).setFixedWidth(tableColWidth6);
		totalQtyColumn.setStyle(detailStyleGrey);

		var totalQtyTitle = grid.titleGroup(resourceBundle.getString("vmsSummaryReport.totalQty"), totalQtyColumn).setTitleFixedWidth(tableColWidth6)
				.setTitleStyle(columnGroupLastStyle);
		tableColumnGroupList.add(totalQtyTitle);
		visitDSFields.add(CONSUMABLE_DELIVERY_COLUMN_TOTAL_QTY);

		// ---------------------------------------------------
		// レポートの生成

		JasperReportBuilder subreport = report()
				.columnGrid(tableColumnGroupList.toArray(columnGridArray));
		// Printed once, before any category; this report carries only the title groups.
		subreport = subreport.setDataSource(emptyDataSource());
		reportList.add(cmp.subreport(subreport));

		//VMSやVMS以外の場合で分岐させる
		ConsumablesDeliveryTable consumablesDeliveryTable;
		// Each supported summary type exposes its own delivery table; any other type returns null
		// before any category is handled.
		if (reportElement instanceof MilkingVmsSummary milkingVmsSummary) {
			consumablesDeliveryTable = milkingVmsSummary.getConsumablesDeliveryTable();
		} else if (reportElement instanceof MilkingSummary milkingSummary) {
			consumablesDeliveryTable = milkingSummary.getConsumablesDeliveryTable();
		} else if (reportElement instanceof CoolingSummary coolingSummary) {
			consumablesDeliveryTable = coolingSummary.getConsumablesDeliveryTable();
		} else {
			// Callers receive null here, not a report, for unsupported element types.
			return null;
		}

		consumablesDeliveryTable.fillAllConsumables(resourceBundle);

		boolean isNeedToShowWarnDescription = consumablesDeliveryTable.containsWarning();
		Map<String, List<ConsumableModel>> deliveryTableRows = consumablesDeliveryTable.getConsumables();

		// Turns true as soon as one category has items; categories with no items still get a
		// caption and a table with no rows.
		boolean isNeedToPrintTable = false;

		for (var consumablesDeliveryTableRow : deliveryTableRows.entrySet()) {
			if (!(consumablesDeliveryTableRow.getValue().isEmpty())) {
				isNeedToPrintTable = true;
			}
			// Category caption; setPrintWhenDetailOverflows repeats it when the table continues on
			// the next page.
			subreport
					= report()
					.detail(
							cmp.verticalList()
									.add(
											cmp.horizontalList()
													.add(createStyledHtmlText(
															ReportUtils.addHtmlSpace(
																	consumablesDeliveryTableRow.getKey(), true, false), tableCaptionStyle))
													.newRow(PIXELS_1))
									.setPrintInFirstWholeBand(Boolean.TRUE)
									.setPrintWhenDetailOverflows(Boolean.TRUE))
					.setDataSource(emptyDataSource());
			reportList.add(cmp.subreport(subreport));

			// Only the two fields read by expressions are declared here; the text columns take
			// their fields from their own column definitions. SplitType.PREVENT keeps each row on
			// one page.
			subreport
					= report()
					.fields(
							DynamicReports.field(CONSUMABLE_DELIVERY_COLUMN_WARNING_SIGN, Boolean.class),
							DynamicReports.field(CONSUMABLE_DELIVERY_COLUMN_REPLACEMENT_INTERVAL, String.class)
					)
					.columns(
							consumableTypeColumn,
							consumableNameColumn,
							replacementIntervalColumn,
							deliveryIntervalColumn,
							firstDeliveryDateColumn,
							totalQtyColumn)
					.setDetailSplitType(SplitType.PREVENT)
					.setDataSource(
							consumablesDeliveryDataSource(consumablesDeliveryTable,
									consumablesDeliveryTableRow.getValue(),
									visitDSFields.toArray(visitFieldArray)));

			reportList.add(cmp.subreport(subreport));
		}

		// Legend styles: the image cell gets 2-pixel padding with 5 on the left, the description 2
		// on the left.
		var tPadding1 = DynamicReports.stl.padding(PIXELS_2).setLeft(PIXELS_5);
		var warnDescriptionLeftPadding = obtainStyle(templateStyles, STYLE_GREY_ROW).setPadding(tPadding1);
		var tPadding2 = DynamicReports.stl.padding().setLeft(PIXELS_2);
		var warnDescriptionRightPadding = obtainStyle(templateStyles, STYLE_GREY_ROW).setPadding(tPadding2);

		// Legend row with the alert image and its text; it prints only when containsWarning
		// returned true, a condition checked both by this print expression and by the choice
		// below.
		var warnSignDescription = cmp.verticalList()
				.add(
						cmp.horizontalList()
								.setPrintWhenExpression(DynamicReports.exp.value(isNeedToShowWarnDescription))
								.add(
										cmp.image(warnSignImage)
												.setFixedDimension(PIXELS_16, PIXELS_16)
												.setImageScale(ImageScale.RETAIN_SHAPE)
												.setStretchType(StretchType.NO_STRETCH)
												.setFixedWidth(PIXELS_20)
												.setStyle(warnDescriptionLeftPadding),
										createStyledHtmlText(
												resourceBundle.getString("consumableReport.warnSign.description"), warnDescriptionRightPadding))
								.setPrintInFirstWholeBand(Boolean.TRUE));

		var reportArray = new ComponentBuilder[reportList.size()];
		// Only a page break is returned when every category is empty.
		return (isNeedToPrintTable)
				? report()
				.detail(
						cmp.verticalList()
								.add(consumableDelivery)
								.add(reportList.toArray(reportArray))
								.add(isNeedToShowWarnDescription ? warnSignDescription : cmp.filler())
								.add(cmp.pageBreak()))
				.setDataSource(emptyDataSource())
				: report()
				.detail(
						cmp.pageBreak())
				.setDataSource(emptyDataSource());
	}

	/**
	 * One row per consumable with seven values in visitDSFields order. Delivery and replacement
	 * intervals are turned into day counts, and a value of 0 or less prints as "-".
	 */
	private JRDataSource consumablesDeliveryDataSource(ConsumablesDeliveryTable deliveryTable, List<ConsumableModel> consumables, String... fieldNames) {
		var dataSource = new DRDataSource(fieldNames);

		// Locale of the active session, used for the localised unit name.
		var locale = UserSession.getInstance().getActiveLocale();
		// The quotation is cast to MilkingQuotation, so every delivery table passed here must hold
		// one.
		var quotation = (MilkingQuotation) deliveryTable.getQuotation();

		//見積書の納品インターバル
		var quotationDeliveryIntervalMonths = quotation.getParameterValue("Param Milking Delivery Interval in months");
		// A missing quotation parameter falls back to the default delivery interval of the active
		// user's country, in months.
		if (quotationDeliveryIntervalMonths == null) {
			quotationDeliveryIntervalMonths = BigDecimal.valueOf(UserSession.getInstance().getActiveUser().getCountry().getDefaultDeliveryInterval());
		}

		// Quotation interval in days at 30 per month, rounded up: 2 months give 60, 1.5 give 45
		// and 2.01 give 61. The sponge branch uses it as the lower limit.
		var quotationDeliveryInterval = quotationDeliveryIntervalMonths.multiply(BigDecimal.valueOf(30L), MathContext.DECIMAL64)
				.setScale(0, RoundingMode.UP);

		for (var consumable : consumables) {
			var quantityMeasurementUnit
					= consumable.getQuantityMeasurementUnit();

			// A unit with a non-empty name gives its localised name; a null unit or empty name
			// falls back to the pieces label, which getReplacementIntervalByExchangeInterval later
			// compares against.
			var unitName
					= (quantityMeasurementUnit != null && StringUtils.isEmpty(quantityMeasurementUnit.getName()) == false)
					? quantityMeasurementUnit.getName(locale)
					: getUnitNamePcs();

			var totalQty = new StringBuilder();
			// A total amount of 12 prints as 12, a space and the unit name; zero or a negative
			// amount prints "-".
			if (consumable.getTotalAmount() > 0) {
				totalQty.append(consumable.getTotalAmount())
						.append(' ')
						.append(unitName);
			} else {
				totalQty.append('-');
			}

			// The first planned delivery date wins when the list has entries; otherwise the
			// consumable's own first delivery date is used.
			LocalDate firstDeliveryDate
					= (CollectionUtils.isEmpty(consumable.getDeliveryDates()) == false)
					? consumable.getDeliveryDates().get(0)
					: consumable.getFirstDeliveryDate();

			// Liners and short milk tubes on voluntary quotations are counted in milkings, so
			// their exchange interval is multiplied by the number of VMS units further down.
			var isMilkingsBasedMeasure
					= quotation.isVoluntary()
					&& ((consumable.getConsumableType().equals(ConsumableTypeEnum.LINER.getConsumableType()))
					|| (consumable.getConsumableType().equals(ConsumableTypeEnum.SHORT_MILK_TUBE.getConsumableType())));

			// Starts in months; the sponge branch replaces it with days and the last branch with
			// zero, which is why the day conversion further down treats sponges apart.
			var deliveryInterval = quotationDeliveryIntervalMonths;
			Integer replacementInterval;

			// Branches are tried in order: sponges; short pulse tubes with at least two
			// deliveries, whose interval is the days between the first two delivery dates;
			// dynamically added items; items with an exchange interval; and last, items without
			// one, which get 0 for both intervals and print "-" twice. A short pulse tube with
			// fewer than two deliveries falls through to the later branches.
			if (consumable.getConsumableType().equals(ConsumableTypeEnum.SPONGES.getConsumableType())) {
				replacementInterval = consumable.getExchangeInterval();
				// Voluntary quotations divide the package life among the VMS units; with no units
				// the divisor is zero and divide throws ArithmeticException.
				if (quotation.isVoluntary()) {
					//スポンジのみ発注間隔を算出
					// Days one package lasts, shared by the VMS units: 30 days x 10 pieces / 2
					// units gives 150.
					var sponsorDeliveryInterval
							= BigDecimal.valueOf(consumable.getExchangeInterval())
							.multiply(BigDecimal.valueOf(consumable.getQuantityInPackage()), MathContext.DECIMAL64)
							.divide(BigDecimal.valueOf(quotation.getVmsInstances().size()), MathContext.DECIMAL64)
							.setScale(0, RoundingMode.HALF_UP);

					// The longer of the computed sponge interval and the quotation interval is
					// kept: with 150 computed days and a 2-month quotation, which is 60 days, 150
					// is used; with 45 computed days, 60 is used.
					if (sponsorDeliveryInterval.compareTo(quotationDeliveryInterval) > 0) {
						deliveryInterval = sponsorDeliveryInterval;
					} else {
						deliveryInterval = quotationDeliveryInterval;
					}
				} else {
					deliveryInterval = quotationDeliveryInterval;
				}
			} else if ((consumable.getConsumableType().equals(ConsumableTypeEnum.SHORT_PULSE_TUBE.getConsumableType()))
					&& (consumable.getDeliveries().size() > 1)) {
				//配送回数が2回以上ある場合、一つ目と2つ目の配送日付の日数の差が入れ替え間隔となる。
				replacementInterval
						= TemporalUtils.daysBetween(consumable.getDeliveries().get(0).getDate(),
						consumable.getDeliveries().get(1).getDate(),
						true);
			} else if (consumable.isDynamicallyAdded()) {
				//動的追加品の場合、
				//１．初回納品日から、見積書の終了日までの日数÷manyから、交換間隔を取得する
				//計算式：(見積書の終了日-初回納品日）÷many(個数）

				var intervalInDays
						= TemporalUtils.daysBetween(consumable.getFirstDeliveryDate(), quotation.getMaxContractEndDate(), true);

				// Days from the first delivery to the latest contract end, shared over the total
				// amount and rounded half up: 365 days and 4 items give 91.25, printed as 91; a
				// total amount of 0 makes divide throw ArithmeticException.
				replacementInterval
						= BigDecimal.valueOf(intervalInDays)
						.divide(BigDecimal.valueOf(consumable.getTotalAmount()), MathContext.DECIMAL64)
						.setScale(0, RoundingMode.HALF_UP)
						.intValue();
			} else if (consumable.getExchangeInterval() != null) {
				Integer totalExchangeInterval;

				// An exchange interval of 2000 on a quotation with 3 VMS units gives 6000 before
				// the conversion to days.
				if (isMilkingsBasedMeasure) {
					//搾乳回数単位の場合、交換間隔*VMS搾乳機の台数
					totalExchangeInterval = consumable.getExchangeInterval() * quotation.getVmsInstances().size();
				} else {
					totalExchangeInterval = consumable.getExchangeInterval();
				}

				// The unit name decides which conversion rule applies; see
				// getReplacementIntervalByExchangeInterval.
				replacementInterval = getReplacementIntervalByExchangeInterval(consumable, totalExchangeInterval, unitName);
			} else {
				replacementInterval = 0;
				deliveryInterval = BigDecimal.ZERO;
			}

			var replacementIntervalStr = new StringBuilder();

			// 91 becomes 91, a space and the days label; 0 becomes "-".
			if (replacementInterval > 0) {
				replacementIntervalStr.append(replacementInterval)
						.append(' ')
						.append(resourceBundle.getString("summaryReport.label.days"));
			} else {
				replacementIntervalStr.append('-');
			}

			var deliveryIntervalStr = new StringBuilder();

			// A zero delivery interval, set for items with no exchange interval or coming from a
			// zero parameter, prints "-" whatever the replacement interval is.
			if (deliveryInterval.compareTo(BigDecimal.ZERO) > 0) {
				int quotationDeliveryIntervalDays = 0;

				// Sponge intervals are already in days, either the computed value or
				// quotationDeliveryInterval; every other type still holds months and is turned
				// into days at 30 per month, rounded up.
				if (consumable.getConsumableType().equals(ConsumableTypeEnum.SPONGES.getConsumableType())) {
					//スポンジの場合月単位の換算をやめる
					quotationDeliveryIntervalDays = deliveryInterval.intValue();
				} else {
					quotationDeliveryIntervalDays
							= deliveryInterval.multiply(
							BigDecimal.valueOf(30L),
							MathContext.DECIMAL64)
							.setScale(0, RoundingMode.UP)
							.intValue();
				}

				// The printed delivery interval is never shorter than the replacement interval:
				// replacement 91 days with a 2-month delivery interval, which is 60 days, prints
				// 91 days; replacement 30 prints 60.
				var finalInterval = (replacementInterval >= quotationDeliveryIntervalDays) ? replacementInterval : quotationDeliveryIntervalDays;
				deliveryIntervalStr
						.append(finalInterval)
						.append(' ')
						.append(resourceBundle.getString("summaryReport.label.days"));
			} else {
				deliveryIntervalStr.append('-');
			}

			// Value order must match visitDSFields: type name, name, warning flag, replacement
			// text, delivery text, first delivery date, total quantity.
			dataSource
					.add(consumable.getConsumableTypeName(resourceBundle),
							consumable.getName(),
							consumable.hasWarnSign(),
							replacementIntervalStr.toString(),
							deliveryIntervalStr.toString(),
							ExtendedStringUtils.convertLocalDate(firstDeliveryDate),
							totalQty.toString());
		}

		return dataSource;
	}

	/**
	 * Print condition that holds on pages whose number NumericUtils.isEven rejects; it pairs with
	 * PrintInEvenPageExpression to switch content between pages.
	 */
	protected class PrintInOddPageExpression
			extends AbstractSimpleExpression<Boolean> {

		private static final long serialVersionUID = -8633796173124929534L;

		@Override
		public Boolean evaluate(ReportParameters reportParameters) {
			return !NumericUtils.isEven(reportParameters.getPageNumber());
		}
	}

	/**
	 * Counterpart of PrintInOddPageExpression: true on pages whose number NumericUtils.isEven
	 * accepts, so exactly one of the two holds for any page.
	 */
	protected class PrintInEvenPageExpression
			extends AbstractSimpleExpression<Boolean> {

		private static final long serialVersionUID = 2197671511090759182L;

		@Override
		public Boolean evaluate(ReportParameters reportParameters) {
			return NumericUtils.isEven(reportParameters.getPageNumber());
		}
	}

	/**
	 * Chooses the picture for each row's warning cell from the warningSign field: the shared
	 * warnSignImage when true, no image when false.
	 */
	private class WarnSignExpression
			extends AbstractSimpleExpression<Image> {

		private static final long serialVersionUID = -4467084194510604637L;

		@Override
		public Image evaluate(ReportParameters reportParameters) {
			// The Boolean is unboxed, so every row must supply a non-null warning flag.
			boolean showWarningSign =
					(Boolean) reportParameters.getValue(CONSUMABLE_DELIVERY_COLUMN_WARNING_SIGN);

			return showWarningSign
					? warnSignImage
					: null;
		}
	}

	/**
	 * Supplies the replacementInterval field as the text part of the combined replacement interval
	 * cell.
	 */
	private class ReplacementIntervalExpression
			extends AbstractSimpleExpression<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String evaluate(ReportParameters reportParameters) {
			return (String) reportParameters.getValue(CONSUMABLE_DELIVERY_COLUMN_REPLACEMENT_INTERVAL);
		}
	}

	/**
	 * Turns a visit state into cell text for the plan columns; each visit column has its own
	 * instance bound to its field name.
	 */
	private class ComplexBulletExpression
			extends AbstractSimpleExpression<String> {

		private static final long serialVersionUID = 2717914904082296239L;

		private final String fieldName;

		public ComplexBulletExpression(
				final String fieldName) {
			this.fieldName = fieldName;
		}

		@Override
		public String evaluate(ReportParameters reportParameters) {
			// The state is unboxed to int, so each row needs a non-null value in this field.
			int fieldValue = (Integer) reportParameters.getValue(this.fieldName);

			String result;
			// States 1 and 2 both give the check mark, and 2 stands apart only through the red
			// colour set by ConditionalBullet; 0 and every other value give blank text.
			switch (fieldValue) {
				case 2:
					result = CHECKMARK_SYMBOL;
					break;
				case 1:
					result = CHECKMARK_SYMBOL;
					break;
				default:
					result = EMPTY_TEXT;
					break;
			}

			return result;
		}
	}

	/**
	 * Conditional style test for one visit column: true when its state is 2, which colours the
	 * check mark red.
	 */
	private class ConditionalBullet
			extends AbstractSimpleExpression<Boolean> {

		private static final long serialVersionUID = 6186965866662247263L;

		private final String fieldName;

		public ConditionalBullet(
				final String fieldName) {
			this.fieldName = fieldName;
		}

		@Override
		public Boolean evaluate(ReportParameters reportParameters) {
			int fieldValue = (Integer) reportParameters.getValue(this.fieldName);
			return fieldValue == 2;
		}
	}

	/**
	 * Returns the user icon resource and writes its scaled size into iconDimension. The icon is
	 * looked up only when the active user allows it; a null resource leaves the dimension
	 * untouched. The size is scaled against the same 200-by-80 box the logo uses, and reading the
	 * file can throw IOException.
	 */
	private Resource getIconFile(Dimension iconDimension) throws IOException {
		Resource resource = null;

		var activeUser = UserSession.getInstance().getActiveUser();
		if (activeUser.allowDealerIcon()) {
			var pictureService = ApplicationContext.getBean(PictureService.class);
			resource = pictureService.loadIconFile();
		}

		if (resource != null) {
			var iconDim = ImageUtils.getScaledImageDimension(resource.getFile(), PIXELS_200, PIXELS_80);
			iconDimension.setSize(iconDim.getWidth(), iconDim.getHeight());
		}

		return resource;
	}

	/**
	 * 見積書の在庫間隔から、入れ替え間隔へ変換する。
	 */
	private Integer getReplacementIntervalByExchangeInterval(ConsumableModel consumable, Integer exchangeInterval, String unitName) {
		// Short pulse tubes counted in pieces hold an exchange interval in months: it is
		// multiplied by AsqConstants.AVERAGE_DAYS_PER_MONTH and rounded down to whole days. The
		// test compares with the pieces label, so it depends on the unit name chosen in
		// consumablesDeliveryDataSource.
		if (consumable.getConsumableType().equals(ConsumableTypeEnum.SHORT_PULSE_TUBE.getConsumableType())   //ショートパルスチューブの場合
				&& unitName.equals(getUnitNamePcs())                       //pcs単位のもの
		) {
			return BigDecimal.valueOf(exchangeInterval)
					.multiply(BigDecimal.valueOf(AsqConstants.AVERAGE_DAYS_PER_MONTH), MathContext.DECIMAL64)
					.setScale(0, RoundingMode.DOWN)
					.intValue();

		}

		// Every other case treats the interval as hours and divides by AsqConstants.HOURS_PER_DAY,
		// rounding up, so any remainder counts as one more whole day.
		return BigDecimal.valueOf(exchangeInterval)
				.divide(BigDecimal.valueOf(AsqConstants.HOURS_PER_DAY), MathContext.DECIMAL64)
				.setScale(0, RoundingMode.UP)
				.intValue();
	}

	/**
	 * 単位名のリソースを取得。
	 */
	private String getUnitNamePcs() {
		// Pieces label from the resource bundle, used both as the fallback unit name and as the
		// marker tested in getReplacementIntervalByExchangeInterval.
		return resourceBundle.getString("DeliveryOverviewReportWizard.report.label.pcs");
	}

}

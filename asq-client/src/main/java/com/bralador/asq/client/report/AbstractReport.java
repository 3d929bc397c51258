/*
 * Holds the shared state of a JasperReports report: template, orientation, type, locale,
 * translation map, parameter map, compiled report, filled print, and that print's pages with a
 * single-page selection model. The constructor fetches the translation map for the locale from the
 * application cache and calls ReportUtils.setReportLocale, and setLocale repeats both steps.
 * fillParameters stores the locale, a resource bundle and a styles template URL. It then walks
 * every report element and its children, so each element receives the bundle and locale, fills its
 * details and is stored as a parameter under its own name. setJasperPrint refills the page list,
 * so the page count and page selection follow the latest print.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqDbControl;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundles;
import com.bralador.asq.client.model.CalculationResult;
import com.bralador.asq.client.model.InvocableMethod;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SingleSelectionModel;

import lombok.extern.slf4j.Slf4j;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

@Slf4j
public abstract class AbstractReport implements Report {

	/**
	 * Matched with List.contains, which uses Locale.equals, so only these six exact locales count;
	 * for example, zh_TW equals neither zh nor zh_CN and gets the plain template.
	 */
	protected static final Locale[] ASIAN_LOCALES = {
		Locale.CHINESE,
		Locale.CHINA,
		Locale.JAPANESE,
		Locale.JAPAN,
		Locale.KOREAN,
		Locale.KOREA
	};

	/**
	 * Subclasses add entries after calling super.fillParameters(); no shown code clears the map,
	 * so entries from an earlier fill stay until they are overwritten.
	 */
	protected final Map<String, Object> parameters;
	private final ORIENTATION orientation;
	private final REPORT_TYPE reportType;
	private final String templateName;
	private final TranslationMapFactoryBean translationMapFactoryBean;

	/**
	 * Observable copy of the current print's pages; the selection model reads its items from this
	 * list.
	 */
	private final ObservableList<JRPrintPage> pages;
	private final SelectionModel<JRPrintPage> selectionModel;
	/**
	 * Top-level elements only; their children are reached through runForChilds.
	 */
	private final List<ReportElement> elements;
	private final String cssName;

	protected AsqLocale locale;
	protected ResourceBundle resourceBundle;
	protected CalculationResult result;

	private JasperReport jasperReport;
	private JasperPrint jasperPrint;
	/**
	 * Maps ids to names for the current locale; setLocale replaces it.
	 */
	private
	Map<Long, String> translationMap;

	/**
	 * Uses no template and the default web view stylesheet.
	 */
	public AbstractReport(ORIENTATION orientation, REPORT_TYPE reportType, AsqLocale locale) {
		this(null, orientation, reportType, locale, "/styles/bralador-webview.css");
	}

	public AbstractReport(String templateName, ORIENTATION orientation, REPORT_TYPE reportType, AsqLocale locale) {
		this(templateName, orientation, reportType, locale, "/styles/bralador-webview.css");
	}

	/**
	 * The locale must not be null, because toLocale() is called on it directly.
	 */
	public AbstractReport(String templateName, ORIENTATION orientation, REPORT_TYPE reportType, AsqLocale locale, String cssName) {
		this.templateName = templateName;
		this.orientation = orientation;
		this.reportType = reportType;
		this.cssName = cssName;

		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
		this.locale = locale;
		translationMap = translationMapFactoryBean.getNameMap(locale);
		ReportUtils.setReportLocale(locale.toLocale());
		elements = new ArrayList<>();
		parameters = new HashMap<>();
		pages = FXCollections.observableArrayList();
		// An index outside 0..size-1 yields null; for example, with 3 pages, index 3 gives null.
		selectionModel = new SingleSelectionModel<JRPrintPage>() {
			@Override
			protected JRPrintPage getModelItem(int index) {
				ObservableList<JRPrintPage> items = getPages();
				if (items == null) {
					return null;
				}
				if (index >= 0 && index < items.size()) {
					return items.get(index);
				} else {
					return null;
				}
			}

			protected int getItemCount() {
				ObservableList<JRPrintPage> items = getPages();
				return items == null ? 0 : items.size();
			}
		};
	}
	
	@Override
	public final ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	@Override
	public CalculationResult getResult() {
		return result;
	}

	public final Map<Long, String> getTranslationMap() {
		return translationMap;
	}

	@Override
	public final ORIENTATION getOrientation() {
		return orientation;
	}

	@Override
	public final REPORT_TYPE getReportType() {
		return reportType;
	}

	@Override
	public final AsqLocale getLocale() {
		return locale;
	}

	/**
	 * The resource bundle is not reloaded here; the new locale reaches it and the elements only on
	 * the next fillParameters.
	 */
	@Override
	public final void setLocale(AsqLocale locale) {
		this.locale = locale;
		this.translationMap = translationMapFactoryBean.getNameMap(locale);
		ReportUtils.setReportLocale(locale.toLocale());
	}

	/**
	 * Replaces any earlier elements; runForElements visits them in the order given here.
	 */
	public final void initReportElements(ReportElement... elements) {
		this.elements.clear();
		this.elements.addAll(Arrays.asList(elements));
	}

	/**
	 * Depth-first: the action runs on each element before runForChilds passes it to that element's
	 * children.
	 */
	public void runForElements(InvocableMethod<ReportElement> action) {
		elements.forEach(element -> {
			action.invoke(element);
			element.runForChilds(action);
		});
	}

	public final JasperReport getJasperReport() {
		return jasperReport;
	}

	@Override
	public final void setJasperReport(JasperReport jasperReport) {
		this.jasperReport = jasperReport;
	}
	
	@Override
	public final String getTemplateName() {
		return templateName;
	}

	
	@Override
	public final JasperPrint getJasperPrint() {
		return jasperPrint;
	}

	/**
	 * jasperPrint must be non-null; listeners on pages see a clear followed by an add of the new
	 * pages.
	 */
	@Override
	public final void setJasperPrint(JasperPrint jasperPrint) {
		this.jasperPrint = jasperPrint;
		pages.clear();
		pages.addAll(jasperPrint.getPages());
	}

	@Override
	public final Map<String, Object> getParameters() {
		return parameters;
	}

	@Override
	public final int getPageCount() {
		return pages.size();
	}

	@Override
	public final void selectPage(int pageIndex) {
		selectionModel.select(pageIndex);
	}

	@Override
	public final int getSelectedPageIndex() {
		return selectionModel.getSelectedIndex();
	}

	/**
	 * The bundle is loaded before the element walk, so every element shares the same bundle; when
	 * two elements share a parameter name, the one visited later wins in the map.
	 */
	protected void fillParameters() {		
		Locale reportLocale = locale.toLocale();
		log.debug("set report parameter locale = {}", reportLocale);
		parameters.put(JRParameter.REPORT_LOCALE, reportLocale);
		resourceBundle = ResourceBundle.getBundle(ResourceBundles.TRANSLATIONS.getBundleName(), reportLocale, new AsqDbControl());
		parameters.put(JRParameter.REPORT_RESOURCE_BUNDLE, resourceBundle);
		URL templateUrl;
		// Asian locales need the styles template with unicode fonts
		if (Arrays.asList(ASIAN_LOCALES).contains(reportLocale)) {
			templateUrl = getClass().getResource("/templates/report-styles-unicode.jrtx");
		} else {
			templateUrl = getClass().getResource("/templates/report-styles.jrtx");
		}
		// getResource returns null when the resource is missing, and that null is stored as is.
		parameters.put("stylesTemplate", templateUrl);
		runForElements(element -> {
			element.setResourceBundle(resourceBundle);
			element.setLocale(locale);
			element.fillDetails();
			if (element.getParameterName() != null) {
				parameters.put(element.getParameterName(), element);
			}
		});
	}

	public final ObservableList<JRPrintPage> getPages() {
		return pages;
	}

	@Override
	public final SelectionModel<JRPrintPage> getSelectionModel() {
		return selectionModel;
	}
	

	@Override
	public String getCssName() {
		return cssName;
	}

}

/*
 * Static helpers that build HTML and styled-text snippets for report captions, padding and
 * currency values. The report locale lives in one static field shared by all callers and stays
 * null until setReportLocale is called.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.report.beans.StyleBuilderWrapper;
import com.bralador.asq.client.report.beans.StyledText;
import com.bralador.asq.utils.StringUtils;

import java.util.Locale;

public class ReportUtils {

	protected static final String HTML_NBSP = "&nbsp;";

	private static Locale locale;

	private ReportUtils() {
		throw new IllegalAccessError("Utility class");
	}

	public static Locale getReportLocale() {
		return locale;
	}

	public static void setReportLocale(Locale newLocale) {
		ReportUtils.locale = newLocale;
	}

	/**
	 * Always adds a leading &nbsp; and bold text, for example ("Price", "10") gives
	 * "&nbsp;<b>Price</b>: 10".
	 */
	public static String formatCaption(String caption, String value) {
		return formatCaption(caption, true, value);
	}

	public static String formatCaption(String caption) {
		return HTML_NBSP + "<b>"
				+ preProcessCaption(caption)
				+ "</b>: ";
	}

	/**
	 * Always prefixes &nbsp;, and only the bold flag is passed through.
	 */
	public static String formatCaption(String caption, boolean blod, String value) {
		return formatCaption(caption, true, blod, value);
	}

	public static String formatCaption(String caption, boolean nbsp, boolean bold, String value) {
		StringBuilder sb = new StringBuilder();
		if (nbsp)
			sb.append(HTML_NBSP);
		if (bold)
			sb.append("<b>");
		sb.append(preProcessCaption(caption));
		if (bold)
			sb.append("</b>");
		sb.append(": ").append(value);
		return sb.toString();
	}

	/**
	 * Trims and drops a single trailing colon so the ": " added afterwards is not doubled.
	 * Example: " Price: " becomes "Price", giving "&nbsp;<b>Price</b>: 10".
	 */
	private static String preProcessCaption(String caption) {
		String result = caption.trim();
		if (result.endsWith(":")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Items are joined with one space, and styled items are wrapped in their style tag. Every "&"
	 * in the final string, including inside tags, becomes "&amp;", so text must not be escaped
	 * beforehand.
	 */
	public static String prepareMultiStyledText(StyledText... styledTextItems) {
		StringBuilder sb = new StringBuilder();
		boolean prependWithSpace = false;
		for (StyledText styledText : styledTextItems) {
			if (prependWithSpace) {
				sb.append(' ');
			}
			StyleBuilderWrapper style = styledText.getStyle();
			if (style != null) {
				sb.append(style.toStyleTag());
			}
			sb.append(styledText.getText());
			if (style != null) {
				sb.append("</style>");
			}
			prependWithSpace = true;
		}
		return sb.toString().replaceAll("&", "&amp;");
	}

	public static String addHtmlSpace(String text, boolean before, boolean after) {
		StringBuilder sb = new StringBuilder();
		if (before)
			sb.append(HTML_NBSP);
		sb.append(text);
		if (after)
			sb.append(HTML_NBSP);
		return sb.toString();
	}

	/**
	 * Uses "0.00 " plus the currency when result is empty, for example ("", "EUR") gives "0.00
	 * EUR".
	 */
	public static String formatResultWithCurrency(String result, String currencyName) {
		return ReportUtils.formatResultWithCurrency(result, "0.00 " + currencyName, currencyName);
	}

	public static String formatResultWithCurrency(String result, String emptyResult, String currencyName) {
		StringBuilder sb = new StringBuilder();

		if (StringUtils.isEmpty(result)) {
			sb.append(emptyResult);
		}
		else {
			// With a value, for example ("12.50", "EUR"), this gives "12.50 EUR".
			sb.append(result).append(' ').append(currencyName);
		}
		return sb.toString();
	}

	/**
	 * Like the single-argument formatCaption but with no colon, ending in one plain space.
	 */
	public static String formatSimpleCaption(String caption) {
		return HTML_NBSP + "<b>"
				+ preProcessCaption(caption)
				+ "</b> ";
	}

}

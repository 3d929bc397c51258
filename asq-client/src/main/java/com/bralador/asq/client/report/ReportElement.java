/*
 * A node in a tree of report parts. Each node holds its child elements, a resource bundle and a
 * locale; runForChilds applies an action to every descendant, depth first.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.InvocableMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ReportElement {
	protected static final int QR_CODE_1 = 1;
	protected static final int QR_CODE_2 = 2;
	protected static final int QR_CODE_3 = 3;
	protected static final int QR_CODE_4 = 4;
	protected static final int QR_CODE_5 = 5;
	protected static final int QR_CODE_6 = 6;

	private final List<ReportElement> elements = new ArrayList<>();
	protected ResourceBundle resourceBundle;
	protected AsqLocale locale;

	public void setResourceBundle(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

	public void setLocale(AsqLocale locale) {
		this.locale = locale;
	}

	public String getParameterName() {
		return null;
	}

	/**
	 * Duplicates are kept, so an element added twice is visited twice.
	 */
	public final void addReportElement(ReportElement element) {
		elements.add(element);
	}

	public final void initReportElements(ReportElement... elements) {
		this.elements.addAll(Arrays.asList(elements));
	}

	/**
	 * The base version does nothing but log.
	 */
	public void fillDetails() {
		log.debug("calling fillDetails...");
	}

	/**
	 * Pre-order walk: each child is handled before its own children, and the receiver itself is
	 * skipped. The elements must form a tree, because an element reachable from itself would
	 * recurse without end.
	 */
	public void runForChilds(InvocableMethod<ReportElement> action) {
		elements.forEach(element -> {
			action.invoke(element);
			element.runForChilds(action);
		});
	}
}

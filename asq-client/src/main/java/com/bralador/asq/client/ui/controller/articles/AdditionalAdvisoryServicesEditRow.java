/*
 * Row for one additional advisory service that inherits all editing and supplies only its layout
 * file and entity type name.
 */
package com.bralador.asq.client.ui.controller.articles;

public class AdditionalAdvisoryServicesEditRow extends AdditionalServiceEditRow {
	public AdditionalAdvisoryServicesEditRow(AdditionalAdvisoryServicesEditPane parentPane) {
		super(parentPane);
	}

	protected String getEntityTypeName() {
		return "AdvisoryTechnicalService";
	}

	public String getSceneFile() {
		return "fxml/articles/additionalServicesEditRow.fxml";
	}
}

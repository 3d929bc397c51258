/*
 * A header component for the VMS and VMS options sections, loaded from its FXML layout, with a
 * title, a service kit name and an article number. The setters write straight into the
 * FXML-injected Text nodes, so they work only after the layout from getSceneFile has been loaded.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ui.component.AbstractComponent;

import javafx.fxml.FXML;
import javafx.scene.text.Text;

public class VmsServiceProtocolComplexHeader extends AbstractComponent {
	
	@FXML
	private transient Text txtHeaderTitle;
	
	@FXML
	private transient Text txtServiceKit;
	
	@FXML
	private transient Text txtArticleNumber;
	
	@Override
	public String getSceneFile() {
		return "fxml/milking/vms/vmsServiceProtocolComplexHeader.fxml";
	}

	public void setTitle(String headerTitle) {
		this.txtHeaderTitle.setText(headerTitle);
	}
	
	public void setServiceKit(String serviceKit) {
		this.txtServiceKit.setText(serviceKit);
	}
	
	public void setArticleNumber(String articleNumber) {
		this.txtArticleNumber.setText(articleNumber);
	}
	
	
}

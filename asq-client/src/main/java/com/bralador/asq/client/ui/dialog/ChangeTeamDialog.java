/*
 * Opens the team change dialog at 580 by 480, resizable and transparent, with the observable list
 * of team-country models it receives. The list is stored by reference and handed back unchanged
 * through getTeamList for the content loaded from the changeTeam FXML.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.rest.model.team.TeamCountryRestModel;

import javafx.collections.ObservableList;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class ChangeTeamDialog extends AbstractDialog {

	private static final Double DIALOG_WIDTH = 580.0d;

	private static final Double DIALOG_HEIGHT = 480.0d;

	private final ObservableList<TeamCountryRestModel> teamList;

	public ChangeTeamDialog(Stage owner, final ObservableList<TeamCountryRestModel> teamList) {
		super(owner);
		this.teamList = teamList;
		setResizable(true);
	}

	public ObservableList<TeamCountryRestModel> getTeamList() {
		return teamList;
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/changeTeam.fxml";
	}

	@Override
	protected final Double getDialogWidth() {
		return DIALOG_WIDTH;
	}

	@Override
	protected final Double getDialogHeight() {
		return DIALOG_HEIGHT;
	}

	@Override
	protected final StageStyle getDialogStyle() {
		return StageStyle.TRANSPARENT;
	}

}

/*
 * Lists the teams, with the user's current team first, in a filterable single-selection table.
 * Picking another team and confirming opens the synchronization progress window for it. beforeShow
 * fills teamList from the dialog, and listeners on teamList and on the filter text rebuild
 * filteredTeamList, which is the table's item list. Selecting a row shows that team's users in a
 * label and enables the change button only when the row is not the current team. The filter
 * matches name, users or usernames without regard to case.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractFormController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqTableView;
import com.bralador.asq.client.ui.dialog.ChangeTeamDialog;
import com.bralador.asq.rest.model.team.TeamCountryRestModel;

import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;

import org.apache.commons.lang3.StringUtils;

public class ChangeTeamController extends AbstractFormController {

	private final ObservableList<TeamCountryRestModel> teamList = FXCollections.observableArrayList();
	private final ObservableList<TeamCountryRestModel> filteredTeamList = FXCollections.observableArrayList();
	private ApplicationService applicationService;

	@FXML
	private AsqTableView<TeamCountryRestModel> teamTable;
	@FXML
	private TableColumn<TeamCountryRestModel, String> teamNameColumn;
	@FXML
	private Label lblUsers;
	@FXML
	private Button btnChangeTeam;
	/**
	 * Set once in initialize from the session's team id. It is not refreshed afterwards.
	 */
	private Integer currentTeamId;
	@FXML
	private TextField filterTeams;

	/**
	 * Initialize stage related objects here.
	 */
	@Override
	public void initialize(final URL url, final ResourceBundle rb) {
		super.initialize(url, rb);
		// This must come before the selection listener is registered, because the listener
		// compares against this value.
		currentTeamId = UserSession.getInstance().getTeamUser().getTeamId().intValue();

		// Cache application service instance
		//
		applicationService = ApplicationContext.getBean(ApplicationService.class);

		// Create action button
		//
		btnChangeTeam.setDisable(true);
		btnChangeTeam.setDefaultButton(true);
		btnChangeTeam.getStyleClass().add("button-active");

		// Create team list table
		//
		teamNameColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getName())
				.getReadOnlyProperty());
		UiUtils.setNoContentText(teamTable, rb.getString("ChangeTeamDialog.teamTable.noData"));
		// There is no SortedList here, so rows start in the order beforeShow built, with the
		// current team at the top.
		teamTable.setItems(filteredTeamList);
		teamTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		// Set up weak listeners addresses the classical handler "onXXX" from the controller
		//
		weak.<TeamCountryRestModel> addChangeListener(teamTable.getSelectionModel().selectedItemProperty(),
				(ObservableValue<? extends TeamCountryRestModel> observable, TeamCountryRestModel oldValue,
						TeamCountryRestModel newValue) -> {
					// The selected item becomes null whenever the selection is cleared, for
					// example when a filter rebuild removes the selected row. In that case the
					// button is disabled and the users label is emptied.
					if (newValue != null) {
						// Selecting the current team keeps the button disabled, because confirming
						// would not change the team.
						btnChangeTeam.setDisable(newValue.getId().equals(currentTeamId));
						lblUsers.setText(newValue.getUsers());
					} else {
						btnChangeTeam.setDisable(true);
						lblUsers.setText("");
					}
				});

		weak.<TeamCountryRestModel> addListChangeListener(teamList, change -> {
			updateFilteredData();
		});

		weak.<String> addChangeListener(filterTeams.textProperty(), (observable, oldValue, newValue) -> {
			updateFilteredData();
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beforeShow() {
		// Add current's team first
		//
		for (TeamCountryRestModel model : ((ChangeTeamDialog) getStage()).getTeamList()) {
			// This is the first of two passes. It adds only the first team whose id equals the
			// session's team id, then stops. The second pass appends every other team, so the
			// current team lands at index 0 and selectFirst picks it. If the current team is not
			// in the dialog's list, the first pass adds nothing. Ids are compared as primitive
			// longs, not as boxed objects.
			if (model.getId().longValue() == UserSession.getInstance().getTeamUser().getTeamId().longValue()) {
				teamList.add(model);
				break;
			}
		}

		// Add all other teams
		//
		for (TeamCountryRestModel model : ((ChangeTeamDialog) getStage()).getTeamList()) {
			// Teams with the current id are skipped here, so the current team is never added
			// twice, even if it appears more than once in the source list.
			if (model.getId().longValue() != UserSession.getInstance().getTeamUser().getTeamId().longValue()) {
				teamList.add(model);
			}
		}

		// Select first team by default
		//
		teamTable.getSelectionModel().selectFirst();
	}

	/**
	 * When user hits the cancel button, close dialog.
	 */
	@FXML
	protected void handleCancelAction() {
		// Ask for confirmation before cancelling action
		//
		if (applicationService.showConfirmDialog(resourceBundle.getString("ChangeTeamDialog.warning.cancel"))) {
			getStage().close();
		}
	}

	/**
	 * When user hits the apply button, start the synchronization process.
	 */
	@FXML
	protected void handleChangeTeamAction() {
		// The isEmpty check guards the getSelectedItem call below against null. The selected
		// team's id is widened to Long before being passed to the progress window.
		if (!teamTable.getSelectionModel().isEmpty()
				&& applicationService.showConfirmDialog(resourceBundle.getString("ChangeTeamDialog.confirmation"))) {
			getStage().close();

			// Display synchronization progress window
			//
			AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(),
					29, Long.valueOf(teamTable.getSelectionModel().getSelectedItem().getId().longValue()))
					.withTitle(resourceBundle.getString("SynchronizeProgressWindow.title")).show();
		}
	}

	/**
	 * Refresh filtered team list.
	 */
	private void updateFilteredData() {
		// Each clear and addAll can reset the table selection, which fires the selection listener
		// and updates the button and label.
		filteredTeamList.clear();
		filteredTeamList.addAll(getFilteredTeams());
	}

	private List<TeamCountryRestModel> getFilteredTeams() {
		return teamList.stream().filter(this::matchesFilter).collect(Collectors.toList());
	}

	private boolean matchesFilter(TeamCountryRestModel teamModel) {
		String filterString = filterTeams.getText();

		// isBlank treats a null, empty or whitespace-only filter as no filter, so every team is
		// kept. The backup wizard's filter does not do this.
		if (StringUtils.isBlank(filterString)) {
			// No filter, always match
			//
			return true;
		}

		// Filter matches team name
		//
		Locale locale = UserSession.getInstance().getActiveLocale().toLocale();
		// The filter is lowercased once and reused for all three checks. For example, "jo" keeps a
		// team whose name lacks it but whose users include "John".
		String lowerCaseFilterString = filterString.toLowerCase(locale);
		if (teamModel.getName().toLowerCase(locale).contains(lowerCaseFilterString)) {
			return true;
		}

		// Filter matches users
		//
		if (teamModel.getUsers().toLowerCase(locale).contains(lowerCaseFilterString)) {
			return true;
		}

		// Filter matches usernames
		//
		if (teamModel.getUsernames().toLowerCase(locale).contains(lowerCaseFilterString)) {
			return true;
		}

		// This point is reached only when none of the name, users or usernames contains the filter
		// text.
		return false;
	}

}

/*
 * Lets a super user search remote users, pick one and switch the application to act as that user.
 * Each change of the filter text starts a remote search once the text reaches three characters,
 * and the results replace the contents of userList, which the table shows through a SortedList.
 * Selecting a row enables the access button. Confirming stops background synchronization, switches
 * the overview to super user style, closes the dialog and opens a synchronization window for the
 * chosen user id, followed by a second window when that one closes.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.BackgroundService;
import com.bralador.asq.client.ui.AbstractFormController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.UiUtils;
import com.bralador.asq.client.ui.component.AsqTableView;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadRemoteUsersTask;
import com.bralador.asq.rest.model.user.UserAccessRestModel;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;

import lombok.extern.slf4j.Slf4j;

/**
 * Controller which handles the super user access to another user.
 */
@Slf4j
public class SuperUserAccessWizardController extends AbstractFormController {

    /**
     * A filter shorter than this starts no search, so "ab" does nothing while "abc" searches; the
     * table then keeps its previous results.
     */
    private static final int MIN_SEARCH_LENGTH = 3;

    /**
     * Backing list for the table; loadUserList replaces all of its contents, and it is never
     * sorted itself.
     */
    private final ObservableList<UserAccessRestModel> userList = FXCollections.observableArrayList ();
    private ApplicationService applicationService;

    @FXML
    private AsqTableView<UserAccessRestModel> usersTable;

    @FXML
    private TableColumn<UserAccessRestModel, String> userNameColumn;

    @FXML
    private TableColumn<UserAccessRestModel, String> firstNameColumn;

    @FXML
    private TableColumn<UserAccessRestModel, String> lastNameColumn;

    @FXML
    private TableColumn<UserAccessRestModel, String> countryColumn;

    @FXML
    private TableColumn<UserAccessRestModel, String> companyColumn;

    @FXML
    private TableColumn<UserAccessRestModel, String> teamColumn;

    @FXML
    private Button btnAccessAsUser;

    @FXML
    private AsqTextFieldControl filterUser;

    /* ============================================================================================
     * Initialization
     * ============================================================================================ */

    /*
     * (non-Javadoc)
     * @see com.bralador.asq.client.ui.AbstractController#initialize(java.net.URL, java.util.ResourceBundle)
     */
    @Override
    public void initialize ( final URL url, final ResourceBundle rb ) {
        super.initialize ( url, rb );

        applicationService = ApplicationContext.getBean ( ApplicationService.class );

        // reset the initial state of the button
        btnAccessAsUser.setDisable ( true );

        // make the access button the default, active button
        btnAccessAsUser.setDefaultButton ( true );
        // As the default button, it is fired by Enter in the dialog, but only while a row is
        // selected keeps it enabled.
        btnAccessAsUser.getStyleClass ().add ( "button-active" );

        // configure the table columns
        userNameColumn.setCellValueFactory ( x -> new ReadOnlyStringWrapper ( x.getValue ().getUsername () ).getReadOnlyProperty () );
        // Each cell wraps a model getter in a new read-only property, so the table shows the value
        // at that moment and does not track later changes to the model.
        firstNameColumn.setCellValueFactory ( x -> new ReadOnlyStringWrapper ( x.getValue ().getFirstName () ).getReadOnlyProperty () );
        lastNameColumn.setCellValueFactory ( x -> new ReadOnlyStringWrapper ( x.getValue ().getLastName () ).getReadOnlyProperty () );
        countryColumn.setCellValueFactory ( x -> new ReadOnlyStringWrapper ( x.getValue ().getCountryName () ).getReadOnlyProperty () );
        companyColumn.setCellValueFactory ( x -> new ReadOnlyStringWrapper ( x.getValue ().getCompanyName () ).getReadOnlyProperty () );
        teamColumn.setCellValueFactory ( x -> new ReadOnlyStringWrapper ( x.getValue ().getTeamName () ).getReadOnlyProperty () );

        UiUtils.setNoContentText ( usersTable, rb.getString ( "SuperUserAccessWizard.table.noData" ) );

        // The table's comparator drives the SortedList, so clicking a column header reorders the
        // view without touching userList; the initial sort is by user name.
        final SortedList<UserAccessRestModel> sortedCustomerList = new SortedList<> ( userList );
        sortedCustomerList.comparatorProperty ().bind ( usersTable.comparatorProperty () );
        usersTable.setItems ( sortedCustomerList );
        usersTable.getSelectionModel ().setSelectionMode ( SelectionMode.SINGLE );
        usersTable.getSortOrder ().add ( userNameColumn );

        // Access is enabled exactly while a row is selected.
        weak.addChangeListener ( usersTable.getSelectionModel ().selectedItemProperty (), ( final ObservableValue<? extends UserAccessRestModel> observable, final UserAccessRestModel oldValue,
                final UserAccessRestModel newValue ) -> btnAccessAsUser.setDisable ( newValue == null ) );

        // Listener for FilterText field
        weak.addChangeListener ( filterUser.textProperty (), ( final ObservableValue<? extends String> observable, final String oldValue, final String newValue ) -> loadUserList () );

    }

    @FXML
    protected void handleCancelAction () {
        getStage ().close ();
    }

    @FXML
    protected void handleUserAccessAction () {
        // Returns when nothing is selected, which covers Enter or a button press with no
        // selection.
        if ( usersTable.getSelectionModel ().isEmpty () ) {
            return;
        }

        // The confirmation text names the selected username; declining leaves everything
        // unchanged.
        if ( applicationService.showConfirmDialog ( MessageFormat.format ( resourceBundle.getString ( "SuperUserAccessWizard.confirmation.access" ),
                usersTable.getSelectionModel ().getSelectedItem ().getUsername () ) ) ) {

            BackgroundService backgroundService = ApplicationContext.getBean ( BackgroundService.class );
            backgroundService.stopBackgroundSynchronization ();

            // Update the ASQ App style to super user access
            applicationService.getOverviewController ().setSuperUserAccess ();

            // Close the dialog
            getStage ().close ();

            // The selection is still read from the table after the stage has closed. The first
            // window gets the selected user's id, and closing it opens a second window titled for
            // checking updates, through PlatformHelper.run.
            AsqDialogBuilder.createSynchronizeProgressWindow ( applicationService.getCurrentStage (), 25,
                    Long.valueOf ( usersTable.getSelectionModel ().getSelectedItem ().getId ().longValue () ) ) //
                    .withTitle ( resourceBundle.getString ( "SynchronizeProgressWindow.title" ) )
                    .withOnCloseAction ( handler -> PlatformHelper.run ( () -> AsqDialogBuilder.createSynchronizeProgressWindow ( applicationService.getCurrentStage (), 3 ).withTitle ( resourceBundle.getString ( "SynchronizeProgressWindow.title.checkUpdates" ) ).show () ) ) //
                    .show ();

        }

    }

    /**
     * Loads a list of remote users matching the current criteria.
     * <p>
     * The search is only started once the filter has at least MIN_SEARCH_LENGTH characters.
     */
    private void loadUserList () {
        if ( !StringUtils.isEmpty ( filterUser.getText () ) && filterUser.getText ().length () >= MIN_SEARCH_LENGTH ) {
            final LoadRemoteUsersTask task = new LoadRemoteUsersTask ();
            task.setSearchCriteria ( filterUser.getText () );

            // Runs when the task succeeds. The list swap is done inside PlatformHelper.run,
            // clearing and then adding so that all rows are replaced and the SortedList sorts them
            // again.
            final EventHandler<WorkerStateEvent> successEventHandler = event -> {
                final List<UserAccessRestModel> resultList = task.getValue ();
                log.debug ( "{} remote users found", resultList.size () );
                PlatformHelper.run ( () -> {
                    userList.clear ();
                    userList.addAll ( resultList );
                } );
            };

            // Queues the task with its success handler and then runs the queue, so each keystroke
            // at or past the threshold submits another search.
            DatabaseExecutor.getInstance ().submitDbTask ( task, successEventHandler );
            DatabaseExecutor.getInstance ().executeSubmittedTasks ();
        }
    }

}

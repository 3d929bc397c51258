package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.BackgroundService;
import com.bralador.asq.client.ui.task.CheckEventQueueTask;
import com.bralador.asq.client.ui.task.CheckTeamsTask;
import com.bralador.asq.client.ui.task.CheckUpdatesTask;
import com.bralador.asq.client.ui.task.ExportLocalDataTask;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

import org.springframework.stereotype.Service;

/**
 * Implementation of the Business Service for Background Service.
 */
@Service("backgroundService")
public class BackgroundServiceImpl implements BackgroundService
{

    // Time interval for Event Queue processing: seven seconds.
    private final Timeline eventsTimer = new Timeline(
            new KeyFrame(Duration.millis(7000)));

    // Time interval for Updates processing: sixty seconds.
    private final Timeline updatesTimer = new Timeline(
            new KeyFrame(Duration.millis(60000)));

    // Time interval for Teams processing: twelve seconds.
    private final Timeline teamsTimer = new Timeline(
            new KeyFrame(Duration.millis(12000)));

    // Background Processes.
    private CheckEventQueueTask eventQueueTask;
    private CheckUpdatesTask updatesTask;
    private CheckTeamsTask teamsTask;

    @Override
    public void startBackgroundSynchronization()
    {
        // Schedule the Check Event Queue background thread to run periodically.
        this.eventsTimer.setOnFinished(event -> checkEventQueue());
        // Each Timeline has one KeyFrame and the default cycle count. So play() fires onFinished
        // once, after the delay, and the first check starts seven seconds after start rather than
        // immediately. Each task is handed its timer; nothing in this class replays it.
        this.eventsTimer.play();

        // Schedule the CheckUpdatesTask background thread to run periodically.
        this.updatesTimer.setOnFinished(event -> checkUpdates());
        this.updatesTimer.play();

        // Schedule the Check Teams background thread to run periodically.
        this.teamsTimer.setOnFinished(event -> checkTeams());
        this.teamsTimer.play();
    }

    @Override
    public void stopBackgroundSynchronization()
    {
        // Check if the CheckEventQueue thread is running and cancel it if it is.
        if (this.eventQueueTask != null && this.eventQueueTask.isRunning())
        {
            // Only the most recently started task is tracked, because each run overwrites the
            // field. cancel(false) does not interrupt the worker thread.
            this.eventQueueTask.cancel(false);
        }

        // Check if the CheckUpdatesTask thread is running and cancel it if it is.
        if (this.updatesTask != null && this.updatesTask.isRunning())
        {
            this.updatesTask.cancel(false);
        }

        // Check if the Check Teams thread is running and cancel it if it is.
        if (this.teamsTask != null && this.teamsTask.isRunning())
        {
            this.teamsTask.cancel(false);
        }

        // Stop the timers for the background process.
        this.eventsTimer.stop();
        // Stopping discards any pending delay, so no onFinished fires afterwards and no new task
        // is started.
        this.updatesTimer.stop();
        this.teamsTimer.stop();
    }

    @Override
    public void processSyncQueue()
    {
        // The export task is not kept in a field, so stopBackgroundSynchronization cannot cancel
        // it.
        exportLocalData();
    }

    /** Pushes local versions of modified records up to the server. */
    private void exportLocalData()
    {
        // Launch the Export Local Data Task.
        ExportLocalDataTask task = new ExportLocalDataTask();
        Thread thread = new Thread(task);
        // Low priority keeps the export from competing with the UI thread.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /** Starts the Background Thread that checks the event queue. */
    private void checkEventQueue()
    {
        // This runs from the timer's onFinished. The field is replaced on every run, so stop only
        // sees the latest task.
        this.eventQueueTask = new CheckEventQueueTask(this.eventsTimer);
        Thread thread = new Thread(this.eventQueueTask);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /** Starts the Background Thread that checks last updates. */
    private void checkUpdates()
    {
        this.updatesTask = new CheckUpdatesTask(this.updatesTimer);
        Thread thread = new Thread(this.updatesTask);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /** Starts the Background Thread that checks team changes. */
    private void checkTeams()
    {
        this.teamsTask = new CheckTeamsTask(this.teamsTimer);
        Thread thread = new Thread(this.teamsTask);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}

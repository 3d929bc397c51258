/*
 * Checks the release download: ReleaseHelper fetches the URL named in AsqConfiguration from the
 * StandInServer into tmp/asq.msi under derby.system.home. The test then compares that file byte
 * for byte with the server's data file and expects the ProgressBar to end at 1.0.
 */
package com.bralador.asq.client.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.util.ReleaseHelper;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.ProgressBar;

import org.junit.jupiter.api.Test;

/**
 * The download of a new release (SyncController.downloadNewVersion) writes the file at
 * release.msi.url into the Derby home's tmp folder, where the install step (cmd /C asq.msi, Windows
 * only) then runs it.
 */
class ReleaseDownloadTest {

    @Test
    void downloadNewRelease() throws Exception {
        // started must come first. It starts the server and rewrites the server address settings
        // to its port before the release URL is read from the configuration.
        StandInSession.started();
        ProgressBar progressBar = new ProgressBar();
        ReleaseHelper.getInstance().downloadMsiFile(ApplicationContext.getBean(AsqConfiguration.class).getReleaseMsiUrl(), progressBar);

        Path msi = Path.of(System.getProperty("derby.system.home"), "tmp", "asq.msi");
        assertArrayEquals(Files.readAllBytes(StandInSession.data().resolve("release/asq.msi")), Files.readAllBytes(msi));
        assertEquals(1.0, progressBar.getProgress());
    }
}

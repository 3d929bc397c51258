/*
 * Declares how background synchronization is started, stopped and its queue processed.
 */
package com.bralador.asq.client.service;

public interface BackgroundService {

    void startBackgroundSynchronization();

    void stopBackgroundSynchronization();

    void processSyncQueue();

}

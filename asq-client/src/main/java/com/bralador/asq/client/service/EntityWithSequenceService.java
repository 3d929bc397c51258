package com.bralador.asq.client.service;

/**
 * Implemented by services whose table ids come from a database sequence.
 */
public interface EntityWithSequenceService {

    /**
     * Adjusts the value of specific sequence to match new max value after the synchronisation.
     */
    void adjustSequence();

}

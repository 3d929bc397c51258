package com.bralador.asq.client.web.service;

/**
 * Results are plain booleans, so callers cannot tell a timeout apart from any other failure.
 */
public interface IPing {

    /**
     * Ping ASQ Server
     * @return true if ping is successful, else returns false
     */
    boolean pingApa();

    /**
     * Ping ASQ Server
     * @param timeOut Max time for the ping request.
     * @return true if ping is successful, else returns false
     */
    boolean pingApa(final int timeOut);

    /**
     * Ping external HTTP API
     * @param resource An HTTPS REST Resource to PING.
     * @return true if ping is successful, else returns false
     */
    boolean ping(final String resource, final int timeOut);
}

/*
 * Checks whether a server is reachable over HTTP. pingApa without arguments reads the connect
 * timeout from configuration. Both pingApa overloads end in ping, which sends a GET through a
 * RestClient built for that call. Any exception or non-2xx status gives false.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.web.service.IPing;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

/**
 * Implementation of {@link IPing} interface. The server counts as reachable when a GET on
 * {@code apa.service.ping.url} answers with a 2xx status within the time out.
 */
@Slf4j
@Service("pingService")
public class PingServiceImpl implements IPing {

    @Autowired
    private AsqConfiguration configuration;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean pingApa() {
        // The configured timeout is parsed on every call. It is parsed outside ping's try, so a
        // non-numeric value throws NumberFormatException to the caller instead of giving false.
        return pingApa(Integer.parseInt(configuration.getConnectTimeout()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean pingApa(final int timeOut) {
        return ping(configuration.getPingUrl(), timeOut);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean ping(final String resource, final int timeOut) {
        // A new factory and client are built on each call, so each call can use its own timeout.
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(timeOut);
        // The same timeout, in milliseconds, limits both connecting and reading, so a call can
        // last about twice that long.
        requestFactory.setReadTimeout(timeOut);
        try {
            // retrieve throws on 4xx and 5xx statuses, and the catch turns that into false. Any
            // other status that is not 2xx also gives false.
            return RestClient.builder()
                .requestFactory(requestFactory)
                .build()
                .get()
                .uri(resource)
                .retrieve()
                .toBodilessEntity()
                .getStatusCode()
                .is2xxSuccessful();
        } catch (Exception exc) {
            // Only the message is logged, at debug level, with no stack trace.
            log.debug("ping({}) failed: {}", resource, exc.getMessage());
            return false;
        }
    }
}

/*
 * Applies an endpoint address and optional connect and read timeouts to a JAX-WS BindingProvider's
 * request context, writing each timeout under both the com.sun.xml.ws and the
 * jakarta.xml.ws.client property names.
 */
package com.bralador.asq.client.util;

import jakarta.xml.ws.BindingProvider;

/**
 * Helper class with useful functionalities for web service handling.
 */
public final class WebServiceHelper {

    /**
     * Both keys get the same value, so whichever property name the runtime reads finds the
     * timeout.
     */
    private static final String[] CONNECT_TIMEOUT = {
            "com.sun.xml.ws.connect.timeout", // NON-NLS
            "jakarta.xml.ws.client.connectionTimeout" // NON-NLS
    };
    private static final String[] REQUEST_TIMEOUT = {
            "com.sun.xml.ws.request.timeout", // NON-NLS
            "jakarta.xml.ws.client.receiveTimeout" // NON-NLS
    };

    /**
     * Private contructor for utility class.
     */
    private WebServiceHelper() {
    }

    /**
     * Timeouts arrive as strings and are parsed with Integer.valueOf. A null or empty string
     * leaves that timeout unset, and a non-numeric string throws NumberFormatException before the
     * endpoint is written.
     */
    public static void configureBinding(final BindingProvider bindingProvider,
                                        final String endpointUrl,
                                        final String connectTimeout,
                                        final String readTimeout) {

        if (connectTimeout != null && !connectTimeout.isEmpty()) {
            for (final String connectTimeoutKey : CONNECT_TIMEOUT) {
                bindingProvider.getRequestContext().put(connectTimeoutKey, Integer.valueOf(connectTimeout));
            }
        }

        if (readTimeout != null && !readTimeout.isEmpty()) {
            for (final String requestTimeoutKey : REQUEST_TIMEOUT) {
                bindingProvider.getRequestContext().put(requestTimeoutKey, Integer.valueOf(readTimeout));
            }
        }

        // Written on every call that gets past timeout parsing, whether or not any timeout was
        // given.
        bindingProvider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);
    }
}

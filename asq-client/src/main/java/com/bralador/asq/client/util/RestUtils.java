/*
 * Builds Spring RestClient instances from AsqConfiguration. The JSON client uses the configured
 * base URL and an Apache HttpComponents request factory. The XML client has no base URL, so its
 * requests need absolute URIs; it uses the JDK-based factory wrapped for buffering, with the CET
 * timeout settings. Both clients send a default Content-Type and "Cache-Control: no-store" on
 * every request. Timeouts arrive as strings and are parsed here, so a non-numeric setting throws
 * NumberFormatException when the client is built.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.AsqConfiguration;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestClient;

public final class RestUtils {

    private RestUtils() {
        // no-op
    }

    public static RestClient getRestClient(AsqConfiguration configuration) {
        return RestClient.builder()
            .baseUrl(configuration.getRestBaseUrl())
            .requestFactory(getClientHttpRequestFactory(configuration))
            .defaultHeader(HttpHeaders.CONTENT_TYPE, new String[] {MediaType.APPLICATION_JSON_VALUE})
            .defaultHeader(HttpHeaders.CACHE_CONTROL, new String[] {"no-store"})
            .build();
    }

    public static RestClient getRestClientXmlContentType(AsqConfiguration configuration) {
        return RestClient.builder()
            .requestFactory(getBufferingClientHttpRequestFactory(
                configuration.getCetConnectTimeout(), configuration.getCetReceiveTimeout()))
            .defaultHeader(HttpHeaders.CONTENT_TYPE, new String[] {MediaType.APPLICATION_XML_VALUE})
            .defaultHeader(HttpHeaders.CACHE_CONTROL, new String[] {"no-store"})
            .build();
    }

    private static ClientHttpRequestFactory getClientHttpRequestFactory(AsqConfiguration configuration) {
        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();

        // Values are milliseconds. The receive timeout is used twice: as the wait to lease a
        // pooled connection and as the socket read timeout.
        clientHttpRequestFactory.setConnectTimeout(Integer.parseInt(configuration.getConnectTimeout()));
        clientHttpRequestFactory.setConnectionRequestTimeout(Integer.parseInt(configuration.getReceiveTimeout()));
        clientHttpRequestFactory.setReadTimeout(Integer.parseInt(configuration.getReceiveTimeout()));
        return clientHttpRequestFactory;
    }

    private static ClientHttpRequestFactory getBufferingClientHttpRequestFactory(String connectTimeout, String receiveTimeout) {
        SimpleClientHttpRequestFactory simpleFactory = new SimpleClientHttpRequestFactory();

        simpleFactory.setConnectTimeout(Integer.parseInt(connectTimeout));
        simpleFactory.setReadTimeout(Integer.parseInt(receiveTimeout));

        // Each response body is kept in memory so it can be read more than once.
        return new BufferingClientHttpRequestFactory(simpleFactory);
    }

}

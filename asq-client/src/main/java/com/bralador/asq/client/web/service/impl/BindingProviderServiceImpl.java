package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.BindingProviderService;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;

import org.springframework.stereotype.Component;

@Component
public class BindingProviderServiceImpl<T> implements BindingProviderService<T> {
	
	/**
	 * Each timeout is written under two keys, the JAX-WS reference implementation's own name and
	 * the Jakarta XML Web Services standard name, so the runtime handling the port finds one it
	 * reads.
	 */
	private final static String[] CONNECT_TIMEOUT = { "com.sun.xml.ws.connect.timeout", 
													"jakarta.xml.ws.client.connectionTimeout" };
        
	private final static String[] REQUEST_TIMEOUT = { "com.sun.xml.ws.request.timeout",
                                                        "jakarta.xml.ws.client.receiveTimeout" };

	private Class<T>    clazz;
	private String      serviceUrl;
	private String      receiveTimeout;	
	private String      connectTimeout;
	
	/**
	 * set service url
	 * @see com.bralador.asq.client.web.service.BindingProviderService#setServiceUrl(java.lang.String)
	 */
	@Override
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	
	/**
	 * @see com.bralador.asq.client.web.service.BindingProviderService#setReceiveTimeout(java.lang.String)
	 */
	@Override
	public void setReceiveTimeout(String receiveTimeout) {
		this.receiveTimeout = receiveTimeout;
	}
	
	/**
	 * @see com.bralador.asq.client.web.service.BindingProviderService#setConnectTimeout(java.lang.String)
	 */
	@Override
	public void setConnectTimeout(String connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	/**
	 * @see com.bralador.asq.client.web.service.BindingProviderService#setBindingProviderClass(java.lang.Class)
	 */
	@Override
	public void setBindingProviderClass(Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * @see com.bralador.asq.client.web.service.BindingProviderService#getPort(jakarta.xml.ws.Service)
	 */
	@Override
	public T getPort(Service service) {
		if(clazz == null)
			ExceptionFactory.createBindingProviderException("BindingProviderClass not set");
		
		// Every call creates its own port; settings live in fields of this bean, so
		// all callers share them.
		T port = service.getPort(clazz);
		
		// apply connection timeout, if available
        if ((connectTimeout != null) && (!connectTimeout.isEmpty())) {
            // connectTimeout must hold a decimal integer, or Integer.valueOf throws
            // NumberFormatException after the port was already created.
            for (String connectTimeoutKey : CONNECT_TIMEOUT) {
            	((BindingProvider)port).getRequestContext().put(connectTimeoutKey, Integer.valueOf(connectTimeout));
            }
        }
        
        // apply receive timeout, if available
        if ((receiveTimeout != null) && (!receiveTimeout.isEmpty())) {
            // Like the connect timeout, the receive timeout goes into the context as an
            // integer.
            for (String requestTimeoutKey : REQUEST_TIMEOUT) {
            	((BindingProvider)port).getRequestContext().put(requestTimeoutKey, Integer.valueOf(receiveTimeout));
            }
        }
		
		// apply service address
		((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, serviceUrl);
		return port;
	}
}

package com.bralador.asq.client.web.service;

import jakarta.xml.ws.Service;

/**
 * Configures and builds a port of type T for a JAX-WS Service. Timeouts are given as strings in
 * milliseconds, so implementations must parse them.
 */
public interface BindingProviderService<T> {

	/**
	 * The valid binding provider
	 * @param service
	 * @return
	 */
	public T getPort(Service service);

	/**
	 * The URL against which the service is to be invoked
	 * @param serviceUrl
	 */
	public void setServiceUrl(String serviceUrl);

	/**
	 * The time limit in milliseconds for the message receiving operation
	 * @param receiveTimeout
	 */
	public void setReceiveTimeout(String receiveTimeout);

	/**
	 * The time limit in milliseconds for the message connection operation
	 * @param connectTimeout
	 */
	public void setConnectTimeout(String connectTimeout);

	/**
	 * The class that implements the BindingProvider interface used by this binder.
	 * @param bindingProviderClass
	 */
	public void setBindingProviderClass(Class<T> bindingProviderClass);
}

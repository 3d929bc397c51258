/*
 * Builds the client's exceptions in one place, so callers can write throw
 * ExceptionFactory.createX(...). Most methods only construct and return a new instance, copying
 * the cause's message where a cause is given. The two license methods instead throw the exception
 * they build, so a call to them never returns normally.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.web.service.BindingProviderException;
import com.bralador.asq.client.web.service.NoLicensesWithTypeAndLanguageException;
import com.bralador.asq.client.web.service.NoLicensesWithTypeException;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UnrecoverableWebServiceClientException;
import com.bralador.asq.database.ExternalDealershipPriceVersionException;
import com.bralador.asq.database.FileSystemException;
import com.bralador.asq.database.PersistenceException;
import com.bralador.asq.rest.ErrorResponse;

public class ExceptionFactory {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ExceptionFactory() {
    }

    // Database
    public static ExternalDealershipPriceVersionException createExternalDealershipPriceVersionException(final String name) {
        return new ExternalDealershipPriceVersionException(name);
    }

    // Web service
    public static ServiceException createServiceException(final String message) {
        return new ServiceException(message);
    }

    public static ServiceException createServiceException(final Exception ex) {
        // The message comes from ex.getMessage(), which is null for exceptions created without
        // one, while ex stays attached as the cause so its stack trace is kept.
        return new ServiceException(ex.getMessage(), ex);
    }

    public static ServiceException createServiceException(final Exception ex, final Object entity) {
        // Same as the single-cause overload, but also carries the entity given by the caller
        // alongside the cause.
        return new ServiceException(ex.getMessage(), ex, entity);
    }

    // Persistence
    public static PersistenceException createPersistenceException(final Exception ex) {
        return new PersistenceException(ex.getMessage(), ex);
    }

    // FileSystem
    public static FileSystemException createFileSystemException(Throwable cause) {
        return new FileSystemException(cause);
    }

    // BindingProvider
    public static BindingProviderException createBindingProviderException(final String message) {
        return new BindingProviderException(message);
    }

    public static UnrecoverableWebServiceClientException createUnrecoverableWebServiceClientException(final ErrorResponse errorResponse) {
        return new UnrecoverableWebServiceClientException(errorResponse);
    }

    //--- Common
    public static RuntimeException createRuntimeException(Throwable cause) {
        // RuntimeException(Throwable) sets its message to cause.toString(), so the wrapped type
        // and message still appear in logs.
        return new RuntimeException(cause);
    }

    public static NoLicensesWithTypeException createNoLicensesWithTypeException(String message) {
        // Throws rather than returns, so the declared return type is never produced; a caller
        // writing throw before this call still gets the same exception from inside here.
        throw new NoLicensesWithTypeException(message);
    }

    public static NoLicensesWithTypeAndLanguageException createNoLicensesWithTypeAndLanguageException(String message) {
        // Throws like createNoLicensesWithTypeException; nothing is ever returned.
        throw new NoLicensesWithTypeAndLanguageException(message);
    }
}

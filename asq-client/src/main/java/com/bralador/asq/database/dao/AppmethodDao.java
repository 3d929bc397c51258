/*
 * Declares queries for Appmethod records filtered by ApplicationMethodTypeEnum. Some are tied to
 * one Detergent or to several detergent ids, and these return QuotationDetergentApplicationMethod
 * models rather than bare Appmethod entities.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;

import java.util.List;

public interface AppmethodDao extends GenericDao<Appmethod> {
    public List<Appmethod> getAppMethods(ApplicationMethodTypeEnum methodType);
    /**
     * The pre and post variants take no method type, so each method fixes the type rather than the
     * caller passing it.
     */
    public List<Appmethod> getPreMethods();
    public List<Appmethod> getPostMethods();
    public List<QuotationDetergentApplicationMethod> getAppMethodsForDetergent(ApplicationMethodTypeEnum methodType, Detergent detergent);
    /**
     * Takes detergent ids instead of Detergent objects, so the lookup for many detergents can be
     * made in one call.
     */
    public List<QuotationDetergentApplicationMethod> getAppMethodsForDetergents(ApplicationMethodTypeEnum methodType, List<Long> detergentIds);

    public List<QuotationDetergentApplicationMethod> getPreMethodsForDetergent(Detergent detergent);
    public List<QuotationDetergentApplicationMethod> getPostMethodsForDetergent(Detergent detergent);
}

/*
 * Thin Spring service that turns quotation-side requests about groupings into calls on one shared
 * GroupingDao. Two lookups check their input before touching the DAO and return a fresh empty list
 * when there is nothing to query, so callers can iterate the result without a null check. Only the
 * lookup by id converts failures into ServiceException; the other two let DAO exceptions pass
 * through unchanged.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.GroupingDao;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.SubsystemGroupHolder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of group service.
 */
@Service("groupService")
public class GroupServiceImpl implements GroupService {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupServiceImpl.class);

    /**
     * Injected by Spring by type; every method reads through it and the service holds no other
     * state.
     */
    @Autowired
    private GroupingDao groupingDao;

    /**
     * Get the list of groupings of the subsystem for the given quotation.
     */
    @Override
    public List<Grouping> getSubsystemGroups(QuotationModel quotationModel) {
        // A quotation with no model yields an empty list without a query; quotationModel itself
        // must not be null or this line throws.
        if (quotationModel.getModel() != null) {
            LOGGER.debug("Quotation model name = {}", quotationModel.getModel().getName());

            return groupingDao.getSubsystemGroupsForModel(quotationModel.getModel());
        }
        // A new mutable list on each call, so a caller that adds to it does not affect other
        // callers.
        return new ArrayList<Grouping>();
    }

    /**
     * Get the list of subsystem group holders.
     */
    @Override
    public List<SubsystemGroupHolder> getSubsystemGroupHolders(List<Grouping> groups, Model model) {
        // Skips the query when no groups are given; groups must not be null, since isEmpty is
        // called on it directly.
        if (!groups.isEmpty()) {
            return groupingDao.getSubsystemGroupHolders(groups, model);
        } else {
            return new ArrayList<SubsystemGroupHolder>();
        }
    }

    /**
     * Get a grouping by its id.
     * 
     * @throws ServiceException
     */
    @Override
    public Grouping getGrouping(Long id) throws ServiceException {
        LOGGER.debug("getGrouping({})", id);

        try {
            return groupingDao.findById(id);
        } catch (Exception e) {
            // Any exception, checked or runtime, is rewrapped, and the requested id is handed to
            // the factory along with the cause.
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

}

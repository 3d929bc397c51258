/*
 * Holds a serializable response that pairs an error with lists and single models for customers,
 * farms, barns, quotations, events, components, users and suppliers. Lombok generates getters,
 * setters, equals, hashCode and toString, and the no-argument constructor leaves every field null
 * until it is set.
 */
package com.bralador.asq.rest;

import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.metadata.ComponentRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableRestModel;
import com.bralador.asq.rest.model.user.BarnRestModel;
import com.bralador.asq.rest.model.user.CustomerInfoRestModel;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.rest.model.user.FarmRestModel;
import com.bralador.asq.rest.model.user.LocalEventQueueRestModel;
import com.bralador.asq.rest.model.user.QuotationRestModel;
import com.bralador.asq.rest.model.user.QuotationSystemGroupRestModel;
import com.bralador.asq.rest.model.user.QuotationUploadContractRestModel;
import com.bralador.asq.rest.model.user.SnapshotRestModel;
import com.bralador.asq.rest.model.user.UserAccessRestModel;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UserResponse implements Serializable {

    /**
     * A fixed serialization id; changing it makes instances serialized under the old id fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1099748429964521319L;

    /**
     * Uses the same ErrorResponse type as VersionResponse, so both responses report failures
     * through one model.
     */
    private ErrorResponse error;
    private List<CustomerMigrationRestModel> migration;
    private List<CustomerRestModel> customers;
    private List<FarmRestModel> farms;
    private List<BarnRestModel> barns;
    private List<QuotationRestModel> quotations;
    private QuotationSystemGroupRestModel quotationSystemGroup;
    private SnapshotRestModel snapshot;
    private List<LocalEventQueueRestModel> events;
    private ComponentRestModel component;
    private ConsumableRestModel consumable;
    private List<UserAccessRestModel> users;
    /**
     * Unlike users, which holds access models, this list holds UserRestModel entries.
     */
    private List<UserRestModel> members;
    private List<CustomerInfoRestModel> systemInfo;
    private QuotationUploadContractRestModel quotationUploadContractRestModel;
    private List<UserSupplierRestModel> suppliers;

}

/*
 * Reply carrying the dealer groups shown on the dashboard, or an error. Lombok supplies accessors,
 * equality over both fields, and both constructors.
 */
package com.bralador.asq.rest;

import com.bralador.asq.rest.model.dashboard.DashboardDealerGroupRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DashboardResponse implements Serializable {

    private static final long serialVersionUID = 7913117903395272314L;

    private ErrorResponse error;
    private List<DashboardDealerGroupRestModel> dealerGroups;
}

/*
 * Holds a Token together with a list of supplier models as one serializable parameter object, with
 * Lombok generating accessors, equality, a builder and both constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SaveSuppliers implements Serializable {
    private static final long serialVersionUID = -2654439212712119922L;
    private Token token;
    private List<UserSupplierRestModel> suppliers;
}

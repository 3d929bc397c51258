/*
 * Request parameters carrying a Token and a list of CustomerMigrationRestModel entries; @Data
 * equality also compares the list element by element, and any field left unset by the builder
 * stays null.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.user.CustomerMigrationRestModel;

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
public class MigrationParams implements Serializable {

    private static final long serialVersionUID = 4343435814187524605L;

    private Token token;
    private List<CustomerMigrationRestModel> data;
}

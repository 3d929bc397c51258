/*
 * Serializable parameter holder that pairs a Token with a list of Integer customer ids, built
 * through Lombok's builder or either generated constructor.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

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
public class BackupCustomers implements Serializable {

	private static final long serialVersionUID = 821741120683113909L;
	private Token token;
    private List<Integer> customers;
}

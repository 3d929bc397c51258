/*
 * Serializable holder pairing a Token with an Integer list of backups; Lombok supplies accessors,
 * equality, constructors and a builder.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString(onlyExplicitlyIncluded = false)
@EqualsAndHashCode
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RestoreCustomers implements Serializable {

	private static final long serialVersionUID = 3746502292957311288L;

	@ToString.Include
	private Token token;
	/**
	 * Stays null unless set, because neither the no-arg constructor nor the builder creates an
	 * empty list.
	 */
	private List<Integer> backups;

}

/*
 * Converts in both directions between an entity type E and a model type M.
 */
package com.bralador.asq.client.mapping;

public interface Mapper<E, M> {

	E fromModel(M model);

	M toModel(E entity);

}

package com.bralador.asq.client.web.service;

/**
 * Local store for one Dealership price list version number. Per its docs, reading it when nothing
 * is stored creates a version of 0.
 */
public interface ExternalDealershipPriceVersionService {

	/**
	 * Create new Dealership price list version locally
	 * 
	 * @param version
	 * @throws ServiceException
	 */
	void create(Integer version) throws ServiceException;

	/**
	 * Create or update Dealership price list version locally
	 * 
	 * @param version
	 * @throws ServiceException
	 */
	void createOrUpdate(Integer version) throws ServiceException;

	/**
	 * Get Dealership price list version from local storage - if any. Otherwise, create new one locally with value 0.
	 * 
	 * @return
	 * @throws ServiceException
	 */
	Integer getPriceListVersionOrCreate() throws ServiceException;
}

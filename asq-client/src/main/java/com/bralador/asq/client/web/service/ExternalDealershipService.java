package com.bralador.asq.client.web.service;

import com.bralador.asq.rest.DealershipResponse;
import com.bralador.asq.rest.crypto.Token;

/**
 * Both calls take a session Token and return a DealershipResponse; neither declares
 * ServiceException.
 */
public interface ExternalDealershipService {

	/**
	 * Get Dealership price list and set price version on server
	 * @param token
	 * @return
	 */
	DealershipResponse incrementAndGetPriceVersion(Token token);

	/**
	 * Get ASQ price version from Dealership
	 * @param token
	 * @return
	 */
	DealershipResponse getExternalDealershipPriceVersion(Token token);
}

/*
 * Loads publish records as a background task. Unlike the other tasks here, it creates its own
 * PublishService instance at construction instead of looking one up from the application context.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.service.PublishService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Publish;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadPublishUpdatesTask extends AbstractDbTask<List<Publish>> {

	private final PublishService publishService = new PublishService();
	
	
	@Override
	protected List<Publish> call() throws Exception {
        
		updateProgress(0, 1);
        List<Publish> publishes = getPublishUpdates();
		updateProgress(1, 1);
		return publishes;
	}

	private List<Publish> getPublishUpdates() throws ServiceException {
		
		log.debug("Fetching publish update states from database");
		// There is no filtering: every publish the service returns becomes the task result.
		return publishService.getPublishes();
	}
}

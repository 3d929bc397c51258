package com.bralador.asq.client.service.snapshot;

import com.bralador.asq.client.web.service.ServiceException;

import java.util.List;

/**
 * Shared contract for every snapshot service; T is the row type that create stores and the read
 * methods return.
 */
public interface EntitySnapshotService<T> {
	
	/**
	 * Creates new instance of {@code T} based on provided {@code T record} parameter
	 * 
	 * @param record used as data
	 */
	Long create(T record) throws ServiceException;
	
	List<T> getSnapshotData(Long dataId) throws ServiceException;
	
	void deleteAllRecords();
	
	void deleteByCustomer(Long custId); 
}

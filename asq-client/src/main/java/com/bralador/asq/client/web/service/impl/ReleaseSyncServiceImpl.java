/*
 * Refreshes the locally stored release records from the remote release service and reports the
 * outcome through an ExecutionResult. The no-argument entry point creates a fresh result and
 * delegates to the overload. The overload makes one remote call, stops on an error response, and
 * otherwise replaces the stored releases with the received list.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.service.ReleaseService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.ReleaseSyncService;
import com.bralador.asq.client.web.service.RemoteReleaseSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ReleaseEntity;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.VersionResponse;
import com.bralador.asq.rest.model.ReleaseRestModel;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Implementation of {@link ReleaseSyncService} interface.
 * 
 */
@Slf4j
public class ReleaseSyncServiceImpl implements ReleaseSyncService {

  /**
   * Remote source of release information; the qualifier selects the bean registered as
   * remoteReleaseSyncService.
   */
  @Autowired @Qualifier("remoteReleaseSyncService")
  private RemoteReleaseSyncService releaseSyncService;
  
  /**
   * Local persistence for release entities, cleared and refilled on each successful sync.
   */
  @Autowired
  private ReleaseService releaseService;
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ExecutionResult checkReleaseInfo() throws ServiceException {
    ExecutionResult result = new ExecutionResult();
    return checkReleaseInfo(result);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ExecutionResult checkReleaseInfo(ExecutionResult result) throws ServiceException {
    log.debug("checkReleaseInfo() started");
    
    VersionResponse response = releaseSyncService.getReleaseInfo();
    
    // An error response leaves the stored releases untouched and marks the caller's result with
    // the service error, which is returned without the success flag being set.
    if (response.getError() != null) {
      // Process error
      ErrorResponse error = response.getError();
      result.setServiceError("Release synchronization service", error.getErrorCode(), error.getErrorMessage());
      return result;
    }
    
    // Stored releases are removed before the loop so the local store holds exactly the received
    // list; an empty list leaves it empty.
    releaseService.deleteReleases();
    for (ReleaseRestModel eRelease : response.getReleaseList()) {
      ReleaseEntity release = new ReleaseEntity();
      // The remote id is copied as is, so local rows keep the server's identifiers.
      release.setId(eRelease.getId());
      release.setReleaseVersion(eRelease.getReleaseVersion());
      release.setReleaseDate(eRelease.getReleaseDate());
      release.setReleaseDescription(eRelease.getReleaseDescription());
      release.setLatest(eRelease.isLatest());
      release.setMandatory(eRelease.isMandatory());
      releaseService.create(release);
    }
    
    log.debug("checkReleaseInfo() completed successfully");
    result.setSuccessful(true);
    return result;
  }
}

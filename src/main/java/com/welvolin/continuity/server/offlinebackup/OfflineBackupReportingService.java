package com.welvolin.continuity.server.offlinebackup;

import com.welvolin.continuity.core.offlinebackup.OfflineBackupMonitoringStateDTO;

/**
 * Service handling calls related to offline backup reporting to agent, i.e. during export,
 * import, or pulling status
 */
public interface OfflineBackupReportingService {

    /**
     * <p>Provides information about the progress of offline backup on the server side</p>
     *
     * @return the result {@link com.welvolin.continuity.core.offlinebackup.OfflineBackupMonitoringStateDTO} containing
     * details about the status of server operation as well as the agents' progresses.
     */
	public OfflineBackupMonitoringStateDTO geOfflineBackupState();

}

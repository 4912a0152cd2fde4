/*
 * Stages an offline backup can report, from not started through archiving and extracting to
 * completed or failed.
 */
package com.welvolin.continuity.core.offlinebackup;

public enum OfflineBackupMonitoringState {
	NOT_STARTED, IN_PROGRESS, ARCHIVING, EXTRACTING, SERVER_COMPLETED, COMPLETED, FAILED
}

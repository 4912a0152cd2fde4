package com.welvolin.continuity.core.offlinebackup;

public enum OfflineBackupMonitoringState {
}

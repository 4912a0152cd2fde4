package com.welvolin.continuity.core.offlinebackup;

import java.io.Serializable;

public class OfflineBackupMonitoringStateDTO implements Serializable {
}

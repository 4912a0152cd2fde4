/*
 * Serializable snapshot of offline backup progress: an overall state, a state for each agent keyed
 * by string, and the failure reasons as text.
 */
package com.welvolin.continuity.core.offlinebackup;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class OfflineBackupMonitoringStateDTO implements Serializable {
	private OfflineBackupMonitoringState state;
	private Map<String, OfflineBackupMonitoringState> agents;
	private List<String> failureReasons;
}

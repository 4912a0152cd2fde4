/*
 * Serializable storage view built by getStorageSummary: the blocked flag, free and total bytes of
 * the data directory, and bytes used per username.
 */
package com.welvolin.continuity.core.store;

import java.io.Serializable;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class StorageSummary implements Serializable {
	private boolean serverBlocked;
	private long containersDataFreeSpace;
	private long containersDataTotalSpace;
	private Map<String, Long> bytesUsedPerUser;
}

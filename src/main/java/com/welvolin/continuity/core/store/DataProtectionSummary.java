/*
 * Serializable totals of users, protected users and bytes protected, all held as longs.
 */
package com.welvolin.continuity.core.store;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DataProtectionSummary implements Serializable {
	private long userCount;
	private long protectedUserCount;
	private long bytesProtected;
}

/*
 * Serializable pair of byte counts, bytes processed and bytes saved, both held as longs.
 */
package com.welvolin.continuity.core.domain.report.config;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BandwidthSavingsDTO implements Serializable {
	private long bytesProcessed;
	private long bytesSaved;
}

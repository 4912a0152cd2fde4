/*
 * Serializable counts that split items into protected, at risk and unprotected groups.
 */
package com.welvolin.continuity.core.report;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ServerProtectionSummary implements Serializable {
	private int protectedCount;
	private int atRiskCount;
	private int unprotectedCount;
}

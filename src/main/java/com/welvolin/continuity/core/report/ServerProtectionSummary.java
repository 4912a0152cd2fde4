package com.welvolin.continuity.core.report;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Users whose last backup is at most a day old (protected), older (at risk), or missing (unprotected).
 */
@Data
@AllArgsConstructor
public class ServerProtectionSummary implements Serializable {
	private int protectedCount;
	private int atRiskCount;
	private int unprotectedCount;
}

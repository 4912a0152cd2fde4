/*
 * Serializable tally of items in red, amber and green status, held as three ints.
 */
package com.welvolin.continuity.core.domain.deployment;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DeploymentSummaryDTO implements Serializable {
	private int red;
	private int amber;
	private int green;
}

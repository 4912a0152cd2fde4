/*
 * Serializable wrapper for a deployment interval counted in minutes.
 */
package com.welvolin.continuity.core.domain.deployment;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DeploymentInterval implements Serializable {
	private int minutes;
}

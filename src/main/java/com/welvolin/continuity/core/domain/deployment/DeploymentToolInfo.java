/*
 * Serializable pair of flags saying whether a package source is configured and whether credentials
 * are saved.
 */
package com.welvolin.continuity.core.domain.deployment;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DeploymentToolInfo implements Serializable {
	private boolean packageSourceConfigured;
	private boolean credentialsSaved;
}

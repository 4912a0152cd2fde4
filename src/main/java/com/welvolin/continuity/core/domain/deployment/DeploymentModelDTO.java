/*
 * Serializable bundle of a deployment interval, the package source list and network credentials,
 * passed around as one value.
 */
package com.welvolin.continuity.core.domain.deployment;

import java.io.Serializable;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DeploymentModelDTO implements Serializable {
	private DeploymentInterval interval;
	private List<WebPackageSource> packageSources;
	private NetworkCredentials credentials;
}

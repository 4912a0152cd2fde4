/*
 * JPA entity for a deployment task that owns its activity list and embeds network credentials and
 * a package source. Every operation on the task cascades to its activities, which are loaded
 * eagerly and linked by a taskId column in their own table; the targets list is transient, so it
 * is never stored and comes back empty after loading.
 */
package com.welvolin.continuity.core.domain.deployment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import lombok.Data;

@Data
@Entity
public class DeploymentTaskDTO implements Serializable {
	@Id
	@GeneratedValue
	private Integer id;
	@Transient
	private List<String> targets = new ArrayList<>();
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "taskId")
	private List<DeploymentActivityDTO> activities = new ArrayList<>();
	@Embedded
	private NetworkCredentials credentials;
	@Embedded
	private WebPackageSource packageSource;
	/**
	 * A new task starts as ACTIVITY_PENDING; DeploymentActivityDTO uses the same nested enum for
	 * each step.
	 */
	@Enumerated(EnumType.STRING)
	private DeploymentStatus status = DeploymentStatus.ACTIVITY_PENDING;

	public enum DeploymentStatus {
		ACTIVITY_PENDING, ACTIVITY_COMPLETED, ACTIVITY_CANCELLED, ACTIVITY_FAILED
	}
}

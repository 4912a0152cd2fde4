/*
 * JPA entity for one named step of a deployment task, with its status stored as the enum name and
 * a message column widened to 4000 characters. It holds no reference to its task;
 * DeploymentTaskDTO owns the link through a taskId join column.
 */
package com.welvolin.continuity.core.domain.deployment;

import com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO.DeploymentStatus;
import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class DeploymentActivityDTO implements Serializable {
	@Id
	@GeneratedValue
	private Integer id;
	private String name;
	@Enumerated(EnumType.STRING)
	private DeploymentStatus status;
	@Column(length = 4000)
	private String message;
}

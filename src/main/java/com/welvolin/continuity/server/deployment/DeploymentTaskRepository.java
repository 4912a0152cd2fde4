/*
 * Spring Data repository for deployment tasks.
 */
package com.welvolin.continuity.server.deployment;

import com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO;
import com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO.DeploymentStatus;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;

public interface DeploymentTaskRepository extends JpaRepository<DeploymentTaskDTO, Integer> {

	/**
	 * Returns the tasks in one status, lowest id first.
	 */
	List<DeploymentTaskDTO> findByStatusOrderById(DeploymentStatus status);

	/**
	 * Lets the deploy loop check the stored status of a task without loading it.
	 */
	boolean existsByIdAndStatus(int id, DeploymentStatus status);

	/**
	 * Returns the newest task by id, or null when there are none.
	 */
	DeploymentTaskDTO findFirstByOrderByIdDesc();
}

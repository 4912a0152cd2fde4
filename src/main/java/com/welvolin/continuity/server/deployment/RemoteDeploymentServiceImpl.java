/*
 * Manages agent deployment tasks. Each task lists IPv4 targets and is stored with one pending
 * activity per target; a TaskExecutor thread then installs on the targets one at a time. Progress
 * is saved after every target, and before each target the loop checks that the stored task is
 * still pending. Summaries count failed, other and completed activities from the stored rows.
 * Package sources come from the server policy, and saved credentials come from the newest task.
 */
package com.welvolin.continuity.server.deployment;

import static com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO.DeploymentStatus.*;
import static com.welvolin.continuity.core.prefs.UserPreferences.DEPLOYMENT_INTERVAL;

import com.welvolin.continuity.common.util.net.InvalidIPAddressException;
import com.welvolin.continuity.core.domain.ServerPolicy;
import com.welvolin.continuity.core.domain.deployment.DeploymentActivityDTO;
import com.welvolin.continuity.core.domain.deployment.DeploymentInterval;
import com.welvolin.continuity.core.domain.deployment.DeploymentModelDTO;
import com.welvolin.continuity.core.domain.deployment.DeploymentSummaryDTO;
import com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO;
import com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO.DeploymentStatus;
import com.welvolin.continuity.core.domain.deployment.DeploymentToolInfo;
import com.welvolin.continuity.core.domain.deployment.NetworkCredentials;
import com.welvolin.continuity.core.domain.deployment.WebPackageSource;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import java.util.Collections;
import java.util.List;
import lombok.RequiredArgsConstructor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RemoteDeploymentServiceImpl implements RemoteDeploymentService {

	private final DeploymentTaskRepository tasks;
	private final RemoteServerConfigurationService configuration;
	private final AgentInstaller installer;
	private final TaskExecutor executor;

	/**
	 * Replaces any existing activities with one pending activity per target, then saves. Callers
	 * pass either a new task or a clone whose targets were rebuilt from its activities.
	 */
	private DeploymentTaskDTO store(DeploymentTaskDTO task) {
		task.setActivities(task.getTargets().stream()
				.map(target -> new DeploymentActivityDTO(null, target, ACTIVITY_PENDING, null)).toList());
		return tasks.save(task);
	}

	/**
	 * Runs on an executor thread and returns early once the stored task is no longer pending,
	 * leaving the task status as it is. An install exception fails only that activity, and the
	 * loop moves on. The final status comes from re-reading the saved activities: with three
	 * targets where the second throws, red is 1, so the task becomes failed.
	 */
	private void deploy(DeploymentTaskDTO task) {
		for (DeploymentActivityDTO activity : task.getActivities()) {
			if (!tasks.existsByIdAndStatus(task.getId(), ACTIVITY_PENDING)) {
				return;
			}
			try {
				activity.setMessage(installer.install(activity.getName(), task.getCredentials(), task.getPackageSource()));
				activity.setStatus(ACTIVITY_COMPLETED);
			} catch (Exception e) {
				activity.setMessage(e.toString());
				activity.setStatus(ACTIVITY_FAILED);
			}
			tasks.save(task);
		}
		task.setStatus(getTaskSummary(task.getId()).getRed() > 0 ? ACTIVITY_FAILED : ACTIVITY_COMPLETED);
		tasks.save(task);
	}

	/**
	 * Validates and starts a task exactly like newDeploymentTask.
	 */
	@Deprecated
	public void save(DeploymentTaskDTO deploymentTaskDTO) throws InvalidIPAddressException {
		newDeploymentTask(deploymentTaskDTO);
	}

	public void newDeploymentTask(DeploymentTaskDTO deploymentTaskDTO) throws InvalidIPAddressException {
		for (String target : deploymentTaskDTO.getTargets()) {
			if (target == null || !target.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(?!$)|$)){4}")) {
				throw new InvalidIPAddressException("Not an IP address: " + target);
			}
		}
		DeploymentTaskDTO task = store(deploymentTaskDTO);
		executor.execute(() -> deploy(task));
	}

	public void newClonedDeploymentTask(DeploymentTaskDTO deploymentTaskDTO) throws InvalidIPAddressException {
		newDeploymentTask(deploymentTaskDTO);
	}

	/**
	 * Clearing the id makes the saved copy a new task, and the targets are rebuilt from the old
	 * activity names before store creates fresh pending activities. An unknown id throws
	 * NoSuchElementException. The clone is stored but not started.
	 */
	public DeploymentTaskDTO cloneDeploymentTask(int taskId) {
		DeploymentTaskDTO task = tasks.findById(taskId).orElseThrow();
		task.setId(null);
		task.setStatus(ACTIVITY_PENDING);
		task.setTargets(task.getActivities().stream().map(DeploymentActivityDTO::getName).toList());
		return store(task);
	}

	public List<DeploymentTaskDTO> getAllCompletedTasks() {
		return tasks.findByStatusOrderById(ACTIVITY_COMPLETED);
	}

	/**
	 * A pending status marks a task that is still running.
	 */
	public List<DeploymentTaskDTO> getAllRunningTasks() {
		return tasks.findByStatusOrderById(ACTIVITY_PENDING);
	}

	/**
	 * An unknown id gives an empty list, which makes getTaskSummary report all zeros.
	 */
	public List<DeploymentActivityDTO> listTaskActivities(int taskId) {
		return tasks.findById(taskId).map(DeploymentTaskDTO::getActivities).orElse(List.of());
	}

	/**
	 * Failed activities count as red and completed ones as green; everything else, pending or
	 * cancelled, goes into the middle value. For example, failed, completed, cancelled and
	 * completed give 1, 1 and 2.
	 */
	public DeploymentSummaryDTO getTaskSummary(int taskId) {
		List<DeploymentStatus> statuses = listTaskActivities(taskId).stream().map(DeploymentActivityDTO::getStatus).toList();
		int red = Collections.frequency(statuses, ACTIVITY_FAILED);
		int green = Collections.frequency(statuses, ACTIVITY_COMPLETED);
		return new DeploymentSummaryDTO(red, statuses.size() - red - green, green);
	}

	/**
	 * Only a pending task can be cancelled. Its still-pending activities become cancelled, while
	 * finished ones keep their outcome. An unknown id throws NoSuchElementException.
	 */
	public void cancelDeploymentTask(int taskId) {
		DeploymentTaskDTO task = tasks.findById(taskId).orElseThrow();
		if (task.getStatus() != ACTIVITY_PENDING) {
			throw new IllegalStateException("Only a pending deployment can be cancelled");
		}
		task.setStatus(ACTIVITY_CANCELLED);
		task.getActivities().stream().filter(activity -> activity.getStatus() == ACTIVITY_PENDING)
				.forEach(activity -> activity.setStatus(ACTIVITY_CANCELLED));
		tasks.save(task);
	}

	public void deleteDeploymentTask(int taskId) {
		tasks.deleteById(taskId);
	}

	/**
	 * Empty when no server policy has been imported.
	 */
	public List<WebPackageSource> getAvailableWebPackageSources() {
		ServerPolicy policy = configuration.getServerPolicy();
		return policy == null ? List.of() : policy.getWebPackageSources();
	}

	public DeploymentToolInfo getDeploymentToolInformation() {
		return new DeploymentToolInfo(!getAvailableWebPackageSources().isEmpty(), getSavedNetworkCredentials() != null);
	}

	/**
	 * Stores the interval in minutes; getDeploymentModel reads it back as 0 when it is unset.
	 */
	public void updateDeploymentIntervalSetting(DeploymentInterval deploymentInterval) {
		configuration.saveSystemSetting(DEPLOYMENT_INTERVAL, String.valueOf(deploymentInterval.getMinutes()));
	}

	public DeploymentModelDTO getDeploymentModel() {
		return new DeploymentModelDTO(new DeploymentInterval(configuration.getSystemSettingAsInteger(DEPLOYMENT_INTERVAL)),
				getAvailableWebPackageSources(), getSavedNetworkCredentials());
	}

	/**
	 * Credentials are not stored on their own: those on the task with the highest id are reused,
	 * or null is returned when there are no tasks.
	 */
	public NetworkCredentials getSavedNetworkCredentials() {
		DeploymentTaskDTO latest = tasks.findFirstByOrderByIdDesc();
		return latest == null ? null : latest.getCredentials();
	}
}

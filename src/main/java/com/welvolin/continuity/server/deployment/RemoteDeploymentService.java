package com.welvolin.continuity.server.deployment;

import com.welvolin.continuity.common.util.net.InvalidIPAddressException;
import com.welvolin.continuity.core.domain.deployment.DeploymentActivityDTO;
import com.welvolin.continuity.core.domain.deployment.DeploymentInterval;
import com.welvolin.continuity.core.domain.deployment.DeploymentModelDTO;
import com.welvolin.continuity.core.domain.deployment.DeploymentSummaryDTO;
import com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO;
import com.welvolin.continuity.core.domain.deployment.DeploymentToolInfo;
import com.welvolin.continuity.core.domain.deployment.NetworkCredentials;
import com.welvolin.continuity.core.domain.deployment.WebPackageSource;

import java.util.List;

/**
 * <p>Remote deployment service exposes methods as a part of the Remote Agent Deployment feature.
 */
public interface RemoteDeploymentService {

	/**
	 * @deprecated use {@linkplain #newDeploymentTask(com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO)}
	 *
     * <p>Saves deployment task to DB, all os/driver checks are performed before saved, messages are set in deployment activities</p>
     *
     * @param deploymentTaskDTO to be saved, must be new
     * @throws InvalidIPAddressException if target server ip address value is invalid
     */
	@Deprecated
	void save(final DeploymentTaskDTO deploymentTaskDTO) throws InvalidIPAddressException ;

	/**
	 * <p>Saves new deployment task to DB and spawns deployment thread</p>
	 *
	 * @param deploymentTaskDTO to be saved, must be new
	 * @throws InvalidIPAddressException if target server ip address value is invalid
	 */
	void newDeploymentTask(final DeploymentTaskDTO deploymentTaskDTO) throws InvalidIPAddressException ;

	/**
	 * <p>Similar to {@linkplain #newDeploymentTask(com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO)} except is always creates new task so it takes id as null</p>
	 *
	 * <p>OB: Must be called with &lt;code&gt;deploymentTaskDTO.setId(null)&lt;/code&gt;</p>
	 *
 	 * @param deploymentTaskDTO to be saved, must be new
	 * @throws InvalidIPAddressException if target server ip address value is invalid
	 */
	void newClonedDeploymentTask(DeploymentTaskDTO deploymentTaskDTO) throws InvalidIPAddressException ;

	/**
	 * <p>Clones deployment task, assigning a new id to the clone and also a new progress object and new set of
	 * activities. Please note new children share name with the ones from cloned parent as the unique key of the
	 * activity is (name + deployment task) so every (clonedDeploymentTask + activities) can exist only
	 * within the context of one time model task.</p>
	 *
	 * @param taskId to be cloned, must be old
	 * @return the cloned deployment task
	 */
	DeploymentTaskDTO cloneDeploymentTask(int taskId);

	/**
	 * <p>Finds all completed deployments ({@linkplain com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO.DeploymentStatus#ACTIVITY_COMPLETED}))</p>
	 *
	 * @return all completed deployments ({@linkplain com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO.DeploymentStatus#ACTIVITY_COMPLETED}))
	 */
	List<DeploymentTaskDTO> getAllCompletedTasks();

	/**
 	* <p>Finds all non completed deployments ({@linkplain com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO.DeploymentStatus#ACTIVITY_PENDING}))</p>
 	*
 	* @return all pending deployments ({@linkplain com.welvolin.continuity.core.domain.deployment.DeploymentTaskDTO.DeploymentStatus#ACTIVITY_PENDING}))
 	*/
	List<DeploymentTaskDTO> getAllRunningTasks();
	
	/**
	 * <p>Used to poll deployment progress, it returns all activities including (lazy loaded) progress object(also with associated network interfaces?)</p>
	 * 
	 * @param taskId deployment task id to pull activities from
	 * @return List of activities for a given id
	 */
	List<DeploymentActivityDTO> listTaskActivities(int taskId);
	
	/**
	 * Provides read-only summary of how current "planned" items executed before.
	 * The red/amber/green statuses are:
	 *    red        1 check failed
	 *    amber      faulty check
	 *    green    no failed checks
	 * 
	 * @param taskId to return statistics for
	 * @return DeploymentSummary
	 */
	DeploymentSummaryDTO getTaskSummary(int taskId);

	/**
	 * If possible marks deployment pending with ({@DeploymentTaskStatus#ACTIVITY_CANCELLED}) status
	 * After call to this method and confirmation from a GUI a deployment task is deleted
	 * We rely on a ReaperTimer to mark orphan deployment as "lapsed"
	 * 
	 * @param taskId to be cancelled
	 * 
	 */
	void cancelDeploymentTask(int taskId);

	/**
	 * Wound break cancelled tasks but it should pass if cancel was not called before. Supports orphaned tasks deletion(Reaper timer + manual intervention)
	 * 
	 * @param taskId to be deleted
	 * 
	 */
	void deleteDeploymentTask(int taskId);

    /**
     * <p>Returns available(configured in policy) software sources</p>
     *
     * @return collection of package sources
     */
	List<WebPackageSource> getAvailableWebPackageSources();

    /**
     * <p> All server resources required by the deployment process </p>
     *
     * @return returns resources checks performed based on server policy settings
     */
	DeploymentToolInfo getDeploymentToolInformation();
	
	/**
	 * <p>Updates the deployment interval setting</p>
	 *
	 * @param deploymentInterval to be stored in user prefs
	 */
	void updateDeploymentIntervalSetting(DeploymentInterval deploymentInterval);
	
	/**
	 * <p>Returns the deployment model</p>
	 *
	 * @return deploymentModelDTO
	 */
	DeploymentModelDTO getDeploymentModel();

	/**
	 * @return NetworkCredentialsObjectForGui
	 */
	NetworkCredentials getSavedNetworkCredentials();
}

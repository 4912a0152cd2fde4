package com.welvolin.continuity.server.offlinebackup;

import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.offlinebackup.OfflineBackupMonitoringState;

/**
 * This interface represents services being provided by the server side for monitoring the offline backup process.
 */
public interface OfflineBackupMonitoringService {

    /**
     * Resets all the status indicative of an offline backup's progress, reset status could then be read by agent and
     * upgraded as to indicate different stages of the backup progress. Finally when the backup process is complete
     * the technical report will be issued to the technical report recipients.
     *
     */
    public void startMonitoringProgress();


    /**
     * Notifies the monitoring service that the server phase have been completed successfully. The next step in the
     * process is for the agents to complete.
     *
     */
    public void progressCompleted();

    /**
     * Notifies the monitoring service that the server phase of the progress has failed. Do not wait for
     * agents to complete, but fail the operation completely.
     *
     */
    public void progressFailed();

    /**
     * Reports specified (using {@code reason}) event and specified agent ({code @agentName}) being started
     * the offline backup process.
     *
     * @param agentName the name of the offline backup agents.
     * @param agentUser the name of the user/agent running the agent.
     */
    public void reportStartEvent(final String agentName, final User agentUser);

    /**
     * Reports successful event for an agent specified using its {@code agentName} that has finished the offline
     * backup process.
     *
     * @param agentName the name of the offline backup agents.
     * @param agentUser the name of the user/agent running the agent.
     */
    public void reportSuccessEvent(final String agentName, final User agentUser);

    /**
     * Reports failure event for the agent specified using its {@code agentName}. Failure is indicated by {@code reason}
     *
     * @param agentName the name of the offline backup agents.
     * @param agentUser the name of the user/agent running the agent.
     * @param reason the reason for failure.
     */
    public void reportFailEvent(final String agentName, final User agentUser, final String reason);


	/**
	 * @return the current offline backup state
	 */
	public OfflineBackupMonitoringState getOfflineBackupState();
	
	/**
	 * Notifies that offline backup server side archiving had begun
	 */
	public void archivingStarted();


	/**
	 * Notifies import service that extract is starting.
	 */
	public void extractStarting();


	/**
	 * Notifies import service that extracting did not complete successfully. Specified reason will be used for
	 * indicating the reason of failure in the final progress.
	 *
	 * @param reason the reason for failure
	 */
	public void extractingFailed(final String reason);


	/**
	 * Takes no reason, unlike extractingFailed and reportFailEvent, so it can only signal success;
	 * server side failures are reported through progressFailed or extractingFailed instead.
	 */
	public void serverComplete();


}

package com.welvolin.continuity.server.offlinebackup;

/**
 * <p>Defines the server side API for offline backup</p>
 */
public interface OfflineBackupService {

    /**
     * <p>Exports server configuration (encrypted) from key ring, policy and server attributes of the offline backup
     * operation into a byte array. This byte array then be stored on disk or transmitted to the agents by the agents.</p>
     *
     * <p>After the offline backup operation completes, the agent will import this encrypted byte array and share the
     * keyring needed to operate the agent with the right key (as determined by the user).</p>
     *
     * <p>Server will set progress to "in progress" when this method is called. The olb progress is then shared with
     * the agents and the owner of the olb task will appear on the report. All agents will be marked with this name
     * for monitoring.</p>
     *
     *
     * @return the exported server configuration
     */
	public byte[] exportServerConfiguration();

    /**
     * <p>Imports server configuration (should have been previously exported with the server task information)
     * into the server database. After all settings and keys have been imported, the server needs to be re-setup
     * through the import features on the admin GUI.</p>
     * 
     * <p>Setting the the server task configuration will set server progress to "in progress" and make all
     * imported agents will be marked with this name for monitoring. But, agents status must be set to "Not started"
     * if they left this state. This is necessary for reporting to work in ideal conditions.</p>
     * 
     */
	public void importServerConfiguration(final byte[] importedServerConfiguration);

    /**
     * <p>Export user containers into a folder specified by the agent (or the user). The user can
     * optionally encrypt the containers with passphrases which are not stored in the server database.</p>
     *
     * <p>This method is mainly called by the agent. It should be executed on a background thread since it can
     * take a while for large number of containers.</p>
     *
     * @param where filesystem path where the containers are to be exported to.
     * @param passphrases user supplied passphrases for the containers
     */
	public void exportUserContainers(final String where, final String... passphrases);

	/**
	 * Takes the same arguments as exportUserContainers. Calling it with no passphrases gives an
	 * empty array, not null, because of Java varargs.
	 */
	public void importUserContainers(final String where, final String... passphrases);

	/**
	 * Unlike validateImport, this takes no passphrases, so only the target location can be checked
	 * here.
	 */
	public void validateExport(final String where);
	
	/**
	 * Same argument shape as importUserContainers, so it can be run with the same values before
	 * the import.
	 */
	public void validateImport(final String where, final String... passphrases);
}

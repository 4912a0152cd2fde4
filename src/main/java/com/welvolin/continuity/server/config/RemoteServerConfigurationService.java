package com.welvolin.continuity.server.config;

import com.welvolin.continuity.core.config.ServerReportingScheduleSummary;
import com.welvolin.continuity.core.config.ServerSummary;
import com.welvolin.continuity.core.domain.ADDomain;
import com.welvolin.continuity.core.domain.ServerPolicy;
import com.welvolin.continuity.core.domain.report.config.MailConfigurationDTO;
import com.welvolin.continuity.core.domain.report.config.SaveMailConfigurationResult;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReportSchedule;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 *  Service handling all server configuration operations.
 */
public interface RemoteServerConfigurationService {

	/**
	 * <p>Retrieves {@link ServerPolicy} {@link PolicyWrapper} object used for carrying all server related policies</p>
	 *
	 * @return {@link ServerPolicy}
	 */
	ServerPolicy getServerPolicy();

    
	/**
	 * <p>Saves the {@code ServerPolicy}</p>
	 */
	void importServerPolicy(final ServerPolicy serverPolicy);

	/**
	 * <p>Retrieves {@link ServerSummary} object used to carry basic server configuration</p>
	 *
	 * @return {@link ServerSummary}
	 */
	ServerSummary getServerSummary();

	/**
	 * <p>Retrieves {@link ServerReportingScheduleSummary} object used to carry server reporting configuration</p>
	 *
	 * @see ServerReportingScheduleSummary
	 * @return {@link ServerReportingScheduleSummary}
	 */
	ServerReportingScheduleSummary getServerReportingScheduleSummary();

	/**
	 * <p>Saves system setting</p>
	 *
	 * @see com.welvolin.continuity.core.prefs.UserPreferences
	 * @param key - Name of preference ({@link com.welvolin.continuity.core.prefs.ServerSettings#}</a>)
	 * @param value - Value to be set
	 */
	void saveSystemSetting(final String key, final String value);

	/**
	 * <p>Saves system settings</p>
	 *
	 * @see com.welvolin.continuity.core.prefs.UserPreferences
	 * @param settings - Settings to be saved
	 */
	void saveSystemSettings(final Map<String, String> settings);

	/**
	 * <p>Gets system setting</p>
	 *
	 * @see com.welvolin.continuity.core.prefs.UserPreferences
	 * @param key - Name of preference ({@link com.welvolin.continuity.core.prefs.ServerSettings#}</a>)
	 *
	 * @return Value of named system setting
	 */
	String getSystemSetting(final String key);

	/**
	 * <p>Gets system setting</p>
	 *
	 * @see com.welvolin.continuity.core.prefs.UserPreferences
	 * @param key - Name of preference ({@link com.welvolin.continuity.core.prefs.ServerSettings#}</a>)
	 *
	 * @return Value of named system setting
	 */
	int getSystemSettingAsInteger(String key);

	/**
	 * <p>Lists all system settings</p>
	 *
	 * @see com.welvolin.continuity.core.prefs.UserPreferences
	 *
	 * @return Collection of all system setting of the server
	 */
	Properties listSystemSettings();

	/**
	 * <p>Saves consolidated report schedule defined by {@link ConsolidatedReportSchedule}</p>
	 *
	 * @param consolidatedReportSchedule - Value Object for report schedule
	 *
	 * TODO: Who is calling this?
	 */
	void saveConsolidatedReportSchedule(final ConsolidatedReportSchedule consolidatedReportSchedule);

	/**
	 * <p>Sets up a new business report schedule timer with the provided values</p>
	 *
	 * @param schedule - Quartz expression defining schedule, rejected if not valid
	 */
	void rescheduleBusinessReport(final String schedule);

	/**
	 * <p>Sets up a new technical report schedule timer with the provided values</p>
	 *
	 * @param schedule - Quartz expression defining schedule, rejected if not valid
	 */
	void rescheduleTechnicalReport(final String schedule);

	/**
	 * <p>Retrieves absolute path of the server disks for the database engine</p>
	 *
	 * @return absolute path of the server database dir
	 */
	String getContainersDatabaseDirectory();

    /**
     * <p>Retrieves absolute path of the server disks for containers data</p>
     *
     * @return absolute path of the containers dir
     */
	String getContainersDataDirectory();

	/**
	 * <p>Returns the currently configured mail settings {@code MailConfigurationDTO} for the server</p>
	 * @return {@code MailConfigurationDTO}
	 */
	MailConfigurationDTO getMailConfigurationSettings();

    /**
     * <p>Save configuration to enable mail communication to the specified email server</p>
     *
     * @param configuration the mail settings to persist {@code MailConfigurationDTO}
     * @return SaveMailConfigurationResult the result of the operation success/failure, error messages
     *         are contained here if failure
     */
	SaveMailConfigurationResult saveMailConfiguration(final MailConfigurationDTO configuration);

	/**
	 * <p>Is there at least one report recipient configured?</p>
	 * <p>If so this implies that at least one of the business reports or
	 * technical report is enabled</p>
	 *
	 * @return whether there is at least one recipient configured
	 */
	boolean reportRecipientsConfigured();

    /**
     * <p>Does the server have a mail settings configuration</p>
     *
     * @return whether or not mail settings have been configured
     */
	boolean hasMailSettingsBeenConfigured();

    /**
     * <p>List of active directory domains configured on the server</p>
     *
     * @return List<ADDomain> a list of configured AD domains (@see {@link ADDomain})
     */
	List<ADDomain> getActiveDirectoryDomains();

	/**
	 * <p>Retrieves server security UUID</p>
	 *
	 * @return server security UUID (as a String)
	 */
	String getServerUUID();

	/**
	 * <p>Verifies server security UUID.</p>
	 *
	 * <p>In ideal situation server validates itself.In case of attempted database restore verification
	 * will run and will return true (if passed) or throw exception if failed</p>
	 *
	 * @param serverUUID - Security UUID to be physically verified against key store
	 *
	 */
	void verifyServerUUID(final String serverUUID);

	/**
	 * <p>is server available</p>
	 *
	 * @return true if server is available
	 */
	boolean isServerConnectionAvailable();

	/**
	 * @return server time zone as a String
	 */
	String getTimeZone();
}

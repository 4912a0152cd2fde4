/*
 * Keeps server-wide configuration as name/value SystemSetting rows plus one ServerPolicy row with
 * id 1, and ties two of those settings to Quartz report jobs. On startup it creates a random
 * server UUID if none is stored, saves it as a setting and writes the same text to a keystore file
 * in the home folder. It then registers each stored report schedule that still fires. Other
 * methods read and write through getSystemSetting and saveSystemSetting, where an absent row and a
 * null value mean the same thing.
 */
package com.welvolin.continuity.server.config;

import static com.welvolin.continuity.core.prefs.UserPreferences.*;

import com.welvolin.continuity.core.config.ServerReportingScheduleSummary;
import com.welvolin.continuity.core.config.ServerSummary;
import com.welvolin.continuity.core.domain.ADDomain;
import com.welvolin.continuity.core.domain.LDAPServer;
import com.welvolin.continuity.core.domain.ServerPolicy;
import com.welvolin.continuity.core.domain.report.config.MailConfigurationDTO;
import com.welvolin.continuity.core.domain.report.config.SaveMailConfigurationResult;
import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReportSchedule;
import com.welvolin.continuity.server.user.LDAPServerRepository;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import javax.annotation.PostConstruct;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
@Transactional
@RequiredArgsConstructor
public class RemoteServerConfigurationServiceImpl implements RemoteServerConfigurationService {

	private final SystemSettingRepository settings;
	private final ServerPolicyRepository serverPolicies;
	private final LDAPServerRepository ldapServers;
	private final RemoteUserService users;
	private final Scheduler scheduler;
	private final Environment environment;

	/**
	 * Root folder for the keystore file and for the default database and containers folders.
	 */
	@Value("${continuity.home}")
	private File home;

	/**
	 * Runs once after injection. The keystore file is written only when the UUID is first created,
	 * and verifyServerUUID compares against it later. Stored schedules are checked with fires
	 * first, so a malformed or exhausted expression is skipped instead of making schedule throw
	 * and startup fail.
	 */
	@PostConstruct
	@SneakyThrows
	void start() {
		if (getServerUUID() == null) {
			String uuid = UUID.randomUUID().toString();
			saveSystemSetting(SERVER_UUID, uuid);
			Files.writeString(new File(home, "keystore").toPath(), uuid);
		}
		for (String key : List.of(BUSINESS_REPORT_SCHEDULE, TECHNICAL_REPORT_SCHEDULE)) {
			String schedule = getSystemSetting(key);
			if (schedule != null && fires(schedule)) {
				schedule(key, schedule);
			}
		}
	}

	/**
	 * True only for a valid Quartz cron expression that has at least one fire time after now. An
	 * expression whose year field lies wholly in the past yields null here, and so false.
	 */
	@SneakyThrows
	private static boolean fires(String schedule) {
		return CronExpression.isValidExpression(schedule)
				&& new CronExpression(schedule).getNextValidTimeAfter(new Date()) != null;
	}

	/**
	 * The job is named after the setting key, which is how ReportJob tells business from
	 * technical. The old job is deleted first because Quartz's scheduleJob rejects a job key that
	 * already exists.
	 */
	@SneakyThrows
	private void schedule(String key, String schedule) {
		if (!fires(schedule)) {
			throw new IllegalArgumentException("Not a valid Quartz expression that fires again: " + schedule);
		}
		saveSystemSetting(key, schedule);
		scheduler.deleteJob(new JobKey(key));
		scheduler.scheduleJob(JobBuilder.newJob(ReportJob.class).withIdentity(key).build(),
				TriggerBuilder.newTrigger().withSchedule(CronScheduleBuilder.cronSchedule(schedule)).build());
	}

	public ServerPolicy getServerPolicy() {
		return serverPolicies.findById(1).orElse(null);
	}

	/**
	 * Forcing id 1 makes an import overwrite the single policy row instead of adding another. The
	 * package sources are copied into a new ArrayList before saving.
	 */
	public void importServerPolicy(ServerPolicy serverPolicy) {
		serverPolicy.setId(1);
		serverPolicy.setWebPackageSources(new ArrayList<>(serverPolicy.getWebPackageSources()));
		serverPolicies.save(serverPolicy);
	}

	/**
	 * The server name is null when no policy exists. The port comes from local.server.port and is
	 * 0 when that property is unset.
	 */
	public ServerSummary getServerSummary() {
		ServerPolicy policy = getServerPolicy();
		return new ServerSummary(policy == null ? null : policy.getServerName(), getServerUUID(), getTimeZone(),
				environment.getProperty("local.server.port", Integer.class, 0), users.countUsers(), users.countActiveUsers());
	}

	/**
	 * The consolidated schedule is built only when a next-run setting exists. It holds epoch
	 * milliseconds, as written by saveConsolidatedReportSchedule, and the interval reads as 0 days
	 * when unset.
	 */
	public ServerReportingScheduleSummary getServerReportingScheduleSummary() {
		String nextRun = getSystemSetting(CONSOLIDATED_REPORT_NEXT_RUN);
		return new ServerReportingScheduleSummary(getSystemSetting(BUSINESS_REPORT_SCHEDULE),
				getSystemSetting(TECHNICAL_REPORT_SCHEDULE), getSystemSetting(BUSINESS_REPORT_RECIPIENTS),
				getSystemSetting(TECHNICAL_REPORT_RECIPIENTS), nextRun == null ? null : new ConsolidatedReportSchedule(
						new Date(Long.parseLong(nextRun)), getSystemSettingAsInteger(CONSOLIDATED_REPORT_INTERVAL_DAYS)));
	}

	/**
	 * A null value deletes the row instead of storing null. Deleting a key that is not stored does
	 * nothing.
	 */
	public void saveSystemSetting(String key, String value) {
		if (value == null) {
			settings.findById(key).ifPresent(settings::delete);
		} else {
			settings.save(new SystemSetting(key, value));
		}
	}

	/**
	 * The parameter shadows the repository field, but saveSystemSetting still uses the field. Null
	 * values in the map remove those settings.
	 */
	public void saveSystemSettings(Map<String, String> settings) {
		settings.forEach(this::saveSystemSetting);
	}

	public String getSystemSetting(String key) {
		return settings.findById(key).map(SystemSetting::getValue).orElse(null);
	}

	/**
	 * An unset setting reads as 0. A stored value that is not an integer makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public int getSystemSettingAsInteger(String key) {
		String value = getSystemSetting(key);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public Properties listSystemSettings() {
		Properties properties = new Properties();
		settings.findAll().forEach(setting -> properties.setProperty(setting.getName(), setting.getValue()));
		return properties;
	}

	/**
	 * Writes the forms that getServerReportingScheduleSummary parses back. For example, a next run
	 * one day after the epoch is stored as 86400000.
	 */
	public void saveConsolidatedReportSchedule(ConsolidatedReportSchedule consolidatedReportSchedule) {
		saveSystemSetting(CONSOLIDATED_REPORT_NEXT_RUN, String.valueOf(consolidatedReportSchedule.getNextRun().getTime()));
		saveSystemSetting(CONSOLIDATED_REPORT_INTERVAL_DAYS, String.valueOf(consolidatedReportSchedule.getIntervalDays()));
	}

	/**
	 * Throws IllegalArgumentException before saving anything if the expression never fires again.
	 */
	public void rescheduleBusinessReport(String schedule) {
		schedule(BUSINESS_REPORT_SCHEDULE, schedule);
	}

	public void rescheduleTechnicalReport(String schedule) {
		schedule(TECHNICAL_REPORT_SCHEDULE, schedule);
	}

	/**
	 * A configured folder takes precedence. Otherwise the absolute path of a folder under home is
	 * used, here database and containers in the next method.
	 */
	public String getContainersDatabaseDirectory() {
		return Objects.requireNonNullElse(getSystemSetting(CONTAINERS_DATABASE_DIR),
				new File(home, "database").getAbsolutePath());
	}

	public String getContainersDataDirectory() {
		return Objects.requireNonNullElse(getSystemSetting(CONTAINERS_DATA_DIR),
				new File(home, "containers").getAbsolutePath());
	}

	/**
	 * The port reads as 0 when unset, and SSL as false, because Boolean.parseBoolean returns false
	 * for null.
	 */
	public MailConfigurationDTO getMailConfigurationSettings() {
		return new MailConfigurationDTO(getSystemSetting(SMTP_SERVER), getSystemSettingAsInteger(SMTP_PORT),
				getSystemSetting(MAIL_USER), getSystemSetting(MAIL_PASSWORD), getSystemSetting(MAIL_FROM),
				Boolean.parseBoolean(getSystemSetting(SMTP_SSL)), getSystemSetting(BUSINESS_REPORT_RECIPIENTS),
				getSystemSetting(TECHNICAL_REPORT_RECIPIENTS));
	}

	/**
	 * Nothing is written unless all three checks pass, and every failing check adds a message. For
	 * example, a blank server and port 0 give two messages and success false. Optional fields
	 * passed as null delete their stored settings.
	 */
	public SaveMailConfigurationResult saveMailConfiguration(MailConfigurationDTO configuration) {
		List<String> messages = new ArrayList<>();
		if (!StringUtils.hasText(configuration.getSmtpServer())) {
			messages.add("The SMTP server is missing");
		}
		if (configuration.getSmtpPort() <= 0) {
			messages.add("The SMTP port is missing");
		}
		if (!StringUtils.hasText(configuration.getFrom())) {
			messages.add("The sender address is missing");
		}
		if (messages.isEmpty()) {
			Map<String, String> mail = new HashMap<>();
			mail.put(SMTP_SERVER, configuration.getSmtpServer());
			mail.put(SMTP_PORT, String.valueOf(configuration.getSmtpPort()));
			mail.put(MAIL_USER, configuration.getUserName());
			mail.put(MAIL_PASSWORD, configuration.getPassword());
			mail.put(MAIL_FROM, configuration.getFrom());
			mail.put(SMTP_SSL, String.valueOf(configuration.isSmtpSSL()));
			mail.put(BUSINESS_REPORT_RECIPIENTS, configuration.getBusinessReportRecipients());
			mail.put(TECHNICAL_REPORT_RECIPIENTS, configuration.getTechnicalReportRecipients());
			saveSystemSettings(mail);
		}
		return new SaveMailConfigurationResult(messages.isEmpty(), messages);
	}

	public boolean reportRecipientsConfigured() {
		return StringUtils.hasText(getSystemSetting(BUSINESS_REPORT_RECIPIENTS))
				|| StringUtils.hasText(getSystemSetting(TECHNICAL_REPORT_RECIPIENTS));
	}

	/**
	 * Looks only at the SMTP server, which saveMailConfiguration stores together with a valid port
	 * and sender.
	 */
	public boolean hasMailSettingsBeenConfigured() {
		return getSystemSetting(SMTP_SERVER) != null;
	}

	/**
	 * Gives one ADDomain per distinct non-null domain, so two LDAP servers in the same domain
	 * produce one entry.
	 */
	public List<ADDomain> getActiveDirectoryDomains() {
		return ldapServers.findAll().stream().map(LDAPServer::getDomain).filter(Objects::nonNull).distinct()
				.map(ADDomain::new).toList();
	}

	public String getServerUUID() {
		return getSystemSetting(SERVER_UUID);
	}

	/**
	 * Passes only when the caller's UUID equals the stored UUID and the keystore file holds
	 * exactly the same text. A mismatch throws IllegalStateException, and a missing file throws
	 * the IOException from Files.readString.
	 */
	@SneakyThrows
	public void verifyServerUUID(String serverUUID) {
		String stored = getServerUUID();
		if (!stored.equals(serverUUID) || !stored.equals(Files.readString(new File(home, "keystore").toPath()))) {
			throw new IllegalStateException("The server UUID does not match this server's key store");
		}
	}

	public boolean isServerConnectionAvailable() {
		return true;
	}

	public String getTimeZone() {
		return TimeZone.getDefault().getID();
	}
}

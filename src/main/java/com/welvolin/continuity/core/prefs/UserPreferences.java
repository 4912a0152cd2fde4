/*
 * Non-instantiable holder of the string keys for stored settings: storage directories, reserved
 * disk space, server identity and license, deployment interval, report schedules and recipients,
 * and mail. RemoteAdminServiceImpl reads the reserved disk space key through the configuration
 * service, so renaming a key orphans any value already stored under it.
 */
package com.welvolin.continuity.core.prefs;

public final class UserPreferences {
	public static final String CONTAINERS_DATABASE_DIR = "containers.database.dir";
	public static final String CONTAINERS_DATA_DIR = "containers.data.dir";
	/**
	 * Its value must be a decimal long in bytes; getServerReservedDiskSpace reads an unset value
	 * as 0.
	 */
	public static final String SERVER_RESERVED_DISK_SPACE = "server.reserved.disk.space";
	public static final String SERVER_UUID = "server.uuid";
	public static final String SERVER_LICENSE = "server.license";
	public static final String DEPLOYMENT_INTERVAL = "deployment.interval.minutes";
	public static final String BUSINESS_REPORT_SCHEDULE = "report.business.schedule";
	public static final String TECHNICAL_REPORT_SCHEDULE = "report.technical.schedule";
	public static final String CONSOLIDATED_REPORT_NEXT_RUN = "report.consolidated.next.run";
	public static final String CONSOLIDATED_REPORT_INTERVAL_DAYS = "report.consolidated.interval.days";
	public static final String BUSINESS_REPORT_RECIPIENTS = "report.business.recipients";
	public static final String TECHNICAL_REPORT_RECIPIENTS = "report.technical.recipients";
	public static final String FEEDBACK_RECIPIENTS = "report.feedback.recipients";
	public static final String SMTP_SERVER = "mail.smtp.server";
	public static final String SMTP_PORT = "mail.smtp.port";
	public static final String SMTP_SSL = "mail.smtp.ssl";
	public static final String MAIL_USER = "mail.user";
	public static final String MAIL_PASSWORD = "mail.password";
	public static final String MAIL_FROM = "mail.from";

	/**
	 * Private constructor prevents instances; the class only groups constants.
	 */
	private UserPreferences() {
	}
}

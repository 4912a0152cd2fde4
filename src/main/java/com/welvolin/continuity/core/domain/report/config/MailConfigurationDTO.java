/*
 * Serializable mail settings: SMTP server, port and SSL flag, login, sender and the two report
 * recipient lists as strings. Each field has a like-named key in UserPreferences.
 */
package com.welvolin.continuity.core.domain.report.config;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MailConfigurationDTO implements Serializable {
	private String smtpServer;
	private int smtpPort;
	private String userName;
	private String password;
	private String from;
	private boolean smtpSSL;
	private String businessReportRecipients;
	private String technicalReportRecipients;
}

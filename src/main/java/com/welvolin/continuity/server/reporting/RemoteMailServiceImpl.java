/*
 * Delivers queued mail items over SMTP using the server's stored mail settings. The static helpers
 * that build a sender and a message are also used to send test mail with no queued item.
 */
package com.welvolin.continuity.server.reporting;

import com.welvolin.continuity.core.domain.report.config.MailConfigurationDTO;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import lombok.RequiredArgsConstructor;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class RemoteMailServiceImpl implements RemoteMailService {

	private final MailItemRepository mailItems;
	private final RemoteServerConfigurationService configuration;

	static JavaMailSenderImpl sender(MailConfigurationDTO mail) {
		JavaMailSenderImpl sender = new JavaMailSenderImpl();
		sender.setHost(mail.getSmtpServer());
		sender.setPort(mail.getSmtpPort());
		sender.setUsername(mail.getUserName());
		sender.setPassword(mail.getPassword());
		// SMTP authentication is switched on only when a user name is set.
		sender.getJavaMailProperties().put("mail.smtp.auth", String.valueOf(mail.getUserName() != null));
		sender.getJavaMailProperties().put("mail.smtp.ssl.enable", String.valueOf(mail.isSmtpSSL()));
		return sender;
	}

	static SimpleMailMessage message(String from, String recipients, String subject, String body) {
		SimpleMailMessage message = new SimpleMailMessage();
		message.setFrom(from);
		// Splits on commas and trims the spaces around them, so "x , y" yields the two recipients
		// x and y.
		message.setTo(recipients.split("\\s*,\\s*"));
		message.setSubject(subject);
		message.setText(body);
		return message;
	}

	public void send(int id) {
		// An unknown id fails before the settings check. The sent flag is set only after delivery
		// returns, so a failed send leaves it false.
		MailItem item = mailItems.findById(id).orElseThrow(() -> new IllegalArgumentException("Unknown mail item " + id));
		if (!configuration.hasMailSettingsBeenConfigured()) {
			throw new IllegalStateException("The mail settings are not configured");
		}
		MailConfigurationDTO mail = configuration.getMailConfigurationSettings();
		sender(mail).send(message(mail.getFrom(), item.getRecipients(), item.getSubject(), item.getBody()));
		item.setSent(true);
	}
}

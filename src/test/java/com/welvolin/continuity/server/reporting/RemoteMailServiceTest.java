package com.welvolin.continuity.server.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.welvolin.continuity.core.domain.report.config.MailConfigurationDTO;
import com.welvolin.continuity.server.RemoteServiceTest;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;

class RemoteMailServiceTest extends RemoteServiceTest {

	@RegisterExtension
	static final GreenMailExtension SMTP = new GreenMailExtension(ServerSetupTest.SMTP);

	@Autowired
	private MailItemRepository mailItems;

	@Test
	void sendsAStoredMailItemThroughTheConfiguredServer() throws Exception {
		MailItem item = new MailItem();
		item.setRecipients("a@example.com, b@example.com");
		item.setSubject("Report");
		item.setBody("All is well");
		int id = mailItems.save(item).getId();
		remote(RemoteServerConfigurationService.class).saveMailConfiguration(new MailConfigurationDTO("127.0.0.1",
				ServerSetupTest.SMTP.getPort(), null, null, "server@example.com", false, null, null));

		remote(RemoteMailService.class).send(id);

		MimeMessage[] received = SMTP.getReceivedMessages();
		assertEquals(2, received.length);
		assertEquals("Report", received[0].getSubject());
		assertTrue(mailItems.findById(id).get().isSent());
		assertThrows(IllegalArgumentException.class, () -> remote(RemoteMailService.class).send(-1));
	}
}

/*
 * Keeps the server licence as a Base64 setting and reads it as an XML document whose licensee,
 * seats and expiry elements make up a LicenseSummary. importLicense parses the bytes before
 * storing them, so a document that does not parse is never stored by it. Validation requires a
 * stored licence whose expiry is not before today.
 */
package com.welvolin.continuity.server.license;

import static com.welvolin.continuity.core.prefs.UserPreferences.SERVER_LICENSE;

import com.welvolin.continuity.core.domain.license.LicenseSummary;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.Base64;
import javax.xml.parsers.DocumentBuilderFactory;
import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;
import org.w3c.dom.Element;

@Service
@RequiredArgsConstructor
public class RemoteLicenseServiceImpl implements RemoteLicenseService {

	private final RemoteServerConfigurationService configuration;

	/**
	 * Returns the trimmed text of the first element with that tag anywhere under the root. A
	 * missing tag makes item(0) null, and the resulting exception reaches summary.
	 */
	private static String text(Element license, String name) {
		return license.getElementsByTagName(name).item(0).getTextContent().trim();
	}

	/**
	 * Every problem becomes IllegalArgumentException with the cause attached, whether it is
	 * malformed XML, a missing tag, a non-numeric seats value or an expiry not in ISO yyyy-MM-dd
	 * form.
	 */
	private static LicenseSummary summary(byte[] bytes) {
		try {
			Element license = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(bytes)).getDocumentElement();
			return new LicenseSummary(text(license, "licensee"), Integer.parseInt(text(license, "seats")),
					LocalDate.parse(text(license, "expiry")));
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a licence document: " + e, e);
		}
	}

	public void importLicense(byte[] bytes) {
		summary(bytes);
		configuration.saveSystemSetting(SERVER_LICENSE, Base64.getEncoder().encodeToString(bytes));
	}

	/**
	 * Returns null when no licence is stored; otherwise the original bytes decoded from Base64.
	 */
	public byte[] exportLicense() {
		String license = configuration.getSystemSetting(SERVER_LICENSE);
		return license == null ? null : Base64.getDecoder().decode(license);
	}

	public LicenseSummary retrieveLicense() {
		byte[] license = exportLicense();
		return license == null ? null : summary(license);
	}

	/**
	 * Saving null deletes the setting, so later reads find no licence.
	 */
	public void clearLicense() {
		configuration.saveSystemSetting(SERVER_LICENSE, null);
	}

	/**
	 * A licence that expires today still passes, because only an expiry strictly before today
	 * fails.
	 */
	public void validateLicense() {
		LicenseSummary license = retrieveLicense();
		if (license == null || license.getExpiry().isBefore(LocalDate.now())) {
			throw new IllegalStateException("No licence is installed, or it has expired");
		}
	}
}

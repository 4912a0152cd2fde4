/*
 * Reads and edits an INI-style update list under the continuity home directory. The file is split
 * into bracketed sections, and each section is parsed as Properties. Listing reports each
 * section's name, version and active flag, while activation rewrites the whole file.
 */
package com.welvolin.continuity.server.update;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RemoteUpdateServiceImpl implements RemoteUpdateService {

	@Value("${continuity.home}/updates/updates.ini")
	private File ini;

	private String[] sections() {
		// The lookahead splits before each line that starts with a bracket and keeps the bracket
		// in the section. Text before the first header forms its own section, and an empty file
		// yields one empty section.
		return new String(getUpdatesIni()).split("(?m)^(?=\\[)");
	}

	@SneakyThrows
	private static Properties properties(String section) {
		Properties properties = new Properties();
		properties.load(new StringReader(section));
		return properties;
	}

	@SneakyThrows
	public byte[] getUpdatesIni() {
		// A missing file reads as empty, so no updates are listed.
		return ini.exists() ? Files.readAllBytes(ini.toPath()) : new byte[0];
	}

	@SneakyThrows
	public void activateUpdate(String name, String version) {
		StringBuilder updates = new StringBuilder();
		boolean found = false;
		for (String section : sections()) {
			Properties update = properties(section);
			if (name.equals(update.getProperty("name")) && version.equals(update.getProperty("version"))) {
				// Drops any existing active= lines, then appends active=true and a blank line.
				// Other sections are written back unchanged and in order.
				section = section.replaceAll("(?m)^active\\s*=.*\\R?", "").stripTrailing() + "\nactive=true\n\n";
				found = true;
			}
			updates.append(section);
		}
		if (!found) {
			throw new IllegalArgumentException("No update " + name + " " + version + " is listed");
		}
		Files.writeString(ini.toPath(), updates);
	}

	public List<Update> listUpdates() {
		return Arrays.stream(sections()).map(RemoteUpdateServiceImpl::properties)
				.filter(update -> update.containsKey("name")).map(update -> new Update(update.getProperty("name"),
						update.getProperty("version"), Boolean.parseBoolean(update.getProperty("active")))).toList();
	}
}

/*
 * Stand-in for the remote installation of an agent on another machine, which cannot be done here: it refuses a
 * target address that does not resolve and records each installation in logs/deployment.log under the home.
 */
package com.welvolin.continuity.server.deployment;

import com.welvolin.continuity.core.domain.deployment.NetworkCredentials;
import com.welvolin.continuity.core.domain.deployment.WebPackageSource;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AgentInstallerStandIn implements AgentInstaller {

	@Value("${continuity.home}/logs/deployment.log")
	private File log;

	public String install(String address, NetworkCredentials credentials, WebPackageSource packageSource)
			throws IOException {
		InetAddress.getByName(address);
		Files.writeString(log.toPath(), address + " " + credentials.getUsername() + " " + packageSource.getUrl() + "\n",
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "Installation recorded";
	}
}

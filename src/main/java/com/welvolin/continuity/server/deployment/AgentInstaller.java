package com.welvolin.continuity.server.deployment;

import com.welvolin.continuity.core.domain.deployment.NetworkCredentials;
import com.welvolin.continuity.core.domain.deployment.WebPackageSource;
import java.io.IOException;

/**
 * Installs the agent on a target machine; answers a message, or throws with the reason.
 */
public interface AgentInstaller {

	/**
	 * The address is a task target. The returned message is stored on the activity, and any thrown
	 * exception marks that target failed.
	 */
	String install(String address, NetworkCredentials credentials, WebPackageSource packageSource) throws IOException;
}

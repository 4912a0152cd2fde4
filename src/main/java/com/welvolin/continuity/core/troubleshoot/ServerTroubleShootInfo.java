/*
 * Serializable diagnostics snapshot built by getTroubleShootInfo: Java version, operating system,
 * JVM maximum and free memory, both container directories, free data space and the system
 * settings.
 */
package com.welvolin.continuity.core.troubleshoot;

import java.io.Serializable;
import java.util.Properties;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ServerTroubleShootInfo implements Serializable {
	private String javaVersion;
	private String operatingSystem;
	private long maxMemory;
	private long freeMemory;
	private String containersDatabaseDirectory;
	private String containersDataDirectory;
	private long containersDataFreeSpace;
	private Properties settings;
}

/*
 * Serializable map from a string key to the date of that key's last backup.
 */
package com.welvolin.continuity.core.report;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ServerProtectionDetails implements Serializable {
	private Map<String, Date> lastBackups;
}

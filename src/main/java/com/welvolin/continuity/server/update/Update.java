/*
 * Serializable update record of name, version and active flag; Lombok supplies accessors, equality
 * and constructor.
 */
package com.welvolin.continuity.server.update;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Update implements Serializable {
	private String name;
	private String version;
	private boolean active;
}

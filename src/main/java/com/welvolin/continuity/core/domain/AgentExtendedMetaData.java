/*
 * Embeddable pair of strings, operating system and host address, whose fields are stored as
 * columns of the owning entity's table.
 */
package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import javax.persistence.Embeddable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
@AllArgsConstructor
public class AgentExtendedMetaData implements Serializable {
	private String operatingSystem;
	private String hostAddress;
}

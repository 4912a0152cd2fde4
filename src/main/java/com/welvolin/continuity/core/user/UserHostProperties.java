/*
 * Serializable view of one user's id and name, together with the same two agent metadata types
 * that the User entity embeds.
 */
package com.welvolin.continuity.core.user;

import com.welvolin.continuity.core.domain.AgentExtendedMetaData;
import com.welvolin.continuity.core.domain.AgentMetaData;
import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class UserHostProperties implements Serializable {
	private int userId;
	private String username;
	private AgentMetaData agentMetaData;
	private AgentExtendedMetaData agentExtendedMetaData;
}

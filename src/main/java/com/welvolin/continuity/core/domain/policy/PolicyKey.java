package com.welvolin.continuity.core.domain.policy;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Names a policy revision; a policy id of 0 asks for a new policy.
 */
@Data
@AllArgsConstructor
public class PolicyKey implements Serializable {
	/**
	 * Equality includes the name, so the same id and revision under another name differ.
	 */
	private int policyId;
	private String name;
	private int revision;
}

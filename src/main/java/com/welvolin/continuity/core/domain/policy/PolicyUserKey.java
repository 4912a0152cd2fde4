/*
 * Serializable value pairing a policy id with a user id, compared on both fields.
 */
package com.welvolin.continuity.core.domain.policy;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PolicyUserKey implements Serializable {
	private int policyId;
	private int userId;
}

/*
 * Fields for editing one user by id; unlike userId, the boxed fields may be null.
 */
package com.welvolin.continuity.core.user;

import java.io.Serializable;
import lombok.Data;

@Data
public class MultiUserEditFields implements Serializable {
	private int userId;
	private Long accountSize;
	private Integer groupId;
	private Boolean enabled;
}

package com.welvolin.continuity.core.user;

import java.io.Serializable;
import lombok.Data;

/**
 * The changes to one user's account; a null field leaves that setting as it is.
 */
@Data
public class MultiUserEditFields implements Serializable {
	private int userId;
	private Long accountSize;
	private Integer groupId;
	private Boolean enabled;
}

package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Arguments follow field order; the adjacent longs and booleans can be swapped and still compile.
 */
@Data
@AllArgsConstructor
public class UserAccountInfo implements Serializable {
	private int userId;
	private String username;
	private long accountSize;
	private long accountUsed;
	private boolean active;
	private boolean clearingRequested;
	private boolean cleared;
}

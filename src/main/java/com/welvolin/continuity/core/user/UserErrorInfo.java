/*
 * Serializable pair of a user id and a message text.
 */
package com.welvolin.continuity.core.user;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class UserErrorInfo implements Serializable {
	private int userId;
	private String message;
}

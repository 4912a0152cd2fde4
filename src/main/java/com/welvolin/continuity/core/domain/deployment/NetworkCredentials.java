/*
 * Embeddable username and password pair; when embedded in a deployment task, both fields become
 * columns of the task's table.
 */
package com.welvolin.continuity.core.domain.deployment;

import java.io.Serializable;
import javax.persistence.Embeddable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
@AllArgsConstructor
public class NetworkCredentials implements Serializable {
	private String username;
	private String password;
}

/*
 * JPA entity naming a group of servers by a unique name, with a generated id and an active flag
 * that starts as true.
 */
package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import lombok.Data;

@Data
@Entity
public class ServerGroup implements Serializable {
	@Id
	@GeneratedValue
	private Integer id;
	@Column(unique = true)
	private String serverGroupName;
	private boolean active = true;
}

/*
 * JPA entity stored in the USER_GROUPS table, with a generated id, a unique name, an active flag
 * that starts as true and an optional policy id.
 */
package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

@Data
@Entity
@Table(name = "USER_GROUPS")
public class Group implements Serializable {
	@Id
	@GeneratedValue
	private Integer id;
	@Column(unique = true)
	private String name;
	private boolean active = true;
	private Integer policyId;
}

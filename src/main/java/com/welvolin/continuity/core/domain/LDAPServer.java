/*
 * JPA entity with a generated id, a host and a domain, both stored as plain columns with no
 * uniqueness constraint.
 */
package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import lombok.Data;

@Data
@Entity
public class LDAPServer implements Serializable {
	@Id
	@GeneratedValue
	private Integer id;
	private String host;
	private String domain;
}

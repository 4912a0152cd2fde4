/*
 * JPA entity for a server with a generated id, a unique name, host, port, an active flag starting
 * as true, and a server group loaded eagerly together with it.
 */
package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import lombok.Data;

@Data
@Entity
public class Server implements Serializable {
	@Id
	@GeneratedValue
	private Integer id;
	@Column(unique = true)
	private String serverName;
	private String host;
	private int port;
	private boolean active = true;
	@ManyToOne(fetch = FetchType.EAGER)
	private ServerGroup group;
}

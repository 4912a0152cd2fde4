/*
 * JPA entity for a user in the USERS table: login and directory names, password hash, flags,
 * storage quota and usage, failover and pairing data, roles, attributes and embedded agent
 * details. The group, roles and attributes all load eagerly with the user, and enum fields are
 * stored by name, so renaming a constant breaks rows already stored.
 */
package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import lombok.Data;

@Data
@Entity
@Table(name = "USERS")
public class User implements Serializable {
	@Id
	@GeneratedValue
	private Integer id;
	@Column(unique = true)
	private String username;
	/** Hash of the password, as made by the server. */
	private String password;
	private String distinguishedName;
	private String activeDirectoryUserName;
	private boolean enabled = true;
	private boolean active = true;
	private Integer policyId;
	private boolean computer;
	@ManyToOne(fetch = FetchType.EAGER)
	private Group group;
	@ElementCollection(fetch = FetchType.EAGER)
	@Enumerated(EnumType.STRING)
	private Set<Role> roles = EnumSet.noneOf(Role.class);
	@ElementCollection(fetch = FetchType.EAGER)
	private Map<Integer, String> attributes = new HashMap<>();
	private long accountSize;
	private long accountUsed;
	private boolean clearingRequested;
	private boolean cleared;
	private String failOverServer;
	private String pairingId;
	private long checkpointStartId;
	@Enumerated(EnumType.STRING)
	private SecureWipeStatus wipeStatus = SecureWipeStatus.NONE;
	@Embedded
	private AgentMetaData agentMetaData;
	@Embedded
	private AgentExtendedMetaData agentExtendedMetaData;
}

/*
 * JPA entity holding one revision of a policy: a generated row id kept apart from the policy id,
 * the revision number, name, schema version, content bytes as a large object, and timestamps.
 */
package com.welvolin.continuity.core.domain.policy;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import lombok.Data;

@Data
@Entity
public class Policy implements Serializable {
	@Id
	@GeneratedValue
	private Long id;
	private int policyId;
	private int revision;
	private String name;
	private int schemaVersion;
	@Lob
	private byte[] content;
	private Date created;
	private Date lastModified;
}

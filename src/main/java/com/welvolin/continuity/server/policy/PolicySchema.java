/*
 * JPA entity holding one policy XML Schema, keyed by its integer version, with the XSD bytes
 * stored as a large object.
 */
package com.welvolin.continuity.server.policy;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class PolicySchema {
	@Id
	private int version;
	@Lob
	private byte[] content;
}

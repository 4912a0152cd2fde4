/*
 * JPA entity for one queued mail: comma-separated recipients, a subject, a body of up to 32000
 * characters, and whether it has been sent.
 */
package com.welvolin.continuity.server.reporting;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class MailItem {
	@Id
	@GeneratedValue
	private Integer id;
	private String recipients;
	private String subject;
	@Column(length = 32000)
	private String body;
	private boolean sent;
}

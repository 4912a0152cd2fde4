package com.welvolin.continuity.server.reporting;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import lombok.Data;

/**
 * A mail waiting to be sent, or sent; recipients are comma separated.
 */
@Data
@Entity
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

package com.welvolin.continuity.core.domain.event;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import lombok.Data;

/**
 * An event reported by an agent; an agent is known by the id of its user.
 */
@Data
@Entity
public class Event implements Serializable {
	@Id
	@GeneratedValue
	private Long id;
	private int agentId;
	/**
	 * Type and reason are stored by name; renaming constants breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	private EventType type;
	@Enumerated(EnumType.STRING)
	private SessionEventReason reason;
	private Date date;
	private long bytesProcessed;
	private long bytesTransferred;
}

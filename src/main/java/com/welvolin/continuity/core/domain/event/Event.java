package com.welvolin.continuity.core.domain.event;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import lombok.Data;

@Data
@Entity
public class Event implements Serializable {
	@Id
	@GeneratedValue
	private Long id;
	private int agentId;
	@Enumerated(EnumType.STRING)
	private EventType type;
	private Date date;
}

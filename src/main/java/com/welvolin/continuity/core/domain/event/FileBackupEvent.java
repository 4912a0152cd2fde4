/*
 * Event subclass entity that adds a bad file id; its equality also compares the inherited Event
 * fields.
 */
package com.welvolin.continuity.core.domain.event;

import javax.persistence.Entity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class FileBackupEvent extends Event {
	private long badFileId;
}

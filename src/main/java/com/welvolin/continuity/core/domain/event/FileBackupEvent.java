package com.welvolin.continuity.core.domain.event;

import javax.persistence.Entity;

@Entity
public class FileBackupEvent extends Event {
}

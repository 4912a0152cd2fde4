package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;
import lombok.Data;

/**
 * The policies of the whole server; the server keeps one, with id 1.
 */
@Data
@Entity
public class ServerPolicy implements Serializable {
	@Id
	private int id = 1;
	private String serverName;
}

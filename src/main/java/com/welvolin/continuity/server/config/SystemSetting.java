/*
 * JPA entity for one named configuration value; the name is the primary key and the value column
 * takes up to 32000 characters.
 */
package com.welvolin.continuity.server.config;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
public class SystemSetting {
	@Id
	private String name;
	@Column(length = 32000)
	private String value;
}

package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

@Data
@Entity
@Table(name = "USERS")
public class User implements Serializable {
	@Id
	@GeneratedValue
	private Integer id;
}

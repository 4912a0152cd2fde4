package com.welvolin.continuity.core.domain.report.consolidatedreport;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import lombok.Data;

@Data
@Entity
public class ConsolidatedReport implements Serializable {
	@Id
	@GeneratedValue
	private Long id;
}

/*
 * JPA entity for one consolidated report: a generated id, a creation date and a list of per-server
 * summaries kept in a separate element collection table and loaded eagerly with the report.
 */
package com.welvolin.continuity.core.domain.report.consolidatedreport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import lombok.Data;

@Data
@Entity
public class ConsolidatedReport implements Serializable {
	@Id
	@GeneratedValue
	private Long id;
	private Date created;
	@ElementCollection(fetch = FetchType.EAGER)
	private List<ConsolidatedServerSummary> summaries = new ArrayList<>();
}

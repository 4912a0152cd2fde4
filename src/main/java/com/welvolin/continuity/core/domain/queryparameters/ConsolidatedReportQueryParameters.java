/*
 * Serializable holder of the from and to dates that bound a consolidated report query.
 */
package com.welvolin.continuity.core.domain.queryparameters;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ConsolidatedReportQueryParameters implements Serializable {
	private Date from;
	private Date to;
}

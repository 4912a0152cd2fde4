/*
 * Stores consolidated reports. The range finder includes both bounds and sorts oldest first, and
 * the latest-report finder breaks ties on creation time by the higher id.
 */
package com.welvolin.continuity.server.reporting;

import com.welvolin.continuity.core.domain.report.consolidatedreport.ConsolidatedReport;
import java.util.Date;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ConsolidatedReportRepository extends JpaRepository<ConsolidatedReport, Long> {

	List<ConsolidatedReport> findByCreatedBetweenOrderByCreated(Date from, Date to);

	ConsolidatedReport findFirstByOrderByCreatedDescIdDesc();
}

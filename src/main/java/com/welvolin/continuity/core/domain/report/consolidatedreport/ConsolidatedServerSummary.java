package com.welvolin.continuity.core.domain.report.consolidatedreport;

import java.io.Serializable;

public class ConsolidatedServerSummary implements Serializable {
}

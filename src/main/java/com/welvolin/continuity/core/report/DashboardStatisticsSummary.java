package com.welvolin.continuity.core.report;

import java.io.Serializable;

public class DashboardStatisticsSummary implements Serializable {
}

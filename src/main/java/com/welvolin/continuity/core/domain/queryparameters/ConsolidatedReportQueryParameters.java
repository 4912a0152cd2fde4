package com.welvolin.continuity.core.domain.queryparameters;

import java.io.Serializable;

public class ConsolidatedReportQueryParameters implements Serializable {
}

package com.welvolin.continuity.core.domain.license;

import java.io.Serializable;

public class LicenseSummary implements Serializable {
}

package com.welvolin.continuity.core.domain.report.config;

import java.io.Serializable;

public class SaveMailConfigurationResult implements Serializable {
}

package com.welvolin.continuity.core.domain.report.config;

import java.io.Serializable;

public class MailConfigurationDTO implements Serializable {
}

package com.welvolin.continuity.core.config;

import java.io.Serializable;

public class ServerSummary implements Serializable {
}

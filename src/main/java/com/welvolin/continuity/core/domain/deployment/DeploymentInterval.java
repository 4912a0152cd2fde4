package com.welvolin.continuity.core.domain.deployment;

import java.io.Serializable;

public class DeploymentInterval implements Serializable {
}

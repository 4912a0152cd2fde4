package com.welvolin.continuity.core.domain.deployment;

import java.io.Serializable;

public class DeploymentToolInfo implements Serializable {
}

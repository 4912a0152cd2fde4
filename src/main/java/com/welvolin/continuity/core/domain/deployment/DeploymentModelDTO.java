package com.welvolin.continuity.core.domain.deployment;

import java.io.Serializable;

public class DeploymentModelDTO implements Serializable {
}

package com.welvolin.continuity.core.domain.policy;

import java.io.Serializable;

public class PolicyGroupKey implements Serializable {
}

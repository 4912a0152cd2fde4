package com.welvolin.continuity.core.domain;

import java.io.Serializable;

public class UserAccountInfo implements Serializable {
}

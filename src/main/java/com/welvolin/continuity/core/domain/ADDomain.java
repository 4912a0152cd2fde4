package com.welvolin.continuity.core.domain;

import java.io.Serializable;

public class ADDomain implements Serializable {
}

package com.welvolin.continuity.core.user;

import java.io.Serializable;

public class MultiUserEditFields implements Serializable {
}

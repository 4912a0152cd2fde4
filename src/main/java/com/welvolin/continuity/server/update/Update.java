package com.welvolin.continuity.server.update;

import java.io.Serializable;

public class Update implements Serializable {
}

package com.welvolin.continuity.core.troubleshoot;

import java.io.Serializable;

public class ServerTroubleShootInfo implements Serializable {
}

package com.welvolin.continuity.core.user;

import java.io.Serializable;

public class UserHostProperties implements Serializable {
}

package com.welvolin.continuity.core.domain;

public enum Role {
}

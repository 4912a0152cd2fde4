package com.welvolin.continuity.core.domain.event;

public enum SessionEventReason {
}

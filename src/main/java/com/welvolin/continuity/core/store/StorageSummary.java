package com.welvolin.continuity.core.store;

import java.io.Serializable;

public class StorageSummary implements Serializable {
}

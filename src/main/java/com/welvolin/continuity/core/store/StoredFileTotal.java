/*
 * Serializable wrapper around one byte total, held as a long.
 */
package com.welvolin.continuity.core.store;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class StoredFileTotal implements Serializable {
	private long bytes;
}

/*
 * Serializable value wrapping a single name, with Lombok-made constructor and accessors.
 */
package com.welvolin.continuity.core.domain;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ADDomain implements Serializable {
	private String name;
}

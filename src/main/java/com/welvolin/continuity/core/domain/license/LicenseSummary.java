/*
 * Serializable view of a license: the licensee, the number of seats and the expiry date.
 */
package com.welvolin.continuity.core.domain.license;

import java.io.Serializable;
import java.time.LocalDate;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LicenseSummary implements Serializable {
	private String licensee;
	private int seats;
	private LocalDate expiry;
}

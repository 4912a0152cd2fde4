/*
 * Serializable outcome of saving mail settings: a success flag plus a list of message texts.
 */
package com.welvolin.continuity.core.domain.report.config;

import java.io.Serializable;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SaveMailConfigurationResult implements Serializable {
	private boolean success;
	private List<String> messages;
}

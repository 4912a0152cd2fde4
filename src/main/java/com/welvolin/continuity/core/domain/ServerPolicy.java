/*
 * JPA entity whose id starts fixed at 1 instead of being generated, so each new instance addresses
 * the same row; it holds a server name and eagerly loaded web package sources.
 */
package com.welvolin.continuity.core.domain;

import com.welvolin.continuity.core.domain.deployment.WebPackageSource;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import lombok.Data;

@Data
@Entity
public class ServerPolicy implements Serializable {
	@Id
	private int id = 1;
	private String serverName;
	@ElementCollection(fetch = FetchType.EAGER)
	private List<WebPackageSource> webPackageSources = new ArrayList<>();
}

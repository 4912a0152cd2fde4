/*
 * Spring Data repository for ServerPolicy rows; the configuration service uses only id 1.
 */
package com.welvolin.continuity.server.config;

import com.welvolin.continuity.core.domain.ServerPolicy;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ServerPolicyRepository extends JpaRepository<ServerPolicy, Integer> {
}

/*
 * Spring Data repository for SystemSetting rows, keyed by setting name.
 */
package com.welvolin.continuity.server.config;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SystemSettingRepository extends JpaRepository<SystemSetting, String> {
}

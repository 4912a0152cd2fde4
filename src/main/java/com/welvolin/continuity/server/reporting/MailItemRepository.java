/*
 * Spring Data repository for queued mail items, keyed by a generated integer id.
 */
package com.welvolin.continuity.server.reporting;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MailItemRepository extends JpaRepository<MailItem, Integer> {
}

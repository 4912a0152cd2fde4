/*
 * Spring Data repository for agent events, supporting specifications and a few fixed queries.
 */
package com.welvolin.continuity.server.event;

import com.welvolin.continuity.core.domain.event.Event;
import com.welvolin.continuity.core.domain.event.EventType;
import com.welvolin.continuity.core.domain.event.FileBackupEvent;
import com.welvolin.continuity.core.domain.event.FileRestoreEvent;
import com.welvolin.continuity.core.domain.event.SessionEventReason;
import java.util.List;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface EventRepository extends JpaRepository<Event, Long>, JpaSpecificationExecutor<Event> {

	/**
	 * Returns the latest event of one type for an agent, or null. Among events with the same date,
	 * the higher id wins.
	 */
	Event findFirstByAgentIdAndTypeOrderByDateDescIdDesc(int agentId, EventType type);

	/**
	 * Same ordering as the typed lookup, but over events of any type.
	 */
	Event findFirstByAgentIdOrderByDateDescIdDesc(int agentId);

	/**
	 * Returns one row per agent: index 0 holds the agent id and index 1 the latest date among its
	 * events with this type and reason.
	 */
	@Query("select e.agentId, max(e.date) from Event e where e.type = ?1 and e.reason = ?2 group by e.agentId")
	List<Object[]> findLastDates(EventType type, SessionEventReason reason);

	/**
	 * Returns one agent's file backup events for a single bad-file id, in id order.
	 */
	@Query("select e from FileBackupEvent e where e.agentId = ?1 and e.badFileId = ?2 order by e.id")
	List<FileBackupEvent> findFileBackupEvents(int agentId, long badFileId);

	/**
	 * Returns restore events with ids strictly greater than the given id, in id order, so passing
	 * the last id already seen returns only newer events.
	 */
	@Query("select e from FileRestoreEvent e where e.agentId = ?1 and e.id > ?2 order by e.id")
	List<FileRestoreEvent> findFileRestoreEventsAfter(int agentId, long startEventId);
}

package com.welvolin.continuity.server.event;

import com.welvolin.continuity.core.domain.event.Event;
import com.welvolin.continuity.core.domain.event.EventType;
import org.springframework.data.jpa.repository.JpaRepository;

public interface EventRepository extends JpaRepository<Event, Long> {

	Event findFirstByAgentIdAndTypeOrderByDateDescIdDesc(int agentId, EventType type);
}

/*
 * Saves agent events straight to the repository and looks up an agent's latest event of a given
 * type; queueing here is an immediate save, not a buffer.
 */
package com.welvolin.continuity.server.event;

import com.welvolin.continuity.core.domain.event.Event;
import com.welvolin.continuity.core.domain.event.EventType;
import java.util.List;
import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RemoteEventServiceImpl implements RemoteEventService {

	private final EventRepository events;

	public void queue(final Event event) {
		events.save(event);
	}

	public void queue(final List<Event> list) {
		events.saveAll(list);
	}

	/**
	 * Returns null when the agent has no event of that type.
	 */
	public Event getLatestEvent(final int agentId, final EventType eventType) {
		return events.findFirstByAgentIdAndTypeOrderByDateDescIdDesc(agentId, eventType);
	}
}

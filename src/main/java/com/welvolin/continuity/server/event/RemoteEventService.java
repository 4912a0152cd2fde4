package com.welvolin.continuity.server.event;

import com.welvolin.continuity.core.domain.event.Event;
import com.welvolin.continuity.core.domain.event.EventType;

import java.util.List;

/**
 * <p>Central service to be used from Agent to store their current state based on Events</p>
 */
public interface RemoteEventService {

    /**
     * <p>Base method to store events in the database.</p>
     *
     * @param event event to be stored
     */
	void queue(final Event event);

    /**
     * <p>Optimized variant of {@link RemoteEventService#queue(com.welvolin.continuity.core.domain.event.Event)}</p>
     * @param events events to be stored
     */
	void queue(final List<Event> events);

    /**
     * Retrieve latest arrived, persisted event for a given Agent and 'type'
     * @param agentId agent id
     * @param eventType request type of an event
     * @return the latest event
     */
	Event getLatestEvent(final int agentId, EventType eventType);
	
}

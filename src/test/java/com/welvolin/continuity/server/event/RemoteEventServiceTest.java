package com.welvolin.continuity.server.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welvolin.continuity.core.domain.event.Event;
import com.welvolin.continuity.core.domain.event.EventType;
import com.welvolin.continuity.server.RemoteServiceTest;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class RemoteEventServiceTest extends RemoteServiceTest {

	private static Event event(final int agentId, final EventType type, final long time) {
		Event event = new Event();
		event.setAgentId(agentId);
		event.setType(type);
		event.setDate(new Date(time));
		return event;
	}

	@Test
	void storesEventsAndAnswersTheLatestOfAnAgentAndType() {
		RemoteEventService service = remote(RemoteEventService.class);
		service.queue(event(101, EventType.BACKUP, 1000));
		service.queue(List.of(event(101, EventType.BACKUP, 3000), event(101, EventType.BACKUP, 2000),
				event(101, EventType.RESTORE, 500), event(102, EventType.BACKUP, 4000)));

		assertEquals(new Date(3000), service.getLatestEvent(101, EventType.BACKUP).getDate());
		assertEquals(new Date(500), service.getLatestEvent(101, EventType.RESTORE).getDate());
		assertEquals(new Date(4000), service.getLatestEvent(102, EventType.BACKUP).getDate());
		assertNull(service.getLatestEvent(102, EventType.RESTORE));
		assertNull(service.getLatestEvent(103, EventType.BACKUP));
	}
}

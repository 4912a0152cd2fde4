/*
 * Wraps every exported remote call. While the server is blocked, it rejects calls except those
 * declared on RemoteAdminService, so the admin can still unblock. When counters are on, it adds
 * one to the call count for that method and adds the elapsed milliseconds to its stopwatch total.
 */
package com.welvolin.continuity.server;

import com.welvolin.continuity.core.net.shared.ServerSessionSummary;
import com.welvolin.continuity.core.net.shared.SharedSwitches;
import com.welvolin.continuity.server.admin.RemoteAdminService;
import lombok.Getter;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.stereotype.Component;

@Component
public class RemoteCallInterceptor implements MethodInterceptor {

	@Getter
	private final ServerSessionSummary summary = new ServerSessionSummary();

	@Override
	public Object invoke(final MethodInvocation invocation) throws Throwable {
		Class<?> service = invocation.getMethod().getDeclaringClass();
		if (SharedSwitches.SERVER_BLOCKED.isOn() && service != RemoteAdminService.class) {
			throw new IllegalStateException("The server is blocked for new sessions");
		}
		if (!SharedSwitches.COUNTERS.isOn()) {
			return invocation.proceed();
		}
		String name = service.getSimpleName() + "." + invocation.getMethod().getName();
		long start = System.currentTimeMillis();
		try {
			return invocation.proceed();
		} finally {
			// Runs in finally, so failed calls count too; merge on ConcurrentHashMap is atomic per
			// key. E.g. calls of 5 and 7 ms to RemoteUserService.listUsers leave a count of 2 and
			// a stopwatch of 12.
			summary.getCounters().merge(name, 1L, Long::sum);
			summary.getStopWatches().merge(name, System.currentTimeMillis() - start, Long::sum);
		}
	}
}

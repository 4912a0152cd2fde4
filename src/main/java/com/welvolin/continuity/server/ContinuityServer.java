/*
 * Boots the Spring application and exposes each listed remote service interface over HTTP invoker.
 * At startup the handler mapping bean first creates the working folders under the home directory
 * and sets the shared counters switch from configuration. It then wraps each bean of each listed
 * interface in an exporter whose calls pass through RemoteCallInterceptor, and maps that exporter
 * to a URL named after the interface. A BCrypt password encoder bean is also provided.
 */
package com.welvolin.continuity.server;

import com.welvolin.continuity.core.net.shared.SharedSwitches;
import com.welvolin.continuity.server.admin.RemoteAdminService;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import com.welvolin.continuity.server.consolidation.RemoteServerConsolidationService;
import com.welvolin.continuity.server.deployment.RemoteDeploymentService;
import com.welvolin.continuity.server.event.RemoteEventService;
import com.welvolin.continuity.server.key.RemoteKeyService;
import com.welvolin.continuity.server.license.RemoteLicenseService;
import com.welvolin.continuity.server.offlinebackup.OfflineBackupMonitoringService;
import com.welvolin.continuity.server.offlinebackup.OfflineBackupReportingService;
import com.welvolin.continuity.server.offlinebackup.OfflineBackupService;
import com.welvolin.continuity.server.policy.RemotePolicyService;
import com.welvolin.continuity.server.reporting.RemoteMailService;
import com.welvolin.continuity.server.reporting.RemoteReportingService;
import com.welvolin.continuity.server.security.RemoteSecurityService;
import com.welvolin.continuity.server.update.RemoteUpdateService;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;

@SpringBootApplication
@EntityScan("com.welvolin.continuity")
public class ContinuityServer {

	/**
	 * Only interfaces in this list are exported; a service missing here gets no URL even if its
	 * bean exists.
	 */
	public static final List<Class<?>> REMOTE_SERVICES = List.of(RemoteAdminService.class,
			RemoteServerConfigurationService.class, RemoteServerConsolidationService.class, RemoteDeploymentService.class,
			RemoteEventService.class, RemoteKeyService.class, RemoteLicenseService.class,
			OfflineBackupMonitoringService.class, OfflineBackupReportingService.class, OfflineBackupService.class,
			RemotePolicyService.class, RemoteMailService.class, RemoteReportingService.class,
			RemoteSecurityService.class, RemoteUpdateService.class, RemoteUserService.class);

	public static void main(final String[] args) {
		SpringApplication.run(ContinuityServer.class, args);
	}

	@Bean
	public PasswordEncoder passwordEncoder() {
		// BCrypt stores a random salt inside each hash, so one password gives a different hash
		// each time and must be checked through the encoder's matches method rather than by
		// comparing strings.
		return new BCryptPasswordEncoder();
	}

	@Bean
	public SimpleUrlHandlerMapping remoteServices(final ApplicationContext context, final RemoteCallInterceptor interceptor,
			@Value("${continuity.home}") final File home, @Value("${continuity.counters}") final boolean counters) {
		// mkdirs also creates missing parents and returns false without throwing when a folder
		// already exists or cannot be made; that result is ignored here, and retrieveAgentLogs
		// later lists logs/agents.
		for (String folder : List.of("containers", "logs/agents", "backup", "updates", "certificates")) {
			new File(home, folder).mkdirs();
		}
		// Set here, before the mapping is returned, so RemoteCallInterceptor sees the configured
		// counters setting from the first remote call.
		SharedSwitches.COUNTERS.set(counters);
		Map<String, Object> urls = new HashMap<>();
		for (Class<?> service : REMOTE_SERVICES) {
			// getBeansOfType returns every bean assignable to the interface, so an interface with
			// several implementations gets one exporter per bean.
			for (Object bean : context.getBeansOfType(service).values()) {
				HttpInvokerServiceExporter exporter = new HttpInvokerServiceExporter();
				exporter.setService(bean);
				// The proxy is built on this interface, so the interceptor sees interface methods
				// and can compare their declaring class with RemoteAdminService.
				exporter.setServiceInterface(service);
				exporter.setInterceptors(new Object[] {interceptor});
				// The exporter is created by hand rather than registered as a bean, so Spring
				// never initialises it; this call builds its proxy with the interceptor.
				exporter.afterPropertiesSet();
				// Path is the interface's simple name, e.g. RemoteAdminService becomes
				// /RemoteAdminService; when several beans share one interface, the last one put
				// replaces the earlier ones.
				urls.put("/" + service.getSimpleName(), exporter);
			}
		}
		// Order 0 gives this mapping precedence over handler mappings with higher order values.
		return new SimpleUrlHandlerMapping(urls, 0);
	}
}

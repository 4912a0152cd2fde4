package com.welvolin.continuity.server;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * Starts the server on a random port; tests call its services through HttpInvoker proxies as a client does.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT,
		properties = {"continuity.home=target/test-home", "continuity.counters=true"})
public abstract class RemoteServiceTest {

	@LocalServerPort
	protected int port;

	protected <T> T remote(final Class<T> service) {
		HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
		factory.setServiceUrl("http://localhost:" + port + "/" + service.getSimpleName());
		factory.setServiceInterface(service);
		factory.afterPropertiesSet();
		return service.cast(factory.getObject());
	}
}

/*
 * Checks that SpringClientFormatter names an HTTP invoker call by the interceptor's service URL
 * (parameter 0) and the RemoteInvocation's method name (parameter 1), and falls back to "default"
 * when the argument count differs.
 */
package com.ca.apm.extensions.springws.nameformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.remoting.httpinvoker.HttpInvokerClientInterceptor;
import org.springframework.remoting.support.RemoteInvocation;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;

class SpringClientFormatterTest {

	private final SpringClientFormatter formatter = new SpringClientFormatter(new IAgent());

	@Test
	void namesTheHttpInvokerCallByServiceUrlAndMethodName() {
		HttpInvokerClientInterceptor configuration = new HttpInvokerClientInterceptor();
		// The spaces around the URL are expected to be trimmed from the namespace.
		configuration.setServiceUrl(" http://localhost:8080/remoting/AccountService ");
		InvocationData data = new InvocationData(new ProbeIdentification("executeRequest"), configuration,
				new RemoteInvocation("getAccounts", new Class<?>[0], new Object[0]));
		assertEquals("http://localhost:8080/remoting/AccountService", formatter.getNamespace(data));
		assertEquals("getAccounts", formatter.getOperationName(data));
	}

	@Test
	void wrongNumberOfArgumentsGivesDefault() {
		// Only one parameter instead of two, so both names are "default".
		InvocationData data = new InvocationData(new ProbeIdentification("executeRequest"), new HttpInvokerClientInterceptor());
		assertEquals("default", formatter.getNamespace(data));
		assertEquals("default", formatter.getOperationName(data));
	}
}

/*
 * Checks which blame stack extra parameters the blame point tracer adds from names stored in the
 * invocation data. Each test puts a service, normalized namespace, namespace and operation under
 * their keys, starts the tracer and compares the current thread's extra parameters with the
 * expected map.
 */
package com.ca.apm.extensions.springws;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

class SpringWebServiceBlamePointTracerTest {

	private static final String KEY_PREFIX = "com.wily.powerpack.webservices.trace.";

	/**
	 * "receive" is also the operation the tracer is expected to report when none is stored.
	 */
	private final ProbeIdentification probe = new ProbeIdentification("receive");

	@BeforeEach
	void clearBlameStack() {
		// The extra parameters live per thread and outlive each test, so they are cleared first to
		// keep entries from one test out of the next.
		VirtualStack.getExtraParameters().clear();
	}

	private Map<String, String> trace(String service, String normalizedNamespace, String namespace, String operation) {
		InvocationData data = new InvocationData(probe, new Object[0]);
		data.put(KEY_PREFIX + "ServiceNameKey", service);
		data.put("normalized_namespace", normalizedNamespace);
		data.put(KEY_PREFIX + "NamespaceKey", namespace);
		data.put(KEY_PREFIX + "OperationNameKey", operation);
		new SpringWebServiceBlamePointTracer(new IAgent(), new AttributeListing(), probe, null).ITracer_startTrace(0, data);
		return VirtualStack.getExtraParameters();
	}

	@Test
	void putsServiceNamespacesAndOperationOnTheBlameStack() {
		// Map equality compares entries, not order, so the LinkedHashMap records the expected
		// order without the assertion checking it.
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("service", "OrderService");
		expected.put("ATTR_Normalized_Namespace", "urn:orders:{version}");
		expected.put("namespace", "urn:orders:v2");
		expected.put("operationname", "placeOrder");
		assertEquals(expected, trace("OrderService", "urn:orders:{version}", "urn:orders:v2", "placeOrder"));
	}

	@Test
	void emptyValuesAreLeftOffAndAMissingOperationIsTheProbedMethod() {
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("namespace", "urn:orders");
		expected.put("operationname", "receive");
		// The empty service and null normalized namespace are expected to be left off, and the
		// null operation becomes the probe name "receive".
		assertEquals(expected, trace("", null, "urn:orders", null));
	}
}

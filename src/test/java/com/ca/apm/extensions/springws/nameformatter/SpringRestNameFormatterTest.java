/*
 * Checks how SpringRestNameFormatter turns a request URI into a namespace by cutting and rewriting
 * it, and that the operation name is the HTTP method.
 */
package com.ca.apm.extensions.springws.nameformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;

class SpringRestNameFormatterTest {

	private final SpringRestNameFormatter formatter = new SpringRestNameFormatter(new IAgent());

	/**
	 * Always passes GET, since these checks concern only the namespace.
	 */
	private String namespace(String uri) {
		return formatter.getNamespace(new InvocationData(new ProbeIdentification("doExecute"), URI.create(uri), HttpMethod.GET));
	}

	@Test
	void namespaceIsCutThenRewrittenAndOperationIsTheHttpMethod() {
		// The query string is dropped.
		assertEquals("http://shop.local/api/orders", namespace("http://shop.local/api/orders?page=2"));
		// From "/postcode" on, the path is cut, while "ab12" is kept.
		assertEquals("http://shop.local/api/customer/ab12", namespace("http://shop.local/api/customer/ab12/postcode/9000"));
		// The all-digit id "12345" and everything after it are removed, giving ".../orders".
		assertEquals("http://shop.local/api/orders", namespace("http://shop.local/api/orders/12345/items"));
		// "1a" is not all digits, so it stays in the path.
		assertEquals("http://shop.local/api/orders/1a", namespace("http://shop.local/api/orders/1a"));

		// These properties set a custom id pattern and replacement: "/v2/" matches /v\d+/ and
		// becomes "/{version}/". They are cleared in finally so the default rewriting returns.
		System.setProperty("extension.spring.url.normalizer.id.regex", "/v\\d+/");
		System.setProperty("extension.spring.url.normalizer.id.replacingFormat", "/{version}/");
		try {
			assertEquals("http://shop.local/{version}/orders", namespace("http://shop.local/v2/orders"));
		} finally {
			System.clearProperty("extension.spring.url.normalizer.id.regex");
			System.clearProperty("extension.spring.url.normalizer.id.replacingFormat");
		}

		assertEquals("POST", formatter.getOperationName(new InvocationData(new ProbeIdentification("doExecute"),
				URI.create("http://shop.local/api/orders"), HttpMethod.POST)));
	}

	@Test
	void uriLeftBlankByTheCuttingGivesUnknownService() {
		// The cut removes the whole of "/postcode/9000", leaving nothing, so the namespace falls
		// back to "UnknownService".
		assertEquals("UnknownService", namespace("/postcode/9000"));
	}
}

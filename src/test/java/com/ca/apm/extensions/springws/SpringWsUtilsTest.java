/*
 * Checks two SpringWsUtils helpers: which Spring-WS connection classes count as client HTTP
 * senders, and calling a declared private method by reflection.
 */
package com.ca.apm.extensions.springws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.ws.transport.http.CommonsHttpConnection;
import org.springframework.ws.transport.http.HttpComponentsConnection;
import org.springframework.ws.transport.http.HttpUrlConnection;

class SpringWsUtilsTest {

	@Test
	void onlySpringWsHttpUrlAndCommonsConnectionsAreClientHttpSenders() {
		assertTrue(SpringWsUtils.isClientHttpSender(HttpUrlConnection.class));
		assertTrue(SpringWsUtils.isClientHttpSender(CommonsHttpConnection.class));
		// HttpComponentsConnection is an HTTP connection too, yet it is expected not to count.
		assertFalse(SpringWsUtils.isClientHttpSender(HttpComponentsConnection.class));
	}

	@Test
	void invokeDeclaredMethodOnObjectReachesAPrivateMethod() throws Exception {
		assertEquals("placeOrder!", SpringWsUtils.invokeDeclaredMethodOnObject(this, "shout",
				new Class<?>[] {String.class}, new Object[] {"placeOrder"}));
	}

	/**
	 * shout is only reached through reflection, which is why the unused warning is suppressed.
	 */
	@SuppressWarnings("unused")
	private String shout(String word) {
		return word + "!";
	}
}

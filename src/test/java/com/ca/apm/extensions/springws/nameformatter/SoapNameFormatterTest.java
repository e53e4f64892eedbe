/*
 * Checks the SOAP name formatters against real SAAJ and Axiom messages built with
 * SpringWsExample's factory and reader. Every request's body holds one element, placeOrder in
 * namespace urn:orders. Each formatter gets its message or message context at the parameter
 * position it reads, and the test checks that it names the call "urn:orders" / "placeOrder".
 */
package com.ca.apm.extensions.springws.nameformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.WebServiceMessageFactory;
import org.springframework.ws.context.DefaultMessageContext;
import org.springframework.ws.transport.http.HttpUrlConnectionMessageSender;

import com.ca.apm.extensions.springws.example.SpringWsExample;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;

class SoapNameFormatterTest {

	/**
	 * The %s slot lets a test put text into the body ahead of the payload element.
	 */
	private static final String REQUEST = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body>%s<ord:placeOrder xmlns:ord=\"urn:orders\"/></soapenv:Body></soapenv:Envelope>";

	private final IAgent agent = new IAgent();

	/**
	 * The kind must be "saaj" or "axiom". Any other kind gives a null factory.
	 */
	private static DefaultMessageContext context(String kind, String bodyPadding) throws Exception {
		WebServiceMessageFactory factory = SpringWsExample.messageFactory(kind);
		byte[] xml = String.format(REQUEST, bodyPadding).getBytes(StandardCharsets.UTF_8);
		return new DefaultMessageContext(SpringWsExample.readMessage(factory, new ByteArrayInputStream(xml)), factory);
	}

	private static InvocationData call(Object... parameters) {
		return new InvocationData(new ProbeIdentification("probed"), parameters);
	}

	private static void assertNames(AbstractNameFormatter formatter, InvocationData data, String namespace, String operation) {
		assertEquals(namespace, formatter.getNamespace(data));
		assertEquals(operation, formatter.getOperationName(data));
	}

	@Test
	void serverNamesSaajAndAxiomRequestsByTheirFirstBodyElement() throws Exception {
		SpringWsServerNameFormatter formatter = new SpringWsServerNameFormatter(agent);
		assertNames(formatter, call(context("saaj", "")), "urn:orders", "placeOrder");
		assertNames(formatter, call(context("axiom", "")), "urn:orders", "placeOrder");
	}

	@Test
	void saajBodyStartingWithWhiteSpaceIsStillNamed() throws Exception {
		// The padding puts a whitespace text node before placeOrder, so the server formatter must
		// skip it to find the first element.
		assertNames(new SpringWsServerNameFormatter(agent), call(context("saaj", "\n  ")), "urn:orders", "placeOrder");
	}

	@Test
	void clientNamesFromTheMessageUnlessConnectionUrlIsEnabled() throws Exception {
		SpringWsClientNameFormatter formatter = new SpringWsClientNameFormatter(agent);
		Object connection = new HttpUrlConnectionMessageSender().createConnection(URI.create("http://localhost:8080/ws/orders"));
		// The connection goes at parameter 0 and the request message at parameter 1, the order the
		// client formatter reads.
		InvocationData data = call(connection, context("axiom", "").getRequest());
		assertNames(formatter, data, "urn:orders", "placeOrder");
		// The system property is global to the JVM, so it is cleared in finally to keep later
		// tests on message-based naming. While set, the namespace is the full endpoint URL and the
		// operation is its path.
		System.setProperty("extension.spring.connectionUrl.enabled", "true");
		try {
			assertNames(formatter, data, "http://localhost:8080/ws/orders", "/ws/orders");
		} finally {
			System.clearProperty("extension.spring.connectionUrl.enabled");
		}
	}

	@Test
	void faultReadsTheMessageContextAtParameterOne() throws Exception {
		assertNames(new SpringWsFaultNameFormatter(agent), call(null, context("saaj", "")), "urn:orders", "placeOrder");
	}

	@Test
	void errorReadsTheMessageAtParameterOne() throws Exception {
		assertNames(new SpringWSErrorNameFormatter(agent), call(null, context("axiom", "").getRequest()), "urn:orders", "placeOrder");
	}

	@Test
	void messageOfAnUnsupportedClassGivesUnknownNames() throws Exception {
		// A plain XML message from the POX factory is neither SAAJ nor Axiom, so both names fall
		// back to "UnknownService" and "UnknownOperationName".
		WebServiceMessage unsupported = new org.springframework.ws.pox.dom.DomPoxMessageFactory().createWebServiceMessage();
		assertNames(new SpringWSErrorNameFormatter(agent), call(null, unsupported), "UnknownService", "UnknownOperationName");
	}
}

/*
 * Shows how the extension names a probed Spring call and reports it to the blame stack, driven
 * from the command line. The first argument picks the form, and the rest are turned into the
 * argument array that form's probed method would receive. For SOAP forms the second argument picks
 * the message factory, the third names a request XML file and an optional fourth is the endpoint
 * URL. The matching formatter derives the namespace and operation from that array. Both names are
 * then put into the invocation data before the blame point tracer starts, and the current thread's
 * extra parameters are printed.
 */
package com.ca.apm.extensions.springws.example;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.http.HttpMethod;
import org.springframework.remoting.httpinvoker.HttpInvokerClientInterceptor;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.WebServiceMessageFactory;
import org.springframework.ws.context.DefaultMessageContext;
import org.springframework.ws.soap.axiom.AxiomSoapMessageFactory;
import org.springframework.ws.soap.saaj.SaajSoapMessageFactory;
import org.springframework.ws.transport.TransportInputStream;
import org.springframework.ws.transport.http.HttpUrlConnectionMessageSender;

import com.ca.apm.extensions.springws.SpringWebServiceBlamePointTracer;
import com.ca.apm.extensions.springws.nameformatter.AbstractNameFormatter;
import com.ca.apm.extensions.springws.nameformatter.SpringClientFormatter;
import com.ca.apm.extensions.springws.nameformatter.SpringRestNameFormatter;
import com.ca.apm.extensions.springws.nameformatter.SpringWSErrorNameFormatter;
import com.ca.apm.extensions.springws.nameformatter.SpringWsClientNameFormatter;
import com.ca.apm.extensions.springws.nameformatter.SpringWsFaultNameFormatter;
import com.ca.apm.extensions.springws.nameformatter.SpringWsServerNameFormatter;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

/**
 * Does the agent's part for the extension: builds a probed call's real arguments from the command
 * line, names the call with the matching formatter and runs the blame point tracer on the names.
 */
public class SpringWsExample {

	/**
	 * The tracer test puts names under these same keys to get "namespace" and "operationname" on
	 * the blame stack, so both places must use the same keys.
	 */
	private static final String NAMESPACE_KEY = "com.wily.powerpack.webservices.trace.NamespaceKey";
	private static final String OPERATION_NAME_KEY = "com.wily.powerpack.webservices.trace.OperationNameKey";
	/**
	 * This is printed, and main returns without tracing, whenever the arguments match no form.
	 */
	private static final String USAGE = "usage: server|fault|error|client saaj|axiom <request.xml> [<endpoint URL>]"
			+ " | rest <uri> <HTTP method> | invoker <service URL> <method name>";

	public static void main(String[] args) throws Exception {
		IAgent agent = new IAgent();
		// With no arguments the form is empty, so no branch matches and only the usage is printed.
		String form = args.length > 0 ? args[0] : "";
		// This runs for every form with two or more arguments, so for "rest" or "invoker" args[1]
		// is a URI or URL, messageFactory returns null for it, and those branches ignore it.
		WebServiceMessageFactory factory = args.length > 1 ? messageFactory(args[1]) : null;
		AbstractNameFormatter formatter;
		Object[] parameters;
		if (args.length == 3 && form.equals("rest")) {
			formatter = new SpringRestNameFormatter(agent);
			// HttpMethod.resolve gives null for a name it does not know, such as "get" in lower
			// case.
			parameters = new Object[] {URI.create(args[1]), HttpMethod.resolve(args[2])};
		} else if (args.length == 3 && form.equals("invoker")) {
			HttpInvokerClientInterceptor configuration = new HttpInvokerClientInterceptor();
			configuration.setServiceUrl(args[1]);
			formatter = new SpringClientFormatter(agent);
			// The interceptor goes at parameter 0 and the RemoteInvocation, with no argument types
			// or values, at parameter 1, the order the invoker formatter test uses.
			parameters = new Object[] {configuration, new RemoteInvocation(args[2], new Class<?>[0], new Object[0])};
		} else if ((args.length == 3 || args.length == 4) && factory != null) {
			WebServiceMessage request;
			try (InputStream xml = new FileInputStream(args[2])) {
				request = readMessage(factory, xml);
			}
			// Without the fourth argument the connection is null, so "error" and "client" get null
			// at parameter 0.
			Object connection = args.length == 4
					? new HttpUrlConnectionMessageSender().createConnection(URI.create(args[3])) : null;
			if (form.equals("server")) {
				formatter = new SpringWsServerNameFormatter(agent);
				parameters = new Object[] {new DefaultMessageContext(request, factory)};
			} else if (form.equals("fault")) {
				formatter = new SpringWsFaultNameFormatter(agent);
				// Parameter 0 is left null because the fault formatter reads the message context
				// at parameter 1.
				parameters = new Object[] {null, new DefaultMessageContext(request, factory)};
			} else if (form.equals("error")) {
				formatter = new SpringWSErrorNameFormatter(agent);
				parameters = new Object[] {connection, request};
			} else if (form.equals("client")) {
				formatter = new SpringWsClientNameFormatter(agent);
				// The client formatter names from the message unless
				// extension.spring.connectionUrl.enabled is "true", so the endpoint URL only
				// shapes the names when that property is set.
				parameters = new Object[] {connection, request};
			} else {
				System.err.println(USAGE);
				return;
			}
		} else {
			System.err.println(USAGE);
			return;
		}

		// The probe is named after the form. The tracer test shows that a missing operation falls
		// back to this probe name.
		ProbeIdentification probe = new ProbeIdentification(form);
		InvocationData data = new InvocationData(probe, parameters);
		String namespace = formatter.getNamespace(data);
		String operationName = formatter.getOperationName(data);
		System.out.println("namespace: " + namespace);
		System.out.println("operation: " + operationName);

		data.put(NAMESPACE_KEY, namespace);
		data.put(OPERATION_NAME_KEY, operationName);
		// Tracer index 0 and a null sample are passed. The tracer reads the names put just above.
		new SpringWebServiceBlamePointTracer(agent, new AttributeListing(), probe, null).ITracer_startTrace(0, data);
		// The extra parameters are kept per thread, so this shows what the tracer added on main's
		// thread.
		System.out.println("blame stack: " + VirtualStack.getExtraParameters());
	}

	/**
	 * @return Spring-WS's message factory for "saaj" or "axiom", else null
	 */
	public static WebServiceMessageFactory messageFactory(String kind) throws Exception {
		WebServiceMessageFactory factory = kind.equals("saaj") ? new SaajSoapMessageFactory()
				: kind.equals("axiom") ? new AxiomSoapMessageFactory() : null;
		// Both factories must have afterPropertiesSet called before they can create messages. An
		// unknown kind skips this and returns null.
		if (factory != null) {
			((InitializingBean) factory).afterPropertiesSet();
		}
		return factory;
	}

	/**
	 * Reads a SOAP 1.1 request as it would come in over HTTP, since the Axiom factory reads only a
	 * transport's stream.
	 */
	public static WebServiceMessage readMessage(WebServiceMessageFactory factory, final InputStream xml) throws IOException {
		// Reports a text/xml Content-Type, the SOAP 1.1 type, so each factory reads the stream as
		// a SOAP 1.1 message.
		return factory.createWebServiceMessage(new TransportInputStream() {
			@Override
			protected InputStream createInputStream() {
				// Hands back the caller's stream unchanged, so the caller keeps ownership and
				// closes it.
				return xml;
			}

			@Override
			public Iterator<String> getHeaderNames() {
				return Collections.singletonList("Content-Type").iterator();
			}

			@Override
			public Iterator<String> getHeaders(String name) {
				// Gives "text/xml" whatever header name is asked for. Only Content-Type is listed
				// by getHeaderNames.
				return Collections.singletonList("text/xml").iterator();
			}
		});
	}
}

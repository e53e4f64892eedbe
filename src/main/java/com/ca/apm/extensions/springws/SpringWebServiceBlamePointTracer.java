/*
 * Extends the agent's blame point tracer so that, when a traced call starts, web-service details
 * already stored in the invocation data are attached as extra parameters to a VirtualStack built
 * when the tracer is constructed. The details are namespace, service name, operation name and
 * normalized namespace. The operation name falls back to the probed method's name when it is
 * absent or empty. Any value that is still null or empty is left off the stack.
 */
package com.ca.apm.extensions.springws;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.blame.VirtualStack;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.BlamePointTracer;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.AttributeListing;

public class SpringWebServiceBlamePointTracer extends BlamePointTracer {

	private static final String OPERATION_NAME_PARAM = "operationname";
	private static final String NAMESPACE_PARAM = "namespace";
	private static final String ATTR_NORMALIZED_NAMESPACE = "ATTR_Normalized_Namespace";
	private static final String NORMALIZED_NAMESPACE_KEY = "normalized_namespace";
	private static final String SERVICE = "service";
	private static final String COM_WILY_POWERPACK_WEBSERVICES_TRACE_OPERATION_NAME_KEY = "com.wily.powerpack.webservices.trace.OperationNameKey";
	private static final String COM_WILY_POWERPACK_WEBSERVICES_TRACE_SERVICE_NAME_KEY = "com.wily.powerpack.webservices.trace.ServiceNameKey";
	private static final String COM_WILY_POWERPACK_WEBSERVICES_TRACE_NAMESPACE_KEY = "com.wily.powerpack.webservices.trace.NamespaceKey";
	/**
	 * Taken from the agent in the constructor; may stay null, so each debug call checks it first.
	 */
	private IModuleFeedbackChannel logger = null;
	/**
	 * One stack per tracer instance; every startTrace on this instance adds its parameters to this
	 * same stack.
	 */
	private VirtualStack stack;

	public SpringWebServiceBlamePointTracer(IAgent agent, AttributeListing attributeListing, ProbeIdentification probeIdentification, Object sample) {
		super(agent, attributeListing, probeIdentification, sample);

		logger = agent.IAgent_getModuleFeedback();
		if (stack == null) {
			stack = new VirtualStack(agent);
		}
	}

	@Override
	public void ITracer_startTrace(int tracerIndex, InvocationData data) {
		// The base tracer runs first, then the component name is set at this tracer's index in the
		// invocation data.
		super.ITracer_startTrace(tracerIndex, data);

		String component = getComponentName(data);
		data.setComponentNameAt(component, tracerIndex);

		// The casts assume each stored value is a String; a value of another type throws
		// ClassCastException here.
		String nameSpace = (String)data.get(
				COM_WILY_POWERPACK_WEBSERVICES_TRACE_NAMESPACE_KEY);
		String serviceName = (String)data.get(
				COM_WILY_POWERPACK_WEBSERVICES_TRACE_SERVICE_NAME_KEY);
		String operationName = (String)data.get(
				COM_WILY_POWERPACK_WEBSERVICES_TRACE_OPERATION_NAME_KEY);
		String normalizedNamespace = (String)data.get(NORMALIZED_NAMESPACE_KEY);


		if (operationName == null || operationName.length() == 0) {
			if (logger != null && logger.isDebugEnabled()) {
				logger.debug("operationname is null, using method name");
			}
			// For example, if no operation name was stored, the probed method's own name becomes
			// the operation parameter.
			operationName = data.getProbeInformation().getProbeIdentification()
					.getProbeMethodName();
		}

		if (serviceName != null && serviceName.length() > 0) {
            stack.IBlameStack_addExtraParameter(SERVICE, serviceName);
		}
		if (normalizedNamespace != null && normalizedNamespace.length() > 0) {
            stack.IBlameStack_addExtraParameter(ATTR_NORMALIZED_NAMESPACE, normalizedNamespace);
		}
		if (nameSpace != null && nameSpace.length() > 0) {
            stack.IBlameStack_addExtraParameter(NAMESPACE_PARAM, nameSpace);
		}
		if (operationName != null && operationName.length() > 0) {
            stack.IBlameStack_addExtraParameter(OPERATION_NAME_PARAM, operationName);
		}
	}

}

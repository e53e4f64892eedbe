// Stand-in for the agent's API (the agent can't be had here): the base of a formatter that names a
// probed web-service call.
package com.wily.powerpack.webservices.extension.agent.trace.nameformatter;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;

public abstract class ANameFormatter {

	public ANameFormatter(IAgent agent) {
	}

	public abstract String getNamespace(InvocationData invocationData);

	public abstract String getOperationName(InvocationData invocationData);
}

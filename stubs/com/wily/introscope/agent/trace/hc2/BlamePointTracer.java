// Stand-in for the agent's API (the agent can't be had here): the base of a tracer that the agent
// starts when a probed method runs.
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.properties.AttributeListing;

public class BlamePointTracer {

	private final ProbeIdentification probeIdentification;

	public BlamePointTracer(IAgent agent, AttributeListing attributeListing, ProbeIdentification probeIdentification, Object sample) {
		this.probeIdentification = probeIdentification;
	}

	public void ITracer_startTrace(int tracerIndex, InvocationData data) {
	}

	public String getComponentName(InvocationData data) {
		return probeIdentification.getProbeMethodName();
	}
}

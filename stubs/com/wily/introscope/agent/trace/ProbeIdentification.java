// Stand-in for the agent's API (the agent can't be had here): names the probed method.
package com.wily.introscope.agent.trace;

public class ProbeIdentification {

	private final String probeMethodName;

	public ProbeIdentification(String probeMethodName) {
		this.probeMethodName = probeMethodName;
	}

	public String getProbeMethodName() {
		return probeMethodName;
	}
}

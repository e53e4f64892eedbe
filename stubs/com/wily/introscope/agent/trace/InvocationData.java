// Stand-in for the agent's API (the agent can't be had here): the probed call's arguments and the
// values that the agent keeps for it under string keys.
package com.wily.introscope.agent.trace;

import java.util.HashMap;
import java.util.Map;

public class InvocationData {

	private final ProbeInformation probeInformation;
	private final Object[] parameters;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public InvocationData(ProbeIdentification probeIdentification, Object... parameters) {
		this.probeInformation = new ProbeInformation(probeIdentification);
		this.parameters = parameters;
	}

	public boolean hasInvocationParametersAvailable() {
		return parameters != null;
	}

	public int getInvocationParameterCount() {
		return parameters.length;
	}

	public Object getInvocationParameterAsObject(int index) {
		return parameters[index];
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void setComponentNameAt(String componentName, int tracerIndex) {
	}

	public ProbeInformation getProbeInformation() {
		return probeInformation;
	}

	public static class ProbeInformation {

		private final ProbeIdentification probeIdentification;

		ProbeInformation(ProbeIdentification probeIdentification) {
			this.probeIdentification = probeIdentification;
		}

		public ProbeIdentification getProbeIdentification() {
			return probeIdentification;
		}
	}
}

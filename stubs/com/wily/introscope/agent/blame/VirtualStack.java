// Stand-in for the agent's API (the agent can't be had here): the blame stack keeps the current
// thread's extra parameters, which getExtraParameters shows.
package com.wily.introscope.agent.blame;

import java.util.LinkedHashMap;
import java.util.Map;

import com.wily.introscope.agent.IAgent;

public class VirtualStack {

	private static final ThreadLocal<Map<String, String>> EXTRA_PARAMETERS = new ThreadLocal<Map<String, String>>() {
		@Override
		protected Map<String, String> initialValue() {
			return new LinkedHashMap<String, String>();
		}
	};

	public VirtualStack(IAgent agent) {
	}

	public void IBlameStack_addExtraParameter(String key, String value) {
		EXTRA_PARAMETERS.get().put(key, value);
	}

	public static Map<String, String> getExtraParameters() {
		return EXTRA_PARAMETERS.get();
	}
}

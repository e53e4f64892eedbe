// Stand-in for the agent's API (the agent can't be had here): a plain agent whose properties are
// this JVM's system properties and whose feedback goes to standard error.
package com.wily.introscope.agent;

import java.util.Properties;

import com.wily.util.feedback.IModuleFeedbackChannel;

public class IAgent {

	private final IModuleFeedbackChannel feedback = new IModuleFeedbackChannel();

	public IModuleFeedbackChannel IAgent_getModuleFeedback() {
		return feedback;
	}

	public Properties IAgent_getIndexedProperties() {
		return System.getProperties();
	}
}

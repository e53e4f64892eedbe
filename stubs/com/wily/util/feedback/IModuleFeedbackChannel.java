// Stand-in for the agent's API (the agent can't be had here): writes each message with its level
// to standard error.
package com.wily.util.feedback;

public class IModuleFeedbackChannel {

	public boolean isDebugEnabled() {
		return true;
	}

	public void debug(String message) {
		write("DEBUG", message);
	}

	public void debug(Throwable throwable) {
		write("DEBUG", String.valueOf(throwable));
	}

	public void warn(String message) {
		write("WARN", message);
	}

	public void error(String message) {
		write("ERROR", message);
	}

	public void error(String message, Throwable throwable) {
		write("ERROR", message + ": " + throwable);
	}

	public void error(Module module, String message) {
		write("ERROR", module + ": " + message);
	}

	private void write(String level, String message) {
		System.err.println("[" + level + "] " + message);
	}
}

// Stand-in for the agent's API (the agent can't be had here): a named source of feedback messages.
package com.wily.util.feedback;

public class Module {

	private final String name;

	public Module(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}

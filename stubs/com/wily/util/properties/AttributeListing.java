// Stand-in for the agent's API (the agent can't be had here): a tracer's attributes, none of which
// the extension reads.
package com.wily.util.properties;

public class AttributeListing {
}

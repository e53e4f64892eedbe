/*
 * Base class for the Spring web-service name formatters. It keeps the agent given at construction
 * so subclasses can reach it through getAgent. It also defines the shared fallback names and an
 * operation-name placeholder.
 */
package com.ca.apm.extensions.springws.nameformatter;

import com.wily.introscope.agent.IAgent;
import com.wily.powerpack.webservices.extension.agent.trace.nameformatter.ANameFormatter;

public abstract class AbstractNameFormatter extends ANameFormatter {
    
    public static final String OPERATIONNAME ="{operationname}";
    public static final String UNKNOWN_SERVICE = "UnknownService";
    public static final String UNKNOWN_OPERATION_NAME = "UnknownOperationName";
    
    private final IAgent agent;
	public AbstractNameFormatter(IAgent agent) {
		super(agent);
        this.agent = agent;
	}
	protected IAgent getAgent(){
        return agent;
    }



}

/*
 * Names a Spring client call from its two invocation parameters. The namespace is the string
 * returned by getServiceUrl on parameter 0, and the operation name is the string returned by
 * getMethodName on parameter 1, each trimmed. Both methods log every failing case to the agent's
 * module feedback and return "default" instead of throwing.
 */
package com.ca.apm.extensions.springws.nameformatter;

import com.ca.apm.extensions.spring.SpringUtils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.Module;

public class SpringClientFormatter extends AbstractNameFormatter {
	/**
	 * Static, so every instance logs under the same module label.
	 */
	private static Module sModule = new Module("Spring Client WS NameFormatter");
    public SpringClientFormatter(IAgent agent) {
        super(agent);
    }

	@Override
	public String getNamespace(InvocationData invocationData) {
		try {
			if (invocationData.hasInvocationParametersAvailable()) {
				// Exactly two parameters are required; a call with one or three parameters is
				// logged and ends with "default".
				if (invocationData.getInvocationParameterCount() == 2) {
					// param[0] provides the service URL
					Object serviceUrl = SpringUtils.invokeMethodOnObject(
							invocationData.getInvocationParameterAsObject(0),
							"getServiceUrl", new Class[0], new Object[0]);
					if(serviceUrl instanceof String) {
						// After trimming, a blank URL such as "   " has length 0, so it is logged
						// rather than returned.
						String surl = ((String) serviceUrl).trim();
						if (surl != null && surl.length() > 0) {
							 return surl;					
						} else {
							getAgent().IAgent_getModuleFeedback().error(sModule,"ServiceUrl is null or has nor value :: "+surl);
						}
					} else {
						getAgent().IAgent_getModuleFeedback().error(sModule,"Expected type String! Type is "+serviceUrl.getClass().getName()+" with value "+serviceUrl);
					}
				} else {
					getAgent().IAgent_getModuleFeedback().error(sModule,"Wrong number of arguments for invocation "+invocationData);
				}
			} else {
			    getAgent().IAgent_getModuleFeedback().error(sModule,"No invocation parameter available!");
			}
		} catch (Throwable e) { 
			getAgent().IAgent_getModuleFeedback().error(sModule,  "getNamespace().Unable to get Servicename:" + e);
		}
		return "default";
	}

	@Override
	public String getOperationName(InvocationData invocationData) {
		try {
			if (invocationData.hasInvocationParametersAvailable()) {
				// Same checks as getNamespace, but the reflective call is made on parameter 1.
				if (invocationData.getInvocationParameterCount() == 2) {
					// param[1] provides the method name
					Object remoteMethodName = SpringUtils.invokeMethodOnObject(
							invocationData.getInvocationParameterAsObject(1),
							"getMethodName", new Class[0], new Object[0]);
					if(remoteMethodName instanceof String) {
						String methodName = ((String) remoteMethodName).trim();
						if (methodName != null && methodName.length() > 0) {
							 return methodName;					
						} else {
							getAgent().IAgent_getModuleFeedback().error(sModule,"Method name is null or has nor value :: "+methodName);
						}
					} else {
						getAgent().IAgent_getModuleFeedback().error(sModule,"Expected type String! Type is "+remoteMethodName.getClass().getName()+" with value "+remoteMethodName);
					}
				} else {
					getAgent().IAgent_getModuleFeedback().error(sModule,"Wrong number of arguments for invocation "+invocationData);
				}
			} else {
			    getAgent().IAgent_getModuleFeedback().error(sModule,"No invocation parameter available!");
			}
		} catch (Throwable e) {
			getAgent().IAgent_getModuleFeedback().error(sModule,  "getServiceName().Unable to get Servicename:" + e);
		}
		return "default";
	}

}

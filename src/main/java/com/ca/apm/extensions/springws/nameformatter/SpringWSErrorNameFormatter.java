/*
 * Names a Spring web-service call from the SOAP message passed as invocation parameter 1, using
 * SpringWsUtils to read the operation name and namespace from the message body. Each method
 * returns the value it read when that value is not blank. Otherwise it logs a warning and falls
 * back to UnknownOperationName or UnknownService. Any exception, such as one thrown for an
 * unsupported message class, is logged as an error and also yields the fallback.
 */
package com.ca.apm.extensions.springws.nameformatter;

import com.ca.apm.extensions.springws.SpringWsUtils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class SpringWSErrorNameFormatter extends AbstractNameFormatter {


	/**
	 * Cached at construction for error and debug output; warnings go through getAgent() instead.
	 */
	private IModuleFeedbackChannel feedbackChannel;

	public SpringWSErrorNameFormatter(IAgent agent) {
		super(agent);
		feedbackChannel = agent.IAgent_getModuleFeedback();
	}

	 public String getOperationName(InvocationData invocationData) {

        try {

            Object webServiceMessage = invocationData.getInvocationParameterAsObject(1);
            String opName = SpringWsUtils.getOperationFromWebServiceMessage(webServiceMessage);

            // Trimming makes an all-space name such as " " count as empty, so it falls through to
            // the fallback.
            if (!opName.trim().equals("")) {
                return opName;
            } else {
                getAgent().IAgent_getModuleFeedback().warn("Found empty WS Operation Name on request " + webServiceMessage.getClass());
            }
        } catch (Exception e) {
            feedbackChannel.error("Error on retrieving WS Operation Name" + e.getMessage());
            feedbackChannel.debug(e);
        }

        return UNKNOWN_OPERATION_NAME;

    }

    public String getNamespace(InvocationData invocationData) {

        try {

            Object webServiceMessage = invocationData.getInvocationParameterAsObject(1);
            String namespace = SpringWsUtils.getNamespaceFromWebServiceMessage(webServiceMessage);

            if (!namespace.trim().equals("")) {
                return namespace;
            } else {
                getAgent().IAgent_getModuleFeedback().warn("Found empty Namespace on request " + webServiceMessage.getClass());
            }
        } catch (Exception e) {
            feedbackChannel.error("Error retrieving WS Namespace "  + e.getMessage());
            feedbackChannel.debug(e);
        }

        return UNKNOWN_SERVICE;

    }

}

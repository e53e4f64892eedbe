/*
 * Resolves the operation name and namespace for a server-side web service invocation. It takes
 * argument 0 as the message context, where the fault formatter uses argument 1. It calls
 * getRequest on that context reflectively through SpringWsUtils and extracts both values from the
 * returned request message. Blank values trigger a warning and exceptions an error with a debug
 * trace; both cases return the inherited unknown constants.
 */
package com.ca.apm.extensions.springws.nameformatter;

import com.ca.apm.extensions.springws.SpringWsUtils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

/**
 * Format the name of a BT detected for a server WS invocation
 */
public class SpringWsServerNameFormatter extends AbstractNameFormatter {

  private IModuleFeedbackChannel feedbackChannel;

  @Override
  public String getOperationName(InvocationData data) {
    try {
      // Argument 0 must be an object exposing getRequest; anything else ends in the catch and the
      // unknown name.
      Object messageContext = data.getInvocationParameterAsObject(0);
      Object webServiceMessageRequest = SpringWsUtils.invokeMethodOnObject(messageContext, "getRequest", null, null);
      String opName = SpringWsUtils.getOperationFromWebServiceMessage(webServiceMessageRequest);
      if (!opName.trim().equals("")) {
        return opName;
      } else {
        getAgent().IAgent_getModuleFeedback().warn("Found empty WS Operation Name on request " +
          webServiceMessageRequest.getClass());
      }
    } catch (Exception e) {
      feedbackChannel.error("Error retrieving WS Server name " + e.getMessage());
      feedbackChannel.debug(e);
    }
    return UNKNOWN_OPERATION_NAME;
  }

  @Override
  public String getNamespace(InvocationData data) {
    try {
      Object messageContext = data.getInvocationParameterAsObject(0);
      Object webServiceMessageRequest = SpringWsUtils.invokeMethodOnObject(messageContext, "getRequest", null, null);
      String namespace = SpringWsUtils.getNamespaceFromWebServiceMessage(webServiceMessageRequest);
      // trim() treats whitespace-only namespaces as empty, so they fall through to UNKNOWN_SERVICE
      // after the warning.
      if (!namespace.trim().equals("")) {
        return namespace;
      } else {
        getAgent().IAgent_getModuleFeedback().warn("Found empty Namespace on request " +
          webServiceMessageRequest.getClass());
      }
    } catch (Exception e) {
      feedbackChannel.error("Error retrieving WS Server Namespace " + e.getMessage());
      feedbackChannel.debug(e);
    }
    return UNKNOWN_SERVICE;
  }

  public SpringWsServerNameFormatter(IAgent agent) {
    super(agent);
    this.feedbackChannel = agent.IAgent_getModuleFeedback();
  }
}

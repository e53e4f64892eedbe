/*
 * Resolves the operation name and namespace for a fault handled in a web service. It reads
 * argument 1 as a message context, calls its getRequest method reflectively through
 * SpringWsUtils.invokeMethodOnObject, and parses the returned request message. Blank results are
 * logged as warnings and exceptions as an error plus a debug trace, and both cases fall back to
 * the inherited unknown constants.
 */
package com.ca.apm.extensions.springws.nameformatter;

import com.ca.apm.extensions.springws.SpringWsUtils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

/**
 * Format the name of a BT detected for a fault in WS
 */
public class SpringWsFaultNameFormatter extends AbstractNameFormatter {

  private IModuleFeedbackChannel feedbackChannel;

  public SpringWsFaultNameFormatter(IAgent agent) {
    super(agent);
    this.feedbackChannel = agent.IAgent_getModuleFeedback();
  }

  @Override
  public String getOperationName(InvocationData data) {
    try {
      Object messageContext = data.getInvocationParameterAsObject(1);
      // Any exception from the reflective getRequest call lands in the catch below and yields
      // UNKNOWN_OPERATION_NAME.
      Object webServiceMessageRequest = SpringWsUtils.invokeMethodOnObject(messageContext, "getRequest", null, null);
      String opName = SpringWsUtils.getOperationFromWebServiceMessage(webServiceMessageRequest);
      // Whitespace-only names are treated as empty and produce a warning naming the request's
      // class.
      if (!opName.trim().equals("")) {
        return opName;
      } else {
        getAgent().IAgent_getModuleFeedback().warn("Found empty WS Operation Name on request " +
          webServiceMessageRequest.getClass());
      }
    } catch (Exception e) {
      feedbackChannel.error("Error on retrieving WS Operation Name" + e.getMessage());
      feedbackChannel.debug(e);
    }
    return UNKNOWN_OPERATION_NAME;
  }

  @Override
  public String getNamespace(InvocationData data) {
    try {
      // Uses the same argument position (1) as getOperationName, so both values describe the same
      // request.
      Object messageContext = data.getInvocationParameterAsObject(1);
      Object webServiceMessageRequest = SpringWsUtils.invokeMethodOnObject(messageContext, "getRequest", null, null);
      String namespace = SpringWsUtils.getNamespaceFromWebServiceMessage(webServiceMessageRequest);
      if (!namespace.trim().equals("")) {
        return namespace;
      } else {
        getAgent().IAgent_getModuleFeedback().warn("Found empty Namespace on request " +
          webServiceMessageRequest.getClass());
      }
    } catch (Exception e) {
      feedbackChannel.error("Error retrieving WS Namespace " + e.getMessage());
      feedbackChannel.debug(e);
    }
    return UNKNOWN_SERVICE;
  }
}

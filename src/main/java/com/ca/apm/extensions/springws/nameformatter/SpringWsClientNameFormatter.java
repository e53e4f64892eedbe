/*
 * Derives the operation name and namespace for a client-side web service call from the arguments
 * of the intercepted invocation. SpringUtils.connectionUrlEnabled() picks the source. When it is
 * on, both values come from argument 0, the connection, through the SpringWsUtils connection-URL
 * helpers; otherwise they come from argument 1, the message. A blank result is logged as a warning
 * and an exception as an error, and both cases fall back to the inherited unknown constants.
 */
package com.ca.apm.extensions.springws.nameformatter;

import com.ca.apm.extensions.spring.SpringUtils;
import com.ca.apm.extensions.springws.SpringWsUtils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

/**
 * Format the name of a BT detected for a client WS invocation
 */
public class SpringWsClientNameFormatter extends AbstractNameFormatter {

  /**
   * Feedback channel taken from the agent in the constructor; the catch blocks use it for error
   * and debug logging.
   */
  private IModuleFeedbackChannel feedbackChannel;

  @Override
  public String getOperationName(InvocationData data) {
    if (SpringUtils.connectionUrlEnabled()) {
      String opName;
      try {
        // Argument 1 is read on this branch only so that the empty-name warning can report the
        // request's class.
        Object webServiceMessageRequest = data.getInvocationParameterAsObject(1);
        Object webServiceConnectionRequest = data.getInvocationParameterAsObject(0);
        opName = SpringWsUtils.getOperationFromConnectionUrl(webServiceConnectionRequest);
        // trim() makes whitespace-only names count as empty; a null name throws here and is
        // handled by the catch below.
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
    } else {
      String opName;
      try {
        Object webServiceMessageRequest = data.getInvocationParameterAsObject(1);
        opName = SpringWsUtils.getOperationFromWebServiceMessage(webServiceMessageRequest);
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
    }

    // Reached after a blank name or a caught exception on either branch.
    return UNKNOWN_OPERATION_NAME;
  }

  @Override
  public String getNamespace(InvocationData data) {
    // Same source choice as getOperationName, with the namespace helpers in place of the operation
    // ones.
    if (SpringUtils.connectionUrlEnabled()) {
      String namespace;
      try {
        Object webServiceMessageRequest = data.getInvocationParameterAsObject(1);
        Object webServiceConnectionRequest = data.getInvocationParameterAsObject(0);
        namespace = SpringWsUtils.getNamespaceFromConnectionUrl(webServiceConnectionRequest);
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
    } else {
      String namespace;
      try {
        Object webServiceMessageRequest = data.getInvocationParameterAsObject(1);
        namespace = SpringWsUtils.getNamespaceFromWebServiceMessage(webServiceMessageRequest);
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
    }
    // Fallback for a blank namespace or any exception on either branch.
    return UNKNOWN_SERVICE;
  }

  public SpringWsClientNameFormatter(IAgent agent) {
    super(agent);
    this.feedbackChannel = agent.IAgent_getModuleFeedback();
  }
}

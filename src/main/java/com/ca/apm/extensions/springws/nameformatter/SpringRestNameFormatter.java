package com.ca.apm.extensions.springws.nameformatter;

import com.ca.apm.extensions.springws.SpringWsUtils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.InvocationData;

/**
 * Name formatter for Spring REST calls: the namespace is the normalized request URI
 * (invocation parameter 0), the operation name is the HTTP method (invocation parameter 1).
 * The URI can be further normalized with the agent properties
 * extension.spring.url.normalizer.id.regex and extension.spring.url.normalizer.id.replacingFormat.
 */
public class SpringRestNameFormatter extends AbstractNameFormatter {

    private static final String REGEX_ID_KEY = "extension.spring.url.normalizer.id.regex";
    private static final String REGEX_ID_REPLACING_FORMAT = "extension.spring.url.normalizer.id.replacingFormat";

	// constructor
    public SpringRestNameFormatter(IAgent agent) {
		super(agent);
	}

    @Override
	public String getOperationName(InvocationData invocationData) {

        // Invocation parameter 1 as text, e.g. "GET"; a null parameter gives UnknownOperationName.
        String operation = UNKNOWN_OPERATION_NAME;

        Object httpMethod = invocationData.getInvocationParameterAsObject(1);

        if(httpMethod != null) {
            operation = httpMethod.toString();
        }
		return operation;
	}

    @Override
	public String getNamespace(InvocationData invocationData) {
		Object uri = invocationData.getInvocationParameterAsObject(0);
		String nameSpace = UNKNOWN_SERVICE;

		String regex = "";
		String replacingFormat = "";
		try {
			// A null URI throws here, is caught below, and the namespace stays UnknownService.
			nameSpace = uri.toString();
			if (nameSpace.contains("?")) {
				nameSpace = nameSpace.substring(0, nameSpace.indexOf("?"));
			}

			// removing customer specific segments
			nameSpace = removeCustomerFormattingSegments(nameSpace);

			// cutting off at the first segment starting with two digits (e.g. /12345/)
			nameSpace = removeNumberSegments (nameSpace);

			// normalizing requests using configured regex
			regex = getAgent().IAgent_getIndexedProperties().getProperty(REGEX_ID_KEY);
			replacingFormat = getAgent().IAgent_getIndexedProperties().getProperty(REGEX_ID_REPLACING_FORMAT);

			// Regex normalization applies only when both agent properties are set and non-empty.
			if (regex != null && (!regex.isEmpty())) {
				if (replacingFormat != null && (!replacingFormat.isEmpty())) {
					nameSpace = SpringWsUtils.getReplacedString(nameSpace, regex, replacingFormat);
				}
			}

			// A blank result after all cutting is reported and replaced by UnknownService.
			if (nameSpace.trim().equals(""))
			{
				getAgent().IAgent_getModuleFeedback().warn("Found empty Namespace after Formatting of " + uri.toString());
				nameSpace = UNKNOWN_SERVICE;
			}
		}
		catch (Exception e)
		{
			// On failure the namespace is returned as far as it got before the exception.
			getAgent().IAgent_getModuleFeedback().error("Error extracting namespace from Rest WebService: "
					+ "nameSpace=" + nameSpace + ", "
					+ "regex=" + regex + ", " +
					"replacingFormat=" + replacingFormat
					, e);
		}

		return nameSpace;
	}

	private String removeCustomerFormattingSegments(String nameSpace) {
	// customer specific -> deleting everything which is written after the postcode
    	if (nameSpace.contains("/postcode")) {
    		int firstPosition = nameSpace.indexOf("/postcode");
    		nameSpace = nameSpace.substring(0, firstPosition);
    	}
    	return nameSpace;
	}

	private String removeNumberSegments(String nameSpace) {
		int firstPosition = 0;
		// Starting at index 8 keeps the slashes of the scheme from counting as segment starts.
		int lastPosition = 8; // skip the scheme part, e.g. "https://"

		do {
			firstPosition = nameSpace.indexOf("/", lastPosition);
			lastPosition = firstPosition+1;
			if (checkDigit(nameSpace,firstPosition+1) && checkDigit(nameSpace,firstPosition+2)) {
				return nameSpace.substring(0, firstPosition);
			}
		} while (firstPosition>-1 && lastPosition>0);
		return nameSpace;
    }

	/**
	 * Returns false past the end of the string, so a slash at the very end does not cut.
	 */
	private boolean checkDigit(String testString, int position) {
		if (testString.length()>position){
			if (Character.isDigit(testString.charAt(position))){
				return true;
			}
		}
		return false;
	}

}

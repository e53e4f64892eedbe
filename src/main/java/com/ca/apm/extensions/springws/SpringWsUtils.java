package com.ca.apm.extensions.springws;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper functions that allow to get operation and namespace by reflection from an object of either
 * {@link org.springframework.ws.soap.saaj.SaajSoapMessage} or
 * {@link org.springframework.ws.soap.axiom.AxiomSoapMessage}
 */
public final class SpringWsUtils {
	
	private static final String ORG_SPRINGFRAMEWORK_WS_TRANSPORT_HTTP_COMMONS_HTTP_CONNECTION = "org.springframework.ws.transport.http.CommonsHttpConnection";
	private static final String ORG_SPRINGFRAMEWORK_WS_TRANSPORT_HTTP_HTTP_URL_CONNECTION = "org.springframework.ws.transport.http.HttpUrlConnection";

	/**
	 * @param webServiceMessageRequest the object on which is used to retrieve operation
	 * @return the operation name
	 * @throws Exception 
	 */
	public static String getOperationFromWebServiceMessage(Object webServiceMessageRequest) throws Exception {
		
		String operationName = "";
		
		// Classes are matched by exact name, so this class needs no Spring-WS types at compile
		// time. Subclasses are rejected, and a null argument throws NullPointerException.
		if (webServiceMessageRequest.getClass().getName().equals("org.springframework.ws.soap.saaj.SaajSoapMessage")) {
			operationName = getOperationNameForSaaj(webServiceMessageRequest);
		} else if (webServiceMessageRequest.getClass().getName().equals("org.springframework.ws.soap.axiom.AxiomSoapMessage")) {
			operationName = getOperationNameForAxiom(webServiceMessageRequest);						
		} else {
			throw new Exception("Unsupported class: " + webServiceMessageRequest.getClass().getName());
		}
		
		return operationName;
	}
	
    /**
     * @param webServiceMessageRequest the object on which is used to retrieve Namespace
     * @return the namespace name
     * @throws Exception 
     */
    public static String getNamespaceFromWebServiceMessage(Object webServiceMessageRequest) throws Exception {

        String nameSpace = "";

        // The same dispatch as for the operation name: anything but the two exact SOAP message
        // classes throws.
        if (webServiceMessageRequest.getClass().getName().equals("org.springframework.ws.soap.saaj.SaajSoapMessage")) {
            nameSpace = getNamespaceForSaaj(webServiceMessageRequest);
        } else if (webServiceMessageRequest.getClass().getName().equals("org.springframework.ws.soap.axiom.AxiomSoapMessage")) {
            nameSpace = getNamespaceForAxiom(webServiceMessageRequest);
        } else {
            throw new Exception("Unsupported class: " + webServiceMessageRequest.getClass().getName());
        }

        return nameSpace;
    }

	private static String getOperationNameForAxiom(Object webServiceMessageRequest) throws SecurityException,
			IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Object axiomMessage = invokeMethodOnObject(webServiceMessageRequest,
				"getAxiomMessage", null, null);
		Object soapEnvelope = invokeMethodOnObject(axiomMessage,
				"getSOAPEnvelope", null, null);
		
		// use the envelope shortcut if available, otherwise read the first body element
		Object operationName = null;
		// The shortcut method is looked up on the envelope's runtime class. When it is absent, the
		// body's first element supplies the local name.
		try {
			operationName = invokeMethodOnObject(soapEnvelope,
					"getSOAPBodyFirstElementLocalName", null, null);
		} catch (NoSuchMethodException e) {
			Object soapBody = invokeMethodOnObject(soapEnvelope,
					"getBody", null, null);
			Object firstElement = invokeMethodOnObject(soapBody,
					"getFirstElement", null, null);
			operationName = invokeMethodOnObject(firstElement,
					"getLocalName", null, null);
		}
				
		return operationName.toString();
	}

	private static String getOperationNameForSaaj(Object webServiceMessageRequest) throws SecurityException,
			IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// Calling the SaajSoapMessage.getSaajMessage()
		Object saajMessage = invokeMethodOnObject(webServiceMessageRequest,
				"getSaajMessage", null, null);
		// Calling the SOAPMessage.getSOAPBody()
		Object soapBody = invokeMethodOnObject(saajMessage, "getSOAPBody", null,
				null);
		// Calling the SOAPBody.getChildElements()
		Object iterator = invokeMethodOnObject(soapBody, "getChildElements",
				null, null);
		// Calling next() on the child element iterator
		Object soapBodyElement = invokeMethodOnObject(iterator, "next", null,
				null);		
		// the operation name is the local part of the element's QName
		Object qname;
		// Only one retry is made. If the second child also lacks getElementQName, the
		// NoSuchMethodException propagates.
		try {
			qname = invokeMethodOnObject(soapBodyElement,
					"getElementQName", null,null);
		}
		catch (NoSuchMethodException e) {
			// exception may be raised because previous iteration contained <text> instead of Body having sub-elements
			// hence, zoom in to the next Element in list
			soapBodyElement = invokeMethodOnObject(iterator, "next", null, null);
			qname = invokeMethodOnObject(soapBodyElement,
					"getElementQName", null,null);
		}
		Object operationName = invokeMethodOnObject(qname, "getLocalPart",
				null, null);

		return operationName.toString();
	}
	
	/**
	 * 
	 * @param webServiceConnectionRequest
	 * @return the path of the connection URI, used as the name of the operation
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String getOperationFromConnectionUrl(Object webServiceConnectionRequest) throws SecurityException,
	IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Object connectionUrl = invokeMethodOnObject(webServiceConnectionRequest,
				"getUri", null, null);
		
		Object path = invokeMethodOnObject(connectionUrl,
				"getPath", null, null);

		return path.toString();
	}
	
    private static String getNamespaceForAxiom(Object webServiceMessageRequest) throws SecurityException,
            IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object axiomMessage = invokeMethodOnObject(webServiceMessageRequest,
                "getAxiomMessage", null, null);
        Object soapEnvelope = invokeMethodOnObject(axiomMessage,
                "getSOAPEnvelope", null, null);

        // In AxiomSoapMessage, to get the Namespace
        Object firstElementNamespace = null;
        // Tries the envelope shortcut first and falls back to the body's first element when that
        // method does not exist.
        try {
            firstElementNamespace = invokeMethodOnObject(soapEnvelope,
                    "getSOAPBodyFirstElementNS", null, null);
        } catch (NoSuchMethodException e) {
            Object soapBody = invokeMethodOnObject(soapEnvelope,
                    "getBody", null, null);
            Object firstElement = invokeMethodOnObject(soapBody,
                    "getFirstElement", null, null);
            firstElementNamespace = invokeMethodOnObject(firstElement,
                    "getNamespace", null, null);
        }
        Object namespace = invokeMethodOnObject(firstElementNamespace,
                "getNamespaceURI", null, null);

        return namespace.toString();
    }
    private static String getNamespaceForSaaj(Object webServiceMessageRequest) throws SecurityException,
    IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Calling the SaajSoapMessage.getSaajMessage()
        Object saajMessage = invokeMethodOnObject(webServiceMessageRequest,
                "getSaajMessage", null, null);
        // Calling the SOAPMessage.getSOAPBody()
        Object soapBody = invokeMethodOnObject(saajMessage, "getSOAPBody", null,
                null);
        // Calling the SOAPBody.getChildElements()
        Object iterator = invokeMethodOnObject(soapBody, "getChildElements",
                null, null);
        // Calling next() on the child element iterator
        Object soapBodyElement = invokeMethodOnObject(iterator, "next", null,
                null);

        // the namespace is the namespace URI of the element's QName
        Object qname;
        // As for the operation name, a first child without a QName, such as a text node, is
        // skipped once.
        try{
            qname = invokeMethodOnObject(soapBodyElement,
                    "getElementQName", null,null);
    }
    catch (NoSuchMethodException e) {
        // exception may be raised because previous iteration contained <text> instead of Body having sub-elements
        // hence, zoom in to the next Element in list
        soapBodyElement = invokeMethodOnObject(iterator, "next", null, null);
        qname = invokeMethodOnObject(soapBodyElement,
                "getElementQName", null,null);
    }
        Object namespace = invokeMethodOnObject(qname, "getNamespaceURI",
                null, null);

        return namespace.toString();
    }

    /**
     * 
     * @param webServiceConnectionRequest
     * @return the connection URI, used as the namespace
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static String getNamespaceFromConnectionUrl(Object webServiceConnectionRequest) throws SecurityException,
    IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The whole URI string is the namespace, including scheme, host and port.
        Object connectionUrl = invokeMethodOnObject(webServiceConnectionRequest,
                "getUri", null, null);

        return connectionUrl.toString();
    }

	/**
	 * Invokes a public method (declared or inherited) of the given object by reflection.
	 */
	public static Object invokeMethodOnObject(Object object, String methodName,
			Class<?>[] parameterTypes, Object[] args)
			throws NoSuchMethodException, SecurityException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// getMethod finds only public methods, inherited ones included. Null parameterTypes means
		// a no-argument method.
		Class<? extends Object> clazz = object.getClass();
		Method method = clazz.getMethod(methodName, parameterTypes);
		// A public method declared in a non-public class, such as an iterator implementation,
		// would otherwise fail with IllegalAccessException.
		method.setAccessible(true);
		return method.invoke(object, args);
	}

	/**
	 * Invokes a method declared by the object's own class, of any visibility, by reflection.
	 */
	public static Object invokeDeclaredMethodOnObject(Object object, String methodName,
			Class<?>[] parameterTypes, Object[] args)
			throws NoSuchMethodException, SecurityException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		Class<? extends Object> clazz = object.getClass();
		// getDeclaredMethod searches only the object's own class, not its superclasses.
		Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
		method.setAccessible(true);
		return method.invoke(object, args);
	}
	
	public static boolean isClientHttpSender(Class<?> clazz) {
		String connClassName = clazz.getName();

		// Exact name match on the two connection classes; subclasses return false.
		if(connClassName.equals(ORG_SPRINGFRAMEWORK_WS_TRANSPORT_HTTP_HTTP_URL_CONNECTION))
		{
			return true;
		}
		else if (connClassName.equals(ORG_SPRINGFRAMEWORK_WS_TRANSPORT_HTTP_COMMONS_HTTP_CONNECTION))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * One Matcher per regex string, so each pattern is compiled only once.
	 */
	private static ConcurrentHashMap<String, Matcher> matcherMap = null;

	/**
	 * Generic method for replacing (all) parts of a given string by another pattern <br/>
	 * within a String that is identified by a given Regular Expression.
	 * @param originalValue the original string to be checked and modified
	 * @param regex the Regular Expression
	 * @param replacingFormat the string value to be used as replacing part of original string 
	 *                        that is identified by the given Regular Expression  
	 * @return the String value corresponding to given originalValue whose parts identified 
	 * 			by given regular expression was replaced by given replacing String
	 */
    public static String getReplacedString(String originalValue, String regex,
            String replacingFormat) {

        String replacedValue = originalValue;

        // A null or empty regex or replacement returns the input unchanged.
        if ((regex != null) && !regex.isEmpty()) {
            if ((replacingFormat != null) && (!replacingFormat.isEmpty())) {
                Matcher matcher = null;
                if (matcherMap == null) {
                    matcherMap = new ConcurrentHashMap<String, Matcher>();
                } else {
                    matcher = matcherMap.get(regex);
                }

                if (matcher == null){
                    Pattern pattern = Pattern.compile(regex);
                    matcher = pattern.matcher(originalValue);
                    matcherMap.put(regex, matcher);
                }

                // the cached matcher is shared between threads
                synchronized (matcher) {
                    matcher.reset(originalValue);
                    // The replacement may use $n group references, e.g. regex "/\d+" with "/{id}"
                    // turns "/orders/42" into "/orders/{id}".
                    replacedValue = matcher.replaceAll(replacingFormat);
                }
            }
        }

        return replacedValue;
    }

}

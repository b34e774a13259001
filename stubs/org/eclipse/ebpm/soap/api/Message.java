/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.soap.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A SOAP message on its way through an interceptor chain: properties keyed by String or by Class,
 * the transport headers, and its contents by class (InputStream, OutputStream, Exchange...).
 */
public class Message extends HashMap<Object, Object>
{
    private static final long serialVersionUID = 1L;

    private final Map<String, String> transportHeaders = new HashMap<String, String>();

    private final Map<Class<?>, Object> contents = new HashMap<Class<?>, Object>();

    public Map<String, String> getTransportHeaders()
    {
        return transportHeaders;
    }

    public void setContent(Class<?> format, Object content)
    {
        contents.put(format, content);
    }

    public Object getContent(Class<?> format)
    {
        return contents.get(format);
    }
}

/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.messaging.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A normalized message: a body and named headers.
 */
public class Message
{
    private Object body;

    private final Map<String, Object> headers = new HashMap<String, Object>();

    public Object getBody()
    {
        return body;
    }

    public void setBody(Object body)
    {
        this.body = body;
    }

    public Object getHeader(String name)
    {
        return headers.get(name);
    }

    public void setHeader(String name, Object value)
    {
        headers.put(name, value);
    }
}

/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.messaging.api;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A message exchange: its In and Out messages and its properties.
 */
public class Exchange
{
    private final String id = UUID.randomUUID().toString();

    private final Map<Type, Message> messages = new EnumMap<Type, Message>(Type.class);

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public String getId()
    {
        return id;
    }

    public Message getIn(boolean create)
    {
        return create ? getMessage(Type.In) : messages.get(Type.In);
    }

    /**
     * The message of the given type, created when the exchange has none yet.
     */
    public Message getMessage(Type type)
    {
        return messages.computeIfAbsent(type, t -> new Message());
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        properties.put(name, value);
    }
}

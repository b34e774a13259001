/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.util.properties;

import java.util.Map;

/**
 * An endpoint's settings.
 */
public class PropertyConfigurator
{
    private final Map<String, String> settings;

    public PropertyConfigurator(Map<String, String> settings)
    {
        this.settings = settings;
    }

    public String getString(String key)
    {
        return settings.get(key);
    }
}

/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.util.resources;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A resource on the class path, else a file.
 */
public class Resource implements IResource
{
    private final String location;

    public Resource(String location)
    {
        this.location = location;
    }

    public InputStream openStream() throws IOException
    {
        InputStream in = Resource.class.getClassLoader().getResourceAsStream(location);
        return in != null ? in : new FileInputStream(location);
    }
}

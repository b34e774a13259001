/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.util.resources;

import java.io.IOException;
import java.io.InputStream;

public interface IResource
{
    InputStream openStream() throws IOException;
}

/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.soap.api.model;

import org.eclipse.ebpm.soap.api.InterceptorProvider;
import org.eclipse.ebpm.soap.api.Message;

public interface Binding<T> extends InterceptorProvider
{
    Message createMessage();

    /**
     * A message that answers the given one.
     */
    Message createMessage(Message message);
}

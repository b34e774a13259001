/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.soap.api;

public interface InterceptorProvider
{
    enum Phase
    {
        ServerIn, ServerOut, ClientIn, ClientOut
    }

    InterceptorChain getChain(Phase phase);
}

/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.connectors.http.adapters;

import org.eclipse.jetty.client.ContentExchange;

/**
 * The HTTP exchange that an output adapter fills in and that Jetty's HttpClient sends; the reply's
 * bytes are read back with getResponseContentBytes().
 */
public class SpagicJettyHTTPExchange extends ContentExchange
{
}

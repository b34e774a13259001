/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.connectors.http.adapters;

import java.util.Map;

import org.eclipse.ebpm.messaging.api.Exchange;
import org.eclipse.ebpm.messaging.api.Message;
import org.eclipse.ebpm.soap.api.InterceptorChain;
import org.eclipse.ebpm.soap.api.InterceptorProvider;
import org.eclipse.ebpm.soap.api.model.Binding;
import org.eclipse.ebpm.util.properties.PropertyConfigurator;

/**
 * Base of the adapters through which the bus calls an outside SOAP service over HTTP:
 * fillJettyExchange prepares the HTTP request, handleResponse reads its reply into the Exchange.
 */
public abstract class SOAPProtocolOutputAdapter
{
    public abstract String getAdapterId();

    public abstract void setProperty(Map<String, String> map);

    public abstract void fillJettyExchange(Exchange exchange, SpagicJettyHTTPExchange jettyExchange,
            PropertyConfigurator pc, Object binding);

    public abstract void handleResponse(Exchange exchange, SpagicJettyHTTPExchange jettyExchange,
            PropertyConfigurator pc, Object binding);

    protected InterceptorChain getChain(InterceptorProvider.Phase phase, Binding<?> binding)
    {
        return binding.getChain(phase);
    }

    /**
     * The outside service's URL: the endpoint's "location" setting.
     */
    protected String getLocationUri(Exchange exchange, Message in, PropertyConfigurator pc)
    {
        return pc.getString("location");
    }
}

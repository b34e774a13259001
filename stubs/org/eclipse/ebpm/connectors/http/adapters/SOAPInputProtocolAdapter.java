/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.connectors.http.adapters;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.ebpm.messaging.api.Exchange;
import org.eclipse.ebpm.messaging.api.Message;
import org.eclipse.ebpm.soap.api.InterceptorChain;
import org.eclipse.ebpm.soap.api.InterceptorProvider;
import org.eclipse.ebpm.soap.api.model.Binding;
import org.eclipse.ebpm.util.properties.PropertyConfigurator;

/**
 * Base of the adapters through which the bus serves a SOAP endpoint over HTTP: createExchange turns
 * a request into an Exchange for the service, sendOut writes the service's reply.
 */
public abstract class SOAPInputProtocolAdapter
{
    public abstract String getAdapterId();

    public abstract void setProperty(Map<String, String> map);

    public abstract Exchange createExchange(HttpServletRequest request, String mep, String sender, String target,
            PropertyConfigurator pc, Object binding) throws Exception;

    public abstract void sendOut(Exchange exchange, Message out, HttpServletRequest request,
            HttpServletResponse response, PropertyConfigurator pc, Object binding) throws Exception;

    protected InterceptorChain getChain(InterceptorProvider.Phase phase, Binding<?> binding)
    {
        return binding.getChain(phase);
    }
}

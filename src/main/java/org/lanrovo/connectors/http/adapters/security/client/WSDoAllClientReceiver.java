package org.lanrovo.connectors.http.adapters.security.client;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.eclipse.ebpm.connectors.http.adapters.SpagicJettyHTTPExchange;
import org.lanrovo.connectors.http.adapters.security.HTTPWsSecurityOutputAdapter;
import org.lanrovo.connectors.http.adapters.security.handler.WSDoAllHandler;
import org.w3c.dom.Document;

/**
 * Verifies and decrypts the reply that the output adapter received.
 */
public class WSDoAllClientReceiver extends WSDoAllHandler
{
    /**
     * Returns the reply's SOAP envelope with its Security header processed per the action, having
     * checked its signature confirmation against adapter.getSigv(id); null when the reply has no
     * content.
     */
    public Document invoke(SpagicJettyHTTPExchange exchange, HTTPWsSecurityOutputAdapter adapter, String id)
            throws AxisFault
    {
        byte[] content = exchange.getResponseContentBytes();
        if (content == null)
        {
            return null;
        }
        Document doc = parse(new ByteArrayInputStream(content));
        Map<String, Object> context = new HashMap<String, Object>();
        context.put(WSHandlerConstants.SEND_SIGV, adapter.getSigv(id));
        receive(doc, context, true);
        return doc;
    }
}

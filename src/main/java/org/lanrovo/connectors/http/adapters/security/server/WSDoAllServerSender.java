package org.lanrovo.connectors.http.adapters.security.server;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.AxisFault;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.lanrovo.connectors.http.adapters.security.HTTPWsSecurityInputAdapter;
import org.lanrovo.connectors.http.adapters.security.handler.WSDoAllHandler;

/**
 * Signs and encrypts the reply that the input adapter sends.
 */
public class WSDoAllServerSender extends WSDoAllHandler
{
    /**
     * Returns the reply envelope secured per the action as a response, confirming the signatures of
     * the request whose results adapter.getWsResults() holds, and takes those results out of it.
     */
    public byte[] invoke(HttpServletRequest request, HttpServletResponse response, InputStream soap,
            HTTPWsSecurityInputAdapter adapter) throws AxisFault
    {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put(WSHandlerConstants.RECV_RESULTS, adapter.getWsResults().remove(request));
        return send(parse(soap), context, false);
    }
}

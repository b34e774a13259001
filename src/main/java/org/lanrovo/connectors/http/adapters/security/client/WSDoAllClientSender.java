package org.lanrovo.connectors.http.adapters.security.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.axis.AxisFault;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.eclipse.ebpm.soap.api.Message;
import org.lanrovo.connectors.http.adapters.security.HTTPWsSecurityOutputAdapter;
import org.lanrovo.connectors.http.adapters.security.handler.WSDoAllHandler;

/**
 * Signs and encrypts the request that the output adapter sends.
 */
public class WSDoAllClientSender extends WSDoAllHandler
{
    /**
     * Returns the envelope in baos secured per the action as a request. The signature values that
     * the reply must confirm are stored with adapter.setSigv(id, ...).
     */
    public byte[] invoke(Message soapMessage, ByteArrayOutputStream baos, String uri,
            HTTPWsSecurityOutputAdapter adapter, String id)
    {
        Map<String, Object> context = new HashMap<String, Object>();
        try
        {
            byte[] secured = send(parse(new ByteArrayInputStream(baos.toByteArray())), context, true);
            adapter.setSigv(id, (Vector) context.get(WSHandlerConstants.SEND_SIGV));
            return secured;
        }
        catch (AxisFault e)
        {
            throw new RuntimeException(e);
        }
    }
}

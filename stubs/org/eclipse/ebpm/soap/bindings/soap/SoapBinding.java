/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.soap.bindings.soap;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ebpm.common.util.DOMUtil;
import org.eclipse.ebpm.messaging.api.Exchange;
import org.eclipse.ebpm.soap.api.InterceptorChain;
import org.eclipse.ebpm.soap.api.Message;
import org.eclipse.ebpm.soap.api.model.Binding;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SOAP binding: each phase's chain reads or writes the envelope. Envelopes are written with no
 * whitespace between elements.
 */
public class SoapBinding implements Binding<SoapVersion>
{
    public Message createMessage()
    {
        return new Message();
    }

    public Message createMessage(Message message)
    {
        return new Message();
    }

    public InterceptorChain getChain(Phase phase)
    {
        return message -> {
            try
            {
                intercept(phase, message);
            }
            catch (Exception e)
            {
                throw new IllegalStateException("SOAP " + phase + " processing failed", e);
            }
        };
    }

    /**
     * ServerIn and ClientIn parse the envelope of the InputStream content and note its SoapVersion;
     * ServerIn also sets as Exchange content a new Exchange whose In body is the Body's first element.
     * ServerOut and ClientOut write to the OutputStream content an envelope holding the body of the
     * org.eclipse.ebpm.messaging.api.Message content; ClientOut also sets the transport headers.
     */
    private void intercept(Phase phase, Message message) throws Exception
    {
        if (phase == Phase.ServerIn || phase == Phase.ClientIn)
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder()
                    .parse((InputStream) message.getContent(InputStream.class)).getDocumentElement();
            SoapVersion version = SoapVersion.forNamespace(envelope.getNamespaceURI());
            message.put(SoapVersion.class, version);
            if (phase == Phase.ServerIn)
            {
                Node payload = ((Element) envelope.getElementsByTagNameNS(version.getNamespace(), "Body").item(0))
                        .getElementsByTagName("*").item(0);
                Exchange exchange = new Exchange();
                exchange.getIn(true).setBody(DOMUtil.asXML(payload));
                message.setContent(Exchange.class, exchange);
            }
            return;
        }
        message.putIfAbsent(SoapVersion.class, SoapVersion.SOAP11);
        SoapVersion version = (SoapVersion) message.get(SoapVersion.class);
        if (phase == Phase.ClientOut)
        {
            message.getTransportHeaders().put("Content-Type", version.getSoapMimeType() + "; charset=UTF-8");
            message.getTransportHeaders().put("SOAPAction", "\"\"");
        }
        Object body = ((org.eclipse.ebpm.messaging.api.Message) message
                .getContent(org.eclipse.ebpm.messaging.api.Message.class)).getBody();
        String envelope = "<soap:Envelope xmlns:soap=\"" + version.getNamespace() + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
        ((OutputStream) message.getContent(OutputStream.class)).write(envelope.getBytes(StandardCharsets.UTF_8));
    }
}

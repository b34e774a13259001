package org.lanrovo.connectors.http.adapters.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ebpm.connectors.http.adapters.SpagicJettyHTTPExchange;
import org.eclipse.ebpm.messaging.api.Exchange;
import org.eclipse.ebpm.messaging.api.Type;
import org.eclipse.ebpm.soap.bindings.soap.SoapBinding;
import org.eclipse.jetty.io.ByteArrayBuffer;
import org.lanrovo.connectors.http.adapters.security.client.WSDoAllClientSender;
import org.lanrovo.connectors.http.adapters.security.handler.WSDoAllHandler;
import org.lanrovo.connectors.http.adapters.security.util.SpagicHttpRequest;
import org.lanrovo.example.WsSecurityExample;
import org.w3c.dom.Document;

/**
 * Secured envelopes made with example/'s keystore and settings, and the calls the bus makes with
 * them.
 */
class Envelopes
{
    static final String PAYLOAD = "<ex:echo xmlns:ex=\"urn:example\">Hello</ex:echo>";

    /**
     * Formatted XML: whitespace between the elements.
     */
    static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
            + "  <soap:Body>\n    " + PAYLOAD + "\n  </soap:Body>\n</soap:Envelope>";

    static final SoapBinding BINDING = new SoapBinding();

    /**
     * example/'s settings file with both actions set to the given one.
     */
    static Map<String, String> settings(String file, String action) throws Exception
    {
        Map<String, String> settings = WsSecurityExample.load(file);
        settings.put("senderAction", action);
        settings.put("receiverAction", action);
        return settings;
    }

    /**
     * The handler with the settings file's keys as options, and the action.
     */
    static <H extends WSDoAllHandler> H configure(H handler, String file, String action) throws Exception
    {
        for (Map.Entry<String, String> option : settings(file, action).entrySet())
        {
            handler.setOption(option.getKey(), option.getValue());
        }
        handler.setOption("action", action);
        return handler;
    }

    /**
     * ENVELOPE secured per the action with the settings file's keys as options; the signature
     * values to confirm go to the adapter under the id.
     */
    static byte[] secure(String file, String action, HTTPWsSecurityOutputAdapter adapter, String id) throws Exception
    {
        WSDoAllClientSender sender = configure(new WSDoAllClientSender(), file, action);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(ENVELOPE.getBytes());
        return sender.invoke(null, baos, null, adapter, id);
    }

    static Document parse(byte[] xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    static SpagicHttpRequest request(Document envelope)
    {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("CONTENT_TYPE", "text/xml");
        headers.put("REQUEST_METHOD", "POST");
        headers.put("REQUEST_URI", "http://127.0.0.1/service");
        return new SpagicHttpRequest(headers, envelope);
    }

    static Exchange createExchange(HTTPWsSecurityInputAdapter server, SpagicHttpRequest request) throws Exception
    {
        return server.createExchange(request, "in-out", "client", null, null, BINDING);
    }

    /**
     * Echoes the In body through sendOut; the calls made on the response are kept in the map, under
     * the method's name, the written bytes under "body".
     */
    static byte[] sendOut(HTTPWsSecurityInputAdapter server, Exchange exchange, SpagicHttpRequest request,
            Map<String, Object> response) throws Exception
    {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final ServletOutputStream out = new ServletOutputStream()
        {
            public void write(int b)
            {
                body.write(b);
            }
        };
        HttpServletResponse proxy = (HttpServletResponse) Proxy.newProxyInstance(Envelopes.class.getClassLoader(),
                new Class[] { HttpServletResponse.class }, (p, method, args) -> {
                    response.put(method.getName(), args == null ? null : args[0]);
                    return method.getName().equals("getOutputStream") ? out : null;
                });
        exchange.getMessage(Type.Out).setBody(exchange.getIn(false).getBody());
        server.sendOut(exchange, exchange.getMessage(Type.Out), request, proxy, null, BINDING);
        return body.toByteArray();
    }

    /**
     * An exchange whose reply has the given content.
     */
    static SpagicJettyHTTPExchange reply(final byte[] content) throws Exception
    {
        return new SpagicJettyHTTPExchange()
        {
            {
                onResponseContent(new ByteArrayBuffer(content));
            }
        };
    }
}

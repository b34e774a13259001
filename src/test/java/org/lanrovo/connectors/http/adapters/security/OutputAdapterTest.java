/*
 * These tests drive HTTPWsSecurityOutputAdapter the way the bus does. client builds an adapter
 * from client.properties. fill posts PAYLOAD through fillJettyExchange. handle feeds a reply to
 * handleResponse and returns the Out body. The round trip serves an HTTPWsSecurityInputAdapter
 * through the example and calls it once for each action order. The other tests check which replies
 * are refused and which error messages missing or unknown actions give.
 */
package org.lanrovo.connectors.http.adapters.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.lanrovo.connectors.http.adapters.security.Envelopes.*;

import java.util.Collections;
import java.util.Map;

import org.eclipse.ebpm.connectors.http.adapters.SpagicJettyHTTPExchange;
import org.eclipse.ebpm.messaging.api.Exchange;
import org.eclipse.ebpm.messaging.api.Type;
import org.eclipse.ebpm.util.properties.PropertyConfigurator;
import org.eclipse.jetty.server.Server;
import org.junit.Test;
import org.lanrovo.example.WsSecurityExample;

/**
 * HTTPWsSecurityOutputAdapter as the bus calls it, alone and joined to HTTPWsSecurityInputAdapter
 * as the example joins them.
 */
public class OutputAdapterTest
{
    private static HTTPWsSecurityOutputAdapter client(String senderAction, String receiverAction) throws Exception
    {
        // The sender action goes through settings, and receiverAction is put in afterwards, so the
        // two can differ: client("Encrypt", "Signature Encrypt") encrypts the request but expects
        // a reply that is both signed and encrypted.
        Map<String, String> settings = settings("client.properties", senderAction);
        settings.put("receiverAction", receiverAction);
        HTTPWsSecurityOutputAdapter client = new HTTPWsSecurityOutputAdapter();
        client.setProperty(settings);
        return client;
    }

    private static Exchange fill(HTTPWsSecurityOutputAdapter client, SpagicJettyHTTPExchange http)
    {
        Exchange exchange = new Exchange();
        exchange.getIn(true).setBody(PAYLOAD);
        // getLocationUri reads this "location" setting, which is why the tests expect the request
        // URI "/service".
        PropertyConfigurator pc = new PropertyConfigurator(Collections.singletonMap("location", "http://127.0.0.1/service"));
        client.fillJettyExchange(exchange, http, pc, BINDING);
        return exchange;
    }

    /**
     * The Out body that handleResponse makes of the reply to a request that the client sent.
     */
    private static Object handle(HTTPWsSecurityOutputAdapter client, byte[] reply) throws Exception
    {
        Exchange exchange = fill(client, new SpagicJettyHTTPExchange());
        // The request is filled first, so the adapter holds what it sent when it checks the reply.
        // A null reply passes a fresh exchange that carries no response content.
        client.handleResponse(exchange, reply == null ? new SpagicJettyHTTPExchange() : reply(reply), null, BINDING);
        return exchange.getMessage(Type.Out).getBody();
    }

    private static void assertPayload(Object body)
    {
        // Only the end of the body is compared, so whatever comes before the closing element does
        // not affect the check.
        assertTrue(String.valueOf(body), String.valueOf(body).endsWith(">Hello</ex:echo>"));
    }

    @Test
    public void fillJettyExchangePostsTheSecuredEnvelope() throws Exception
    {
        for (String action : new String[] { "Signature", "Encrypt", "Encrypt Signature", "Signature Encrypt" })
        {
            SpagicJettyHTTPExchange http = new SpagicJettyHTTPExchange();
            fill(client(action, action), http);
            assertEquals("POST", http.getMethod());
            assertEquals("/service", http.getRequestURI());
            assertEquals("\"\"", http.getRequestFields().getStringField("SOAPAction"));
            String content = new String(http.getRequestContent().asArray());
            // Actions that start with Encrypt must carry EncryptedData and the others
            // SignatureValue, so "Signature Encrypt" is checked for SignatureValue and "Encrypt
            // Signature" for EncryptedData.
            assertTrue(content, content.contains(action.startsWith("Encrypt") ? "EncryptedData" : "SignatureValue"));
            // Only plain "Signature" leaves ">Hello<" readable on the wire; every action that
            // includes Encrypt must hide it.
            assertEquals(action, action.equals("Signature"), content.contains(">Hello<"));
        }
    }

    @Test
    public void roundTripThroughBothAdapters() throws Exception
    {
        for (String action : new String[] { "Signature", "Encrypt", "Encrypt Signature", "Signature Encrypt" })
        {
            HTTPWsSecurityInputAdapter input = new HTTPWsSecurityInputAdapter();
            input.setProperty(settings("server.properties", action));
            Server server = WsSecurityExample.serve(input);
            try
            {
                // not ASCII, which the tests' default charset is (pom.xml)
                String payload = PAYLOAD.replace("Hello", "Gr\u00fc\u00dfe");
                Exchange exchange = WsSecurityExample.call(client(action, action), WsSecurityExample.url(server), payload);
                String body = (String) exchange.getMessage(Type.Out).getBody();
                assertTrue(body, body.endsWith(">Gr\u00fc\u00dfe</ex:echo>"));
            }
            finally
            {
                // Stopping the server in finally means a failed assertion does not leave it
                // running while the next action starts its own.
                server.stop();
            }
        }
    }

    @Test
    public void handleResponseVerifiesAndDecryptsTheReply() throws Exception
    {
        byte[] reply = secure("server.properties", "Signature Encrypt", new HTTPWsSecurityOutputAdapter(), "1");
        // formatted, as ENVELOPE: whitespace in the Header too
        reply = new String(reply).replace("<soap:Header>", "<soap:Header>\n").getBytes();
        assertPayload(handle(client("Encrypt", "Signature Encrypt"), reply));
    }

    @Test
    public void handleResponseRefusesABadReply() throws Exception
    {
        byte[] signed = secure("server.properties", "Signature", new HTTPWsSecurityOutputAdapter(), "1");
        byte[] changed = new String(signed).replace(">Hello<", ">Hallo<").getBytes();
        // The cases are a signed body altered after signing, an unsecured envelope where a
        // signature is expected, a signed reply that the first case comment explains, and an empty
        // reply where encryption is expected.
        Object[][] cases = { { client("Encrypt", "Signature"), changed },
                { client("Encrypt", "Signature"), ENVELOPE.getBytes() },
                // the reply does not confirm the request's signature
                { client("Signature", "Signature"), signed },
                { client("Encrypt", "Encrypt"), null } };
        for (Object[] refused : cases)
        {
            try
            {
                handle((HTTPWsSecurityOutputAdapter) refused[0], (byte[]) refused[1]);
                // The message shows the reply that was wrongly accepted, or null for the empty
                // one.
                fail("accepted " + (refused[1] == null ? null : new String((byte[]) refused[1])));
            }
            catch (RuntimeException expected)
            {
            }
        }
    }

    @Test
    public void aMissingOrUnknownActionFails() throws Exception
    {
        // The messages are compared exactly as the adapter spells them; the first fails for an
        // absent action, the second for an action with an extra Timestamp step.
        String[][] cases = { { null, "WS-Secutiry Action is null" },
                { "Signature Encrypt Timestamp", "Unrecognized WS-Secutiry Action for Request Creation" } };
        for (String[] failing : cases)
        {
            try
            {
                fill(client(failing[0], "Signature"), new SpagicJettyHTTPExchange());
                fail();
            }
            catch (RuntimeException expected)
            {
                assertEquals(failing[1], expected.getMessage());
            }
        }
        try
        {
            handle(client("Encrypt", "Signature Encrypt Timestamp"), ENVELOPE.getBytes());
            fail();
        }
        catch (RuntimeException expected)
        {
            // An unknown receiverAction surfaces in handleResponse only as the cause of the thrown
            // exception, so the message is read from getCause.
            assertEquals("Unrecognized WS-Secutiry Action for Response", expected.getCause().getMessage());
        }
    }
}

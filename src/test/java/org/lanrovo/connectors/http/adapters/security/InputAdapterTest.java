/*
 * Tests the input adapter as the bus calls it, using Envelopes' helpers. Each test secures an
 * envelope with WSDoAllClientSender and client.properties, wraps it in a SpagicHttpRequest, and
 * hands it to createExchange on an adapter set up from server.properties with the same action. The
 * reply tests go on to sendOut through a proxy response, and then verify the reply with
 * WSDoAllClientReceiver. The client adapter links both directions: it keeps the request's
 * signature values under id "1", which the reply check later reads.
 */
package org.lanrovo.connectors.http.adapters.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.lanrovo.connectors.http.adapters.security.Envelopes.*;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.eclipse.ebpm.messaging.api.Exchange;
import org.eclipse.ebpm.messaging.api.Type;
import org.junit.Test;
import org.lanrovo.connectors.http.adapters.security.client.WSDoAllClientReceiver;
import org.lanrovo.connectors.http.adapters.security.util.SpagicHttpRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HTTPWsSecurityInputAdapter as the bus calls it.
 */
public class InputAdapterTest
{
    private static final String WS_TRUST = "Signature Encrypt Timestamp";

    /**
     * settings sets both senderAction and receiverAction, so the request and the reply use the
     * same action.
     */
    private static HTTPWsSecurityInputAdapter server(String action) throws Exception
    {
        HTTPWsSecurityInputAdapter server = new HTTPWsSecurityInputAdapter();
        server.setProperty(settings("server.properties", action));
        return server;
    }

    @Test
    public void createExchangeVerifiesAndDecryptsTheRequest() throws Exception
    {
        // The action is the assertion message, so a failure names the case that broke.
        for (String action : new String[] { "Signature", "Encrypt", "Encrypt Signature" })
        {
            byte[] secured = secure("client.properties", action, new HTTPWsSecurityOutputAdapter(), "1");
            Exchange exchange = createExchange(server(action), request(parse(secured)));
            assertEquals(action, PAYLOAD, exchange.getIn(false).getBody());
        }
    }

    @Test
    public void createExchangeRefusesAChangedOrUnsecuredRequest() throws Exception
    {
        byte[] signed = secure("client.properties", "Signature", new HTTPWsSecurityOutputAdapter(), "1");
        // ">Hello<" is PAYLOAD's text, so this changes only the signed body and leaves the
        // signature untouched, which no longer matches.
        byte[] changed = new String(signed).replace(">Hello<", ">Hallo<").getBytes();
        byte[] encrypted = secure("client.properties", "Encrypt", new HTTPWsSecurityOutputAdapter(), "1");
        // Three requests to refuse: a signed body changed afterwards, a plain envelope with no
        // Security header, and an Encrypt-only envelope sent to a server that wants both Encrypt
        // and Signature.
        String[][] cases = { { "Signature", new String(changed) }, { "Signature", ENVELOPE },
                { "Encrypt Signature", new String(encrypted) } };
        for (String[] refused : cases)
        {
            try
            {
                createExchange(server(refused[0]), request(parse(refused[1].getBytes())));
                // fail throws an AssertionError, which the AxisFault catch does not swallow, so an
                // accepted request fails the test.
                fail(refused[0] + " accepted " + refused[1]);
            }
            catch (AxisFault expected)
            {
            }
        }
    }

    /**
     * A "Signature Encrypt Timestamp" request with a SAML assertion in its Header, as a WS-Trust
     * client sends it, read by a server set up for WS-Trust.
     */
    private static Exchange wsTrustExchange(HTTPWsSecurityInputAdapter server, SpagicHttpRequest[] request,
            HTTPWsSecurityOutputAdapter client) throws Exception
    {
        Map<String, String> settings = settings("server.properties", WS_TRUST);
        // Without decryptionPropFile, the decryption crypto can only come from the WS-Trust
        // setting wsEncryptionPropFile.
        settings.remove("decryptionPropFile");
        settings.put("isWsTrust", "true");
        settings.put("wsTrustSignatureActive", "true");
        settings.put("wsTrustEncryptionActive", "true");
        settings.put("wsSignaturePropFile", "crypto.properties");
        settings.put("wsEncryptionPropFile", "crypto.properties");
        // PWCallback supplies the private key's password from pwcallback.properties.
        settings.put("callbackClass", "org.lanrovo.connectors.http.adapters.security.util.PWCallback");
        server.setProperty(settings);

        // Securing stores the request's signature values in client under "1"; the reply test
        // checks them later.
        Document envelope = parse(secure("client.properties", WS_TRUST, client, "1"));
        String saml = "urn:oasis:names:tc:SAML:2.0:assertion";
        // The assertion is added after securing and placed outside the Security element, in the
        // same Header.
        Element assertion = envelope.createElementNS(saml, "saml:Assertion");
        assertion.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:saml", saml);
        assertion.setAttribute("Issuer", "sts");
        // The "*" namespace finds the SOAP Header that securing added, since ENVELOPE itself has
        // none.
        Element header = (Element) envelope.getElementsByTagNameNS("*", "Header").item(0);
        header.appendChild(assertion);
        // formatted: whitespace before the Header and between its children
        envelope.getDocumentElement().insertBefore(envelope.createTextNode("\n"), header);
        header.insertBefore(envelope.createTextNode("\n"), assertion);
        // Returned through the array because sendOut needs this same request object, the key its
        // results were stored under.
        request[0] = request(envelope);
        return createExchange(server, request[0]);
    }

    @Test
    public void wsTrustRequestGivesThePayloadAndTheSamlAssertion() throws Exception
    {
        Exchange exchange = wsTrustExchange(new HTTPWsSecurityInputAdapter(), new SpagicHttpRequest[1],
                new HTTPWsSecurityOutputAdapter());
        assertEquals(PAYLOAD, exchange.getIn(false).getBody());
        // The adapter puts the assertion's XML into the In message under this header name.
        String saml = (String) exchange.getMessage(Type.In).getHeader("org.spagic.security.SamlAssertion");
        assertTrue(saml, saml.contains("Assertion") && saml.contains("Issuer=\"sts\""));
    }

    @Test
    public void sendOutSecuresTheReplyAndConfirmsTheRequestSignature() throws Exception
    {
        HTTPWsSecurityInputAdapter server = new HTTPWsSecurityInputAdapter();
        SpagicHttpRequest[] request = new SpagicHttpRequest[1];
        HTTPWsSecurityOutputAdapter client = new HTTPWsSecurityOutputAdapter();
        Exchange exchange = wsTrustExchange(server, request, client);
        Map<String, Object> response = new HashMap<String, Object>();
        byte[] reply = sendOut(server, exchange, request[0], response);

        assertEquals("text/xml", response.get("setContentType"));
        assertTrue(new String(reply).contains("SignatureConfirmation"));
        // The payload text is gone from the reply, so the reply body was encrypted.
        assertTrue(!new String(reply).contains(">Hello<"));
        WSDoAllClientReceiver receiver = configure(new WSDoAllClientReceiver(), "client.properties", WS_TRUST);
        // The receiver checks the reply's confirmations against the values client stored under
        // "1".
        Document verified = receiver.invoke(reply(reply), client, "1");
        assertNotNull(verified);
        // Empty once every stored signature value was matched by a confirmation in the reply.
        assertTrue(client.getSigv("1").isEmpty());
        // WSDoAllServerSender removes the request's results when it sends the reply, so nothing
        // stays keyed by the request.
        assertTrue(server.getWsResults().isEmpty());
    }

    @Test
    public void aMissingOrUnknownActionFails() throws Exception
    {
        // A null action and "Timestamp" are both refused with a RuntimeException, with these exact
        // messages, before any security processing.
        String[][] cases = { { null, "Receiver WS-Secutiry Action is null" },
                { "Timestamp", "Unrecognized WS-Secutiry Action for Request" } };
        for (String[] failing : cases)
        {
            HTTPWsSecurityInputAdapter server = new HTTPWsSecurityInputAdapter();
            server.setReceiverAction(failing[0]);
            try
            {
                createExchange(server, request(parse(ENVELOPE.getBytes())));
                fail();
            }
            catch (RuntimeException expected)
            {
                assertEquals(failing[1], expected.getMessage());
            }
        }
        // An "Encrypt" server so that the request itself decrypts and createExchange succeeds.
        HTTPWsSecurityInputAdapter server = server("Encrypt");
        byte[] encrypted = secure("client.properties", "Encrypt", new HTTPWsSecurityOutputAdapter(), "1");
        SpagicHttpRequest request = request(parse(encrypted));
        Exchange exchange = createExchange(server, request);
        // Changed after createExchange, so only the reply step sees the unknown action.
        server.setSenderAction("Timestamp");
        try
        {
            sendOut(server, exchange, request, new HashMap<String, Object>());
            fail();
        }
        catch (RuntimeException expected)
        {
            assertEquals("Unrecognized WS-Secutiry Action for Response", expected.getMessage());
        }
    }
}

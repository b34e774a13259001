package org.lanrovo.connectors.http.adapters.security.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.AxisFault;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.CryptoFactory;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.apache.ws.security.handler.WSHandlerResult;
import org.lanrovo.connectors.http.adapters.security.HTTPWsSecurityInputAdapter;
import org.lanrovo.connectors.http.adapters.security.handler.WSDoAllHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Verifies and decrypts a request that the input adapter received.
 */
public class WSDoAllServerReceiver extends WSDoAllHandler
{
    private Crypto wsTrustSignatureCrypto = null;

    private Crypto wsTrustDecryptionCrypto = null;

    /**
     * Returns the request's SOAP envelope with its Security header processed per the action. The
     * results are stored in adapter.getWsResults() under the request, so that the reply can confirm
     * its signatures.
     */
    public Document invoke(HttpServletRequest request, HttpServletResponse response,
            HTTPWsSecurityInputAdapter adapter) throws AxisFault
    {
        Document doc;
        try
        {
            doc = parse(request.getInputStream());
        }
        catch (IOException e)
        {
            throw AxisFault.makeFault(e);
        }
        Vector results = new Vector();
        results.add(new WSHandlerResult(null, receive(doc, new HashMap<String, Object>(), false)));
        adapter.getWsResults().put(request, results);
        return doc;
    }

    /**
     * "Signature Encrypt Timestamp", the WS-Trust action: with WS-Trust active, the adapter's
     * WS-Trust settings that are switched on take the place of the options. The namespace
     * declarations that adapter.getnSToRemove() lists are removed from the envelope element.
     */
    public Document processSignatureEncrypt(HttpServletRequest request, HTTPWsSecurityInputAdapter adapter)
            throws AxisFault
    {
        if (adapter.isWsTrustActive())
        {
            if (adapter.isWsTrustSignatureActive())
            {
                wsTrustSignatureCrypto = CryptoFactory.getInstance(adapter.getWsSignaturePropFile());
            }
            if (adapter.isWsTrustEncryptionActive())
            {
                wsTrustDecryptionCrypto = CryptoFactory.getInstance(adapter.getWsEncryptionPropFile());
                setOption(WSHandlerConstants.PW_CALLBACK_CLASS, adapter.getCallbackClass());
            }
        }
        Document doc = invoke(request, null, adapter);
        Element envelope = doc.getDocumentElement();
        for (String ns : adapter.getnSToRemove().split(","))
        {
            envelope.removeAttribute(ns.trim());
        }
        return doc;
    }

    public Crypto loadSignatureCrypto(RequestData reqData) throws WSSecurityException
    {
        return wsTrustSignatureCrypto != null ? wsTrustSignatureCrypto : super.loadSignatureCrypto(reqData);
    }

    protected Crypto loadDecryptionCrypto(RequestData reqData) throws WSSecurityException
    {
        return wsTrustDecryptionCrypto != null ? wsTrustDecryptionCrypto : super.loadDecryptionCrypto(reqData);
    }
}

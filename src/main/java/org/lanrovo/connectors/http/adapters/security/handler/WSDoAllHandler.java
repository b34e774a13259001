/*
 * Shared WS-Security core for the four client and server handlers, built on WSS4J's WSHandler.
 * Each subclass parses an envelope with parse, then calls send to secure it or receive to verify
 * it, passing a fresh Map as the message context. WSHandler's getString looks in that context
 * first and then in the options set with setOption, so a context entry overrides an option of the
 * same key. send ends by serializing the document with doc2bytes, and receive hands back WSS4J's
 * results.
 */
package org.lanrovo.connectors.http.adapters.security.handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.callback.CallbackHandler;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.handler.WSHandler;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.apache.ws.security.util.WSSecurityUtil;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;

/**
 * The WS-Security steps that the server and client sides share, on WSS4J's WSHandler. The options
 * are WSHandlerConstants' keys ("action", "user", "signaturePropFile"...); the context of a message
 * is a Map of its properties.
 */
public abstract class WSDoAllHandler extends WSHandler
{
    /**
     * Per-instance options that WSHandler reads through getOption; subclasses and tests fill it
     * with setOption before the first message.
     */
    private final Map<String, Object> options = new HashMap<String, Object>();

    public void setOption(String name, Object value)
    {
        options.put(name, value);
    }

    public Object getOption(String name)
    {
        return options.get(name);
    }

    /**
     * The context must be a Map<String, Object>; any other object makes the cast throw
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public Object getProperty(Object msgContext, String key)
    {
        return ((Map<String, Object>) msgContext).get(key);
    }

    @SuppressWarnings("unchecked")
    public void setProperty(Object msgContext, String key, Object value)
    {
        ((Map<String, Object>) msgContext).put(key, value);
    }

    /**
     * The password lives in the context under "password"; it is null until setPassword or WSS4J
     * stores one.
     */
    public String getPassword(Object msgContext)
    {
        return (String) getProperty(msgContext, "password");
    }

    public void setPassword(Object msgContext, String password)
    {
        setProperty(msgContext, "password", password);
    }

    /**
     * Serializes the whole document, and the true flag asks for the XML preamble;
     * SpagicHttpRequest also uses this to turn a processed envelope back into a request body.
     */
    public static byte[] doc2bytes(Document doc)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        XMLUtils.outputDOM(doc, os, true);
        return os.toByteArray();
    }

    /**
     * Namespace awareness is needed because WSS4J finds the SOAP and Security elements by
     * namespace URI; any parse or read failure becomes an AxisFault that carries the cause.
     */
    protected static Document parse(InputStream in) throws AxisFault
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        }
        catch (Exception e)
        {
            throw new AxisFault("Cannot read the SOAP envelope", e);
        }
    }

    /**
     * Secures the document per the "action" option, as a request or as a response, and returns
     * its bytes.
     */
    protected byte[] send(Document doc, Map<String, Object> context, boolean isRequest) throws AxisFault
    {
        RequestData reqData = new RequestData();
        reqData.setMsgContext(context);
        try
        {
            Vector actions = new Vector();
            // decodeAction adds one code per word to actions, in order, and returns their bitwise
            // OR; "Encrypt Signature" gives actions [ENCR, SIGN] and doAction ENCR | SIGN.
            int doAction = WSSecurityUtil.decodeAction(getString(WSHandlerConstants.ACTION, context), actions);
            reqData.setUsername(getString(WSHandlerConstants.USER, context));
            doSenderAction(doAction, doc, reqData, actions, isRequest);
            return doc2bytes(doc);
        }
        catch (WSSecurityException e)
        {
            throw new AxisFault(e.getMessage(), e);
        }
        finally
        {
            // Clearing in finally drops reqData's references to the context and crypto even when
            // securing fails.
            reqData.clear();
        }
    }

    /**
     * Processes the document's Security header per the "action" option and checks that it holds
     * what the action asks for, in its order, that the signer is trusted, that the timestamp is
     * valid and, on a response, that the signatures stored under SEND_SIGV are confirmed. Returns
     * WSS4J's results.
     */
    protected Vector receive(Document doc, Map<String, Object> context, boolean isResponse) throws AxisFault
    {
        RequestData reqData = new RequestData();
        reqData.setMsgContext(context);
        try
        {
            Vector actions = new Vector();
            int doAction = WSSecurityUtil.decodeAction(getString(WSHandlerConstants.ACTION, context), actions);
            CallbackHandler cbHandler = null;
            // A password callback is only needed to decrypt or to check a username token; for
            // "Signature" alone, SIGN & (ENCR | UT) is 0, so cbHandler stays null.
            if ((doAction & (WSConstants.ENCR | WSConstants.UT)) != 0)
            {
                cbHandler = getPasswordCB(reqData);
            }
            // doReceiverAction loads the signature and decryption crypto into reqData through
            // loadSignatureCrypto and loadDecryptionCrypto, which a subclass may override.
            doReceiverAction(doAction, reqData);
            // secEngine is WSHandler's engine, so its config is set from this message's reqData
            // before each processing run.
            secEngine.setWssConfig(reqData.getWssConfig());
            Vector results = secEngine.processSecurityHeader(doc, null, cbHandler, reqData.getSigCrypto(),
                    reqData.getDecCrypto());
            if (results == null)
            {
                throw new AxisFault("Message does not contain required Security header");
            }
            // actions keeps the configured order, so a message whose results differ in kind or
            // order from the action fails here, such as an Encrypt-only envelope checked against
            // "Encrypt Signature".
            if (!checkReceiverResults(results, actions))
            {
                throw new AxisFault("Security processing failed (actions mismatch)");
            }
            // fetchActionResult returns the first result of that kind, or null when the message
            // had none.
            WSSecurityEngineResult signature = WSSecurityUtil.fetchActionResult(results, WSConstants.SIGN);
            if (signature != null && !verifyTrust(signature.getCertificate(), reqData))
            {
                throw new AxisFault("The certificate used for the signature is not trusted");
            }
            WSSecurityEngineResult timestamp = WSSecurityUtil.fetchActionResult(results, WSConstants.TS);
            if (timestamp != null && !verifyTimestamp(timestamp.getTimestamp(), decodeTimeToLive(reqData)))
            {
                throw new AxisFault("The timestamp could not be validated");
            }
            // Only a response checks confirmations: the request side has nothing stored under
            // SEND_SIGV to compare with.
            if (isResponse && reqData.getWssConfig().isEnableSignatureConfirmation())
            {
                checkSignatureConfirmation(reqData, results);
            }
            return results;
        }
        catch (WSSecurityException e)
        {
            // WSS4J's own exceptions are rethrown as AxisFault, so callers handle one fault type.
            throw new AxisFault(e.getMessage(), e);
        }
        finally
        {
            reqData.clear();
        }
    }
}

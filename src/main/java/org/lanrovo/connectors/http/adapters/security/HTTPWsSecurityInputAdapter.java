/*
 * Secures SOAP traffic over HTTP on the server side by wrapping the inbound and outbound SOAP
 * interceptor chains with WS-Security processing. setProperty fills the configuration fields from
 * a string map. createExchange runs the receiver action on the raw request, strips Security and
 * Assertion entries from the header, feeds the rebuilt request through the ServerIn chain and
 * returns the resulting Exchange. sendOut runs the ServerOut chain into a memory buffer and hands
 * the bytes to wsSecurityResponse, which applies the sender action and writes the result to the
 * response. The two entry points share the SOAP message stored as a request attribute, so
 * createExchange must run on a request before sendOut.
 */
package org.lanrovo.connectors.http.adapters.security;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.eclipse.ebpm.common.util.DOMUtil;
import org.eclipse.ebpm.connectors.http.adapters.SOAPInputProtocolAdapter;
import org.eclipse.ebpm.messaging.api.Exchange;
import org.eclipse.ebpm.messaging.api.Type;
import org.eclipse.ebpm.soap.api.InterceptorChain;
import org.eclipse.ebpm.soap.api.InterceptorProvider;
import org.eclipse.ebpm.soap.api.Message;
import org.eclipse.ebpm.soap.api.model.Binding;
import org.eclipse.ebpm.soap.bindings.soap.SoapVersion;
import org.eclipse.ebpm.util.properties.PropertyConfigurator;
import org.eclipse.ebpm.util.resources.IResource;
import org.eclipse.ebpm.util.resources.Resource;
import org.lanrovo.connectors.http.adapters.security.server.WSDoAllServerReceiver;
import org.lanrovo.connectors.http.adapters.security.server.WSDoAllServerSender;
import org.lanrovo.connectors.http.adapters.security.util.SpagicHttpRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HTTPWsSecurityInputAdapter extends SOAPInputProtocolAdapter
{
    /**
     * Returns a constant identifier string that does not depend on any configured field.
     */
    public String getAdapterId()
    {
        return "WsSecurityInput";
    }

    /**
     * Receiver-side action; wsSecurityRequest accepts only "Signature", "Encrypt", "Encrypt
     * Signature", "Signature Encrypt" and "Signature Encrypt Timestamp", and throws for null or
     * any other value.
     */
    private String receiverAction = null;

    private String receiverSignaturePropFile = null;

    private String receiverPWCallbackClass = null;

    private String decryptionPropFile = null;

    /**
     * Sender-side action, checked against the same five values by wsSecurityResponse, which throws
     * for null or anything else.
     */
    private String senderAction = null;

    private String senderSignaturePropFile = null;

    private String senderPWCallbackClass = null;

    /**
     * Signing user passed to the sender for the signature actions; encryptionUser plays the same
     * role for the encryption actions.
     */
    private String user = null;

    private String encryptionUser = null;

    private String encryptionPropFile = null;

    private String encryptionKeyIdentifier = null;

    private String signatureKeyIdentifier = null;

    private boolean wsTrustActive = false;

    private boolean wsTrustEncryptionActive = false;

    private boolean wsTrustSignatureActive = false;

    /**
     * Default callback class name; setProperty replaces it with the map's "callbackClass" value
     * whenever trust encryption is active.
     */
    private String callbackClass = "org.lanrovo.connectors.http.adapters.security.util.PWCallback";

    /**
     * Loaded by setProperty from the "wsEncryptionPropFile" resource when trust encryption is
     * active; stays null otherwise.
     */
    private Properties wsEncryptionPropFile = null;

    /**
     * Loaded by setProperty from the "wsSignaturePropFile" resource when trust signing is active;
     * stays null otherwise.
     */
    private Properties wsSignaturePropFile = null;

    /**
     * Comma-separated list of namespace declaration names, read and replaced through getnSToRemove
     * and setnSToRemove.
     */
    private String nSToRemove = "xmlns:ns4,xmlns:ns5";

    /**
     * Map from request to result vector, created lazily by getWsResults.
     */
    private Map<HttpServletRequest, Vector> wsResults;

    /**
     * Each action reads only the keys its branch needs, so keys for other actions are ignored and
     * the fields they would fill keep their previous values. Sender and receiver read the same
     * "signaturePropFile" and "passwordCallbackClass" keys, so when both sides are configured the
     * same value lands in the sender and receiver fields.
     */
    public void setProperty(Map<String, String> map)
    {
        // Sender Block
        senderAction = map.get("senderAction");
        receiverAction = map.get("receiverAction");
        // An unrecognised sender action falls through every branch and sets nothing here; it is
        // rejected only later, in wsSecurityResponse.
        if (senderAction != null)
        {
            if (senderAction.equals("Signature"))
            {
                user = map.get("user");
                senderPWCallbackClass = map.get("passwordCallbackClass");
                senderSignaturePropFile = map.get("signaturePropFile");
                signatureKeyIdentifier = map.get("signatureKeyIdentifier");
            }
            else
            {
                if (senderAction.equals("Encrypt"))
                {
                    encryptionUser = map.get("encryptionUser");
                    encryptionPropFile = map.get("encryptionPropFile");
                    encryptionKeyIdentifier = map.get("encryptionKeyIdentifier");
                }
                else
                {
                    // The three combined actions take the union of the keys read by the signature
                    // and encryption branches.
                    if (senderAction.equals("Encrypt Signature") || senderAction.equals("Signature Encrypt")
                            || senderAction.equals("Signature Encrypt Timestamp"))
                    {
                        senderSignaturePropFile = map.get("signaturePropFile");
                        signatureKeyIdentifier = map.get("signatureKeyIdentifier");
                        user = map.get("user");
                        encryptionUser = map.get("encryptionUser");
                        encryptionPropFile = map.get("encryptionPropFile");
                        encryptionKeyIdentifier = map.get("encryptionKeyIdentifier");
                        senderPWCallbackClass = map.get("passwordCallbackClass");
                    }
                }
            }
        }
        // Receiver Block
        if (receiverAction != null)
        {
            // Receiver-side signature checking needs only the signature property file and no
            // password callback.
            if (receiverAction.equals("Signature"))
            {
                receiverSignaturePropFile = map.get("signaturePropFile");
            }
            else
            {
                if (receiverAction.equals("Encrypt"))
                {
                    decryptionPropFile = map.get("decryptionPropFile");
                    receiverPWCallbackClass = map.get("passwordCallbackClass");
                }
                else
                {
                    if (receiverAction.equals("Encrypt Signature") || receiverAction.equals("Signature Encrypt")
                            || receiverAction.equals("Signature Encrypt Timestamp"))
                    {
                        receiverSignaturePropFile = map.get("signaturePropFile");
                        decryptionPropFile = map.get("decryptionPropFile");
                        receiverPWCallbackClass = map.get("passwordCallbackClass");
                    }
                }
            }
        }
        // Ws Trust Block
        String isWsTrust = map.get("isWsTrust");
        // Only the exact string "true" enables trust; any other value, or no value, leaves all
        // three trust flags and both trust property sets untouched.
        if (isWsTrust != null && isWsTrust.equals("true"))
        {
            wsTrustActive = true;
            String isWsTrustSignature = map.get("wsTrustSignatureActive");
            String isWsTrustEncryption = map.get("wsTrustEncryptionActive");
            // The flag is set when the key is present at all, so a value such as "false" still
            // turns trust signing on.
            if (isWsTrustSignature != null)
            {
                wsTrustSignatureActive = true;
                IResource res = new Resource(map.get("wsSignaturePropFile"));
                Properties prop = new Properties();
                // An IOException is printed and the Properties object is kept as loaded so far,
                // possibly empty, so configuration carries on.
                try (InputStream in = res.openStream())
                {
                    prop.load(in);
                }
                catch (IOException e)
                {
                    System.out.println(e);
                }
                wsSignaturePropFile = prop;
            }
            if (isWsTrustEncryption != null)
            {
                wsTrustEncryptionActive = true;
                IResource res = new Resource(map.get("wsEncryptionPropFile"));
                Properties prop = new Properties();
                try (InputStream in = res.openStream())
                {
                    prop.load(in);
                }
                catch (IOException e)
                {
                    System.out.println(e);
                }
                wsEncryptionPropFile = prop;
                // Replaces the default class name with whatever the map yields for this key,
                // including null.
                callbackClass = map.get("callbackClass");
            }
        }
    }

    /**
     * Decodes the whole stream as UTF-8 in 1024-character chunks and closes the stream in all
     * cases, even when reading throws; a null stream gives an empty string.
     */
    private String convertStreamToString(InputStream is) throws IOException
    {
        if (is != null)
        {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try
            {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1)
                {
                    writer.write(buffer, 0, n);
                }
            }
            finally
            {
                is.close();
            }
            return writer.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Swaps the thread's context class loader for the loader of this class for the whole call, so
     * code that resolves classes through the context loader sees this adapter's classes; the
     * finally block restores the caller's loader even when a step throws.
     */
    public Exchange createExchange(HttpServletRequest request, String mep, String sender, String target,
            PropertyConfigurator pc, Object binding) throws Exception
    {
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        ClassLoader OSGiCL = this.getClass().getClassLoader();
        Thread.currentThread().setContextClassLoader(OSGiCL);
        try
        {
            // The binding argument must be a Binding; any other object fails this cast with a
            // ClassCastException.
            Binding<?> soapBinding = (Binding<?>) binding;

            Message soapMessage = soapBinding.createMessage();

            soapMessage.put("Content-Type", request.getContentType());
            Map<String, String> headers = soapMessage.getTransportHeaders();

            @SuppressWarnings("unchecked")
            Enumeration<String> e = request.getHeaderNames();
            // Copies every incoming HTTP header into the message's transport headers; a header
            // sent several times keeps only the value getHeader returns.
            while (e.hasMoreElements())
            {
                String name = e.nextElement();
                String value = request.getHeader(name);
                headers.put(name, value);
            }
            // These three keys are written after the copy, so they overwrite any real header of
            // the same name.
            headers.put("REQUEST_URI", request.getRequestURL().toString());
            headers.put("CONTENT_TYPE", request.getContentType());
            headers.put("REQUEST_METHOD", request.getMethod());

            // Security processing must come before the chain, because the chain reads its body
            // from the replacement request built from the processed document, not from the
            // original request.
            HttpServletRequest spagicRequest = wsSecurityRequest(request, headers);
            Element assertion = (Element) spagicRequest.getAttribute("Assertion");

            ServletInputStream inputStream = spagicRequest.getInputStream();

            if (inputStream != null)
            {
                soapMessage.setContent(InputStream.class, inputStream);
            }

            // Stored on the original request under the Message class name; sendOut reads it back
            // from there to build the reply and find the SOAP version.
            request.setAttribute(Message.class.getName(), soapMessage);

            soapMessage.put("SPAGIC_SENDER", sender);
            if (target != null)
            {
                soapMessage.put("SPAGIC_TARGET", target);
            }

            // The ServerIn chain turns the message into an Exchange, which is read back from the
            // message content once the chain has run.
            InterceptorChain phase = getChain(InterceptorProvider.Phase.ServerIn, soapBinding);
            phase.doIntercept(soapMessage);

            // Inbound Exchange
            Exchange content = (Exchange) soapMessage.getContent(Exchange.class);

            // An assertion lifted from the header is copied into a fresh document so it serialises
            // on its own, then attached as a string header on the In message; with no assertion
            // nothing is added.
            if (assertion != null)
            {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.setXIncludeAware(true);

                Document AssertionDoc = null;
                try
                {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    AssertionDoc = builder.newDocument();
                    AssertionDoc.appendChild(AssertionDoc.importNode(assertion, true));
                }
                catch (Exception e1)
                {
                    // Parser setup failures become unchecked exceptions that end the call; the
                    // finally block still restores the class loader.
                    throw new RuntimeException(e1);
                }

                String xmlDoc = DOMUtil.asXML(AssertionDoc);
                content.getMessage(Type.In).setHeader("org.spagic.security.SamlAssertion", xmlDoc);
            }

            return content;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(oldCL);
        }
    }

    /**
     * Depends on the inbound SOAP message that createExchange stored on this same request, since
     * the reply message and its SoapVersion are derived from it. The class loader is swapped and
     * restored exactly as in createExchange.
     */
    public void sendOut(Exchange exchange, org.eclipse.ebpm.messaging.api.Message out, HttpServletRequest request,
            HttpServletResponse response, PropertyConfigurator pc, Object binding) throws Exception
    {
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        ClassLoader OSGiCL = this.getClass().getClassLoader();
        Thread.currentThread().setContextClassLoader(OSGiCL);
        try
        {
            Binding<?> soapBinding = (Binding<?>) binding;

            // The status is set to 200 before the chain and the security step run.
            response.setStatus(HttpServletResponse.SC_OK);

            Message soapMessageIn = (Message) request.getAttribute(Message.class.getName());

            Message soapMessageOut = soapBinding.createMessage(soapMessageIn);

            // The chain writes into a memory buffer rather than the response, so the sender action
            // can process the complete envelope before anything reaches the client.
            OutputStream os = new ByteArrayOutputStream();
            soapMessageOut.setContent(OutputStream.class, os);
            soapMessageOut.setContent(Exchange.class, exchange);
            soapMessageOut.setContent(org.eclipse.ebpm.messaging.api.Message.class, out);

            // The reply reuses the request's SOAP version, and the response content type follows
            // from that version.
            SoapVersion version = (SoapVersion) soapMessageIn.get(SoapVersion.class);
            soapMessageOut.put(SoapVersion.class, version);
            response.setContentType(version.getSoapMimeType());

            InterceptorChain phase = getChain(InterceptorProvider.Phase.ServerOut, soapBinding);

            phase.doIntercept(soapMessageOut);
            // Must follow the chain, since it reads the buffer the chain has just filled.
            wsSecurityResponse(os, request, response);

        }
        finally
        {
            Thread.currentThread().setContextClassLoader(oldCL);
        }
    }

    /**
     * Applies the receiver-side WS-Security action to the request and returns a replacement
     * request built from the processed document. It throws if no receiver action is configured or
     * the action is not one of those handled here.
     */
    private HttpServletRequest wsSecurityRequest(HttpServletRequest request, Map<String, String> headers)
            throws AxisFault
    {
        WSDoAllServerReceiver receiver = new WSDoAllServerReceiver();

        if (receiverAction == null)
        {
            throw new RuntimeException("Receiver WS-Secutiry Action is null");
        }
        receiver.setOption("action", receiverAction);

        if (receiverAction.equals("Signature"))
        {
            receiver.setOption("signaturePropFile", receiverSignaturePropFile);
        }
        else if (receiverAction.equals("Encrypt"))
        {
            receiver.setOption("decryptionPropFile", decryptionPropFile);
            receiver.setOption("passwordCallbackClass", receiverPWCallbackClass);
        }
        else if (receiverAction.equals("Encrypt Signature") || receiverAction.equals("Signature Encrypt")
                || receiverAction.equals("Signature Encrypt Timestamp"))
        {
            receiver.setOption("signaturePropFile", receiverSignaturePropFile);
            receiver.setOption("decryptionPropFile", decryptionPropFile);
            receiver.setOption("passwordCallbackClass", receiverPWCallbackClass);
        }
        else
        {
            throw new RuntimeException("Unrecognized WS-Secutiry Action for Request");
        }

        Document doc;
        // The timestamp variant goes through processSignatureEncrypt; every other accepted action
        // goes through invoke with no response object.
        if (receiverAction.equals("Signature Encrypt Timestamp"))
        {
            doc = receiver.processSignatureEncrypt(request, this);
        }
        else
        {
            doc = receiver.invoke(request, null, this);
        }

        // Only the first element child of the envelope is inspected
        NodeList list = doc.getDocumentElement().getChildNodes();
        // Header children are collected first and removed after the scan, so removal does not
        // shift the NodeList being iterated.
        List<Node> nodeToRemove = new ArrayList<Node>();
        Element assertion = null;
        for (int i = 0; i < list.getLength(); i++)
        {
            Node n = list.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            // Assertion and Security children of the Header are marked for removal; when several
            // Assertion elements occur, the last one found is the one kept for the caller.
            if (n.getLocalName().equalsIgnoreCase("Header"))
            {
                list = n.getChildNodes();
                for (int j = 0; j < list.getLength(); j++)
                {
                    Node nn = list.item(j);
                    if ("Assertion".equalsIgnoreCase(nn.getLocalName()))
                    {
                        assertion = (Element) nn;
                        nodeToRemove.add(nn);
                    }
                    if ("Security".equalsIgnoreCase(nn.getLocalName()))
                    {
                        nodeToRemove.add(nn);
                    }
                }

            }
            // When the first element child is not a Header, the removal list is empty and the
            // document passes through unchanged.
            for (int j = 0; j < nodeToRemove.size(); j++)
            {
                n.removeChild(nodeToRemove.get(j));
            }
            break;
        }

        // The replacement request carries the copied headers and the cleaned document; the
        // assertion rides along as an attribute, null when none was found.
        SpagicHttpRequest spagicRequest = new SpagicHttpRequest(headers, doc);
        spagicRequest.setAttribute("Assertion", assertion);
        return spagicRequest;
    }

    private void wsSecurityResponse(OutputStream os, HttpServletRequest request, HttpServletResponse response)
            throws IOException
    {
        // The chain writes the envelope in UTF-8, so it is decoded and encoded as UTF-8 whatever the
        // platform's default charset.
        String responseContent = ((ByteArrayOutputStream) os).toString("UTF-8");
        InputStream soapStream = new ByteArrayInputStream(responseContent.getBytes("UTF-8"));

        WSDoAllServerSender sender = new WSDoAllServerSender();

        // The option sets below mirror the sender branches of setProperty, each action passing
        // exactly the fields its branch fills there.
        if (senderAction == null)
        {
            throw new RuntimeException("WS-Secutiry Action is null");
        }
        sender.setOption("action", senderAction);

        if (senderAction.equals("Signature"))
        {
            sender.setOption("user", user);
            sender.setOption("passwordCallbackClass", senderPWCallbackClass);
            sender.setOption("signaturePropFile", senderSignaturePropFile);
            sender.setOption("signatureKeyIdentifier", signatureKeyIdentifier);
        }
        else if (senderAction.equals("Encrypt"))
        {
            sender.setOption("encryptionUser", encryptionUser);
            sender.setOption("encryptionPropFile", encryptionPropFile);
            sender.setOption("encryptionKeyIdentifier", encryptionKeyIdentifier);
        }
        else if (senderAction.equals("Encrypt Signature") || senderAction.equals("Signature Encrypt")
                || senderAction.equals("Signature Encrypt Timestamp"))
        {
            sender.setOption("signaturePropFile", senderSignaturePropFile);
            sender.setOption("signatureKeyIdentifier", signatureKeyIdentifier);
            sender.setOption("user", user);
            sender.setOption("encryptionUser", encryptionUser);
            sender.setOption("encryptionPropFile", encryptionPropFile);
            sender.setOption("encryptionKeyIdentifier", encryptionKeyIdentifier);
            sender.setOption("passwordCallbackClass", senderPWCallbackClass);
        }
        else
        {
            throw new RuntimeException("Unrecognized WS-Secutiry Action for Response");
        }

        // The secured envelope returned by the sender is what reaches the client; the bytes the
        // chain left in the buffer are not written out themselves.
        byte[] soapPart = sender.invoke(request, response, soapStream, this);
        os = response.getOutputStream();
        os.write(soapPart);
    }

    /**
     * These setters let fields be set one by one instead of through setProperty; they do no
     * checking, so an unknown action is rejected only when a request or reply is processed.
     */
    public void setReceiverAction(String receiverAction)
    {
        this.receiverAction = receiverAction;
    }

    public void setReceiverSignaturePropFile(String receiverSignaturePropFile)
    {
        this.receiverSignaturePropFile = receiverSignaturePropFile;
    }

    public void setReceiverPWCallbackClass(String receiverPWCallbackClass)
    {
        this.receiverPWCallbackClass = receiverPWCallbackClass;
    }

    public void setDecryptionPropFile(String decryptionPropFile)
    {
        this.decryptionPropFile = decryptionPropFile;
    }

    public void setSenderAction(String senderAction)
    {
        this.senderAction = senderAction;
    }

    public void setSenderSignaturePropFile(String senderSignaturePropFile)
    {
        this.senderSignaturePropFile = senderSignaturePropFile;
    }

    public void setSenderPWCallbackClass(String senderPWCallbackClass)
    {
        this.senderPWCallbackClass = senderPWCallbackClass;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public void setEncryptionUser(String encryptionUser)
    {
        this.encryptionUser = encryptionUser;
    }

    public void setEncryptionPropFile(String encryptionPropFile)
    {
        this.encryptionPropFile = encryptionPropFile;
    }

    public void setEncryptionKeyIdentifier(String encryptionKeyIdentifier)
    {
        this.encryptionKeyIdentifier = encryptionKeyIdentifier;
    }

    public void setSignatureKeyIdentifier(String signatureKeyIdentifier)
    {
        this.signatureKeyIdentifier = signatureKeyIdentifier;
    }

    public boolean isWsTrustActive()
    {
        return wsTrustActive;
    }

    public boolean isWsTrustEncryptionActive()
    {
        return wsTrustEncryptionActive;
    }

    public boolean isWsTrustSignatureActive()
    {
        return wsTrustSignatureActive;
    }

    public String getCallbackClass()
    {
        return callbackClass;
    }

    /**
     * Overrides both the built-in default and any value setProperty took from the map.
     */
    public void setCallbackClass(String callbackClass)
    {
        this.callbackClass = callbackClass;
    }

    public Properties getWsEncryptionPropFile()
    {
        return wsEncryptionPropFile;
    }

    public void setWsEncryptionPropFile(Properties wsEncryptionPropFile)
    {
        this.wsEncryptionPropFile = wsEncryptionPropFile;
    }

    public Properties getWsSignaturePropFile()
    {
        return wsSignaturePropFile;
    }

    public void setWsSignaturePropFile(Properties wsSignaturePropFile)
    {
        this.wsSignaturePropFile = wsSignaturePropFile;
    }

    /**
     * Setting the trust flags here loads no property file, unlike setProperty; the property sets
     * come only from their own setters.
     */
    public void setWsTrustActive(boolean wsTrustActive)
    {
        this.wsTrustActive = wsTrustActive;
    }

    public void setWsTrustEncryptionActive(boolean wsTrustEncryptionActive)
    {
        this.wsTrustEncryptionActive = wsTrustEncryptionActive;
    }

    public void setWsTrustSignatureActive(boolean wsTrustSignatureActive)
    {
        this.wsTrustSignatureActive = wsTrustSignatureActive;
    }

    public String getnSToRemove()
    {
        return nSToRemove;
    }

    public void setnSToRemove(String nSToRemove)
    {
        this.nSToRemove = nSToRemove;
    }

    /**
     * Creates a HashMap on the first call and returns that same instance afterwards, so every
     * caller shares and changes one map.
     */
    public Map<HttpServletRequest, Vector> getWsResults()
    {
        if (wsResults == null)
        {
            wsResults = new HashMap<HttpServletRequest, Vector>();
        }
        return wsResults;
    }

    /**
     * A map set here is returned by later getWsResults calls; setting null makes the next call
     * create a new empty map.
     */
    public void setWsResults(Map<HttpServletRequest, Vector> wsResults)
    {
        this.wsResults = wsResults;
    }

}

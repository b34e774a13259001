/*
 * Adds WS-Security to a SOAP-over-HTTP output adapter, on both the outgoing request and the
 * incoming reply. Options come in through setProperty or the individual setters, and are grouped
 * by a sender action and a receiver action. fillJettyExchange runs the ClientOut interceptor chain
 * into a byte buffer. It then hands that buffer to a WSDoAllClientSender, built from the sender
 * options, which produces the POST body. handleResponse passes the reply through a
 * WSDoAllClientReceiver built from the receiver options, removes its Security header, runs the
 * ClientIn chain and stores the first body element as the Out message. The request Message travels
 * between the two calls as an exchange property, so fillJettyExchange must run first on the same
 * exchange.
 */
package org.lanrovo.connectors.http.adapters.security;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.axis.AxisFault;
import org.apache.xml.security.utils.XMLUtils;
import org.eclipse.ebpm.connectors.http.adapters.SOAPProtocolOutputAdapter;
import org.eclipse.ebpm.connectors.http.adapters.SpagicJettyHTTPExchange;
import org.eclipse.ebpm.messaging.api.Exchange;
import org.eclipse.ebpm.messaging.api.Type;
import org.eclipse.ebpm.soap.api.InterceptorChain;
import org.eclipse.ebpm.soap.api.InterceptorProvider;
import org.eclipse.ebpm.soap.api.Message;
import org.eclipse.ebpm.soap.api.model.Binding;
import org.eclipse.ebpm.util.properties.PropertyConfigurator;
import org.eclipse.jetty.io.ByteArrayBuffer;
import org.picketlink.identity.federation.core.saml.v2.util.DocumentUtil;
import org.lanrovo.connectors.http.adapters.security.client.WSDoAllClientReceiver;
import org.lanrovo.connectors.http.adapters.security.client.WSDoAllClientSender;
import org.lanrovo.connectors.http.adapters.security.handler.WSDoAllHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Output adapter to handle SOAP endpoints according to WS-Security
 */
public class HTTPWsSecurityOutputAdapter extends SOAPProtocolOutputAdapter {

	@Override
	public String getAdapterId() {
		// A fixed constant, the same for every instance.
		return "WsSecurityOutput";
	}

	/**
	 * Receiver-side options; only wsSecurityResponse reads them.
	 */
	private String receiverAction, receiverSignaturePropFile, receiverPWCallbackClass, decryptionPropFile;
	/**
	 * Sender-side signing options; only wsSecurityRequest reads them.
	 */
	private String senderAction, senderSignaturePropFile, senderPWCallbackClass, user;
	/**
	 * Sender-side encryption options plus the signature key identifier; only wsSecurityRequest
	 * reads them.
	 */
	private String encryptionUser, encryptionPropFile, encryptionKeyIdentifier, signatureKeyIdentifier;

	/**
	 * Every option starts null, so a request or response handled before any configuration fails in
	 * wsSecurityRequest or wsSecurityResponse on the null action check.
	 */
	public HTTPWsSecurityOutputAdapter() {
		receiverAction = null;
		receiverSignaturePropFile = null;
		receiverPWCallbackClass = null;
		decryptionPropFile = null;

		senderAction = null;
		senderSignaturePropFile = null;
		senderPWCallbackClass = null;
		user = null;

		encryptionUser = null;
		encryptionPropFile = null;
		encryptionKeyIdentifier = null;
		signatureKeyIdentifier = null;
	}

	@Override
	public void setProperty(Map<String, String> map) {

		// Actions are compared exactly and case-sensitively. "Encrypt Signature" and "Signature
		// Encrypt" take the same branch here. Fields that the chosen action does not read keep
		// whatever value they already had, and an unrecognised action sets nothing beyond the
		// action itself. For example, senderAction "Encrypt" with receiverAction "Signature" sets
		// the three encryption fields and receiverSignaturePropFile, while user stays untouched.
		senderAction = map.get("senderAction");
		receiverAction = map.get("receiverAction");

		if (senderAction != null) {
			if (senderAction.equals("Signature")) {

				user = map.get("user");
				senderPWCallbackClass = map.get("passwordCallbackClass");
				senderSignaturePropFile = map.get("signaturePropFile");
				signatureKeyIdentifier = map.get("signatureKeyIdentifier");

			} else if (senderAction.equals("Encrypt")) {

				encryptionUser = map.get("encryptionUser");
				encryptionPropFile = map.get("encryptionPropFile");
				encryptionKeyIdentifier = map.get("encryptionKeyIdentifier");

			} else if (senderAction.equals("Encrypt Signature") || senderAction.equals("Signature Encrypt")) {

				senderSignaturePropFile = map.get("signaturePropFile");
				signatureKeyIdentifier = map.get("signatureKeyIdentifier");
				user = map.get("user");

				encryptionUser = map.get("encryptionUser");
				encryptionPropFile = map.get("encryptionPropFile");
				encryptionKeyIdentifier = map.get("encryptionKeyIdentifier");

				senderPWCallbackClass = map.get("passwordCallbackClass");
			}
		}

		// The receiver reads the same map keys "signaturePropFile" and "passwordCallbackClass" as
		// the sender, so both sides get the same values from one map.
		if (receiverAction != null) {
			if (receiverAction.equals("Signature")) {

				receiverSignaturePropFile = map.get("signaturePropFile");

			} else if (receiverAction.equals("Encrypt")) {

				decryptionPropFile = map.get("decryptionPropFile");
				receiverPWCallbackClass = map.get("passwordCallbackClass");
			} else if (receiverAction.equals("Encrypt Signature") || receiverAction.equals("Signature Encrypt")) {

				receiverSignaturePropFile = map.get("signaturePropFile");
				decryptionPropFile = map.get("decryptionPropFile");
				receiverPWCallbackClass = map.get("passwordCallbackClass");
			}
		}

	}

	@Override
	public void fillJettyExchange(Exchange nmrExchange, SpagicJettyHTTPExchange jettyExchange,
			PropertyConfigurator pc, Object binding) {
		// The caller's loader is saved and put back in the finally block, so the swap lasts only
		// for this call, even when a step throws.
		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		ClassLoader OSGiCL = getClass().getClassLoader();
		Thread.currentThread().setContextClassLoader(OSGiCL); // use the bundle class loader as context loader
		try {

			// binding must be a Binding, otherwise a ClassCastException is thrown before anything
			// is sent.
			Binding<?> soapBinding = (Binding<?>) binding;

			// This buffer is the message's OutputStream content and is later handed to the sender
			// together with the message.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			Message soapMessage = soapBinding.createMessage();

			soapMessage.setContent(Exchange.class, nmrExchange);
			soapMessage.setContent(org.eclipse.ebpm.messaging.api.Message.class, nmrExchange.getIn(false));
			soapMessage.setContent(OutputStream.class, baos);
			// Stored under the Message class name so handleResponse can fetch this request to
			// build the matching response message.
			nmrExchange.setProperty(Message.class.getName(), soapMessage);

			// run through the chain
			InterceptorChain phaseOut = getChain(InterceptorProvider.Phase.ClientOut, soapBinding);
			// Must run before the headers and body are read below, since both come from the
			// message this chain processes.
			phaseOut.doIntercept(soapMessage);

			// prepare jetty exchange
			jettyExchange.setMethod("POST");
			org.eclipse.ebpm.messaging.api.Message inMsg = nmrExchange.getIn(false);
			jettyExchange.setURL(getLocationUri(nmrExchange, inMsg, pc));

			// Copied after the chain, so transport headers set by interceptors are included.
			for (Map.Entry<String, String> entry : soapMessage.getTransportHeaders().entrySet()) {
				jettyExchange.addRequestHeader(entry.getKey(), entry.getValue());
			}

			// The sender's bytes become the request body. The location URI is computed again here
			// with the same arguments as for setURL.
			byte[] soapEnvelope = wsSecurityRequest(soapMessage, baos, getLocationUri(nmrExchange, inMsg, pc),
					nmrExchange.getId());

			jettyExchange.setRequestContent(new ByteArrayBuffer(soapEnvelope));

		} finally {
			Thread.currentThread().setContextClassLoader(oldCL);
		}

	}

	@Override
	public void handleResponse(Exchange nmrExchange, SpagicJettyHTTPExchange jettyExchange, PropertyConfigurator pc,
			Object binding) {

		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		ClassLoader OSGiCL = getClass().getClassLoader();
		Thread.currentThread().setContextClassLoader(OSGiCL); // use the bundle class loader as context loader
		try {

			// A null document from the receiver raises an AxisFault, which the catch below
			// rethrows wrapped in a RuntimeException.
			Document doc = wsSecurityResponse(nmrExchange, jettyExchange);

			Binding<?> soapBinding = (Binding<?>) binding;
			Message soapMessageRequest = (Message) nmrExchange.getProperty(Message.class.getName());
			// Cleared once read so the request message does not stay on the exchange after the
			// response.
			nmrExchange.setProperty(Message.class.getName(), null);

			Message soapMessageResponse = soapBinding.createMessage(soapMessageRequest);

			soapMessageResponse.setContent(Exchange.class, nmrExchange);
			// The processed document, with its Security header already removed, is serialised back
			// to bytes and fed to the ClientIn chain as UTF-8 input.
			soapMessageResponse.setContent(InputStream.class, new ByteArrayInputStream(WSDoAllHandler.doc2bytes(doc)));
			soapMessageResponse.put("Encoding", "utf-8");

			// run through the chain
			InterceptorChain phaseIn = getChain(InterceptorProvider.Phase.ClientIn, soapBinding);
			phaseIn.doIntercept(soapMessageResponse);

			// extract the body content

			NodeList list = doc.getDocumentElement().getChildNodes();

			Node nBody = null;

			// If several children are named Body, the last one wins. Only a deep copy of its first
			// element child becomes the Out body.
			for (int i = 0; i < list.getLength(); i++) {
				Node n = list.item(i);
				if ("Body".equalsIgnoreCase(n.getLocalName())) {
					// getNextElement starts at the first child and skips non-element nodes. For a
					// Body holding a whitespace text node followed by <ns:Resp/>, ns:Resp is the
					// node copied.
					nBody = XMLUtils.getNextElement(n.getFirstChild()).cloneNode(true);
				}
			}

			// The Out body is set as serialised XML text, not as a DOM node.
			nmrExchange.getMessage(Type.Out).setBody(nodeToString(nBody));

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCL);
		}

	}

	/**
	 * 
	 * 
	 * @param soapMessage
	 * @param baos
	 * @return SOAP adding the security the the given SOAP Message
	 */
	private byte[] wsSecurityRequest(Message soapMessage, ByteArrayOutputStream baos, String uri, String id) {

		// Each branch passes exactly the fields that setProperty fills for that sender action.
		// Null values are passed on as they are.
		WSDoAllClientSender sender = new WSDoAllClientSender();

		if (senderAction == null) {
			throw new RuntimeException("WS-Secutiry Action is null");
		}
		sender.setOption("action", senderAction);

		if (senderAction.equals("Signature")) {

			// client side sign
			sender.setOption("user", user);
			sender.setOption("passwordCallbackClass", senderPWCallbackClass);
			sender.setOption("signaturePropFile", senderSignaturePropFile);
			sender.setOption("signatureKeyIdentifier", signatureKeyIdentifier);

		} else if (senderAction.equals("Encrypt")) {

			// client encrypt
			sender.setOption("encryptionUser", encryptionUser);
			sender.setOption("encryptionPropFile", encryptionPropFile);
			sender.setOption("encryptionKeyIdentifier", encryptionKeyIdentifier);

		} else if (senderAction.equals("Encrypt Signature") || senderAction.equals("Signature Encrypt")) {
			sender.setOption("signaturePropFile", senderSignaturePropFile);
			sender.setOption("signatureKeyIdentifier", signatureKeyIdentifier);
			sender.setOption("user", user);

			sender.setOption("encryptionUser", encryptionUser);
			sender.setOption("encryptionPropFile", encryptionPropFile);
			sender.setOption("encryptionKeyIdentifier", encryptionKeyIdentifier);

			sender.setOption("passwordCallbackClass", senderPWCallbackClass);

		} else {
			// Any other action fails here, before the sender is invoked.
			throw new RuntimeException("Unrecognized WS-Secutiry Action for Request Creation");
		}

		// The adapter passes itself, which gives the sender access to getSigv and setSigv.
		return sender.invoke(soapMessage, baos, uri, this, id);
	}

	private Document wsSecurityResponse(Exchange nmrExchange, SpagicJettyHTTPExchange jettyExchange) throws AxisFault {
		// Mirrors the receiver branch of setProperty: each action passes only the fields that
		// setProperty fills for it.
		WSDoAllClientReceiver receiver = new WSDoAllClientReceiver();

		if (receiverAction == null) {
			throw new RuntimeException("Receiver WS-Secutiry Action is null");
		}
		receiver.setOption("action", receiverAction);

		if (receiverAction.equals("Signature")) {

			receiver.setOption("signaturePropFile", receiverSignaturePropFile);

		} else if (receiverAction.equals("Encrypt")) {

			receiver.setOption("decryptionPropFile", decryptionPropFile);
			receiver.setOption("passwordCallbackClass", receiverPWCallbackClass);

		} else if (receiverAction.equals("Encrypt Signature") || receiverAction.equals("Signature Encrypt")) {

			receiver.setOption("signaturePropFile", receiverSignaturePropFile);
			receiver.setOption("decryptionPropFile", decryptionPropFile);
			receiver.setOption("passwordCallbackClass", receiverPWCallbackClass);

		} else {
			throw new RuntimeException("Unrecognized WS-Secutiry Action for Response");
		}

		Document doc = receiver.invoke(jettyExchange, this, nmrExchange.getId());

		if (doc == null) {
			throw new AxisFault("Received empty document");
		}

		// Removes the Security header so the ClientIn chain and the body extraction see only the
		// remaining headers.
		NodeList list = doc.getDocumentElement().getChildNodes();
		NodeList sublist = null;

		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if ("Header".equalsIgnoreCase(n.getLocalName())) {

				// drop the Security header
				sublist = n.getChildNodes();
				for (int j = 0; j < sublist.getLength(); j++) {
					Node nn = sublist.item(j);
					if ("Security".equalsIgnoreCase(nn.getLocalName())) {
						n.removeChild(nn);
						// Only the first Security child of each Header is removed. getChildNodes
						// is live, so stopping here avoids walking a list that has just shifted.
						break;
					}
				}
			}
			if ("Body".equalsIgnoreCase(n.getLocalName())) {
				n.getFirstChild().cloneNode(true);
			}
		}
		return doc;
	}

	/**
	 * The node is deep-imported into a new document because a node owned by another document
	 * cannot be appended directly. It is then serialised with default output settings.
	 */
	private String nodeToString(Node node) throws Exception {

		Document doc = DocumentUtil.createDocument();

		doc.appendChild(doc.importNode(node, true));

		StringWriter out = new StringWriter();

		XMLSerializer serializer = new XMLSerializer(out, new OutputFormat());
		serializer.serialize(doc);

		return out.toString();

	}

	/**
	 * Vectors stored by key. The map is created lazily on the first setSigv call.
	 */
	private Map<String, Vector> sigv;

	public Vector getSigv(String key) {
		// Returns whatever setSigv last stored under this key, or null if that key was never
		// stored.
		return sigv.get(key);
	}

	public void setSigv(String key, Vector value) {
		if (sigv == null) {
			sigv = new HashMap<>();
		}
		// Storing under an existing key replaces the earlier Vector.
		sigv.put(key, value);
	}

	/**
	 * Setters
	 */

	public void setReceiverAction(String receiverAction) {
		// Each setter sets one field regardless of the action. The action in force at response
		// time decides which receiver fields are actually read.
		this.receiverAction = receiverAction;
	}

	public void setReceiverSignaturePropFile(String receiverSignaturePropFile) {
		this.receiverSignaturePropFile = receiverSignaturePropFile;
	}

	public void setReceiverPWCallbackClass(String receiverPWCallbackClass) {
		this.receiverPWCallbackClass = receiverPWCallbackClass;
	}

	public void setDecryptionPropFile(String decryptionPropFile) {
		this.decryptionPropFile = decryptionPropFile;
	}

	public void setSenderAction(String senderAction) {
		// Must be "Signature", "Encrypt", "Encrypt Signature" or "Signature Encrypt", otherwise
		// wsSecurityRequest throws.
		this.senderAction = senderAction;
	}

	public void setSenderSignaturePropFile(String senderSignaturePropFile) {
		this.senderSignaturePropFile = senderSignaturePropFile;
	}

	public void setSenderPWCallbackClass(String senderPWCallbackClass) {
		this.senderPWCallbackClass = senderPWCallbackClass;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setEncryptionUser(String encryptionUser) {
		this.encryptionUser = encryptionUser;
	}

	public void setEncryptionPropFile(String encryptionPropFile) {
		this.encryptionPropFile = encryptionPropFile;
	}

	public void setEncryptionKeyIdentifier(String encryptionKeyIdentifier) {
		this.encryptionKeyIdentifier = encryptionKeyIdentifier;
	}

	public void setSignatureKeyIdentifier(String signatureKeyIdentifier) {
		// Read by the sender only when the sender action is "Signature" or one of the two combined
		// actions.
		this.signatureKeyIdentifier = signatureKeyIdentifier;
	}

}

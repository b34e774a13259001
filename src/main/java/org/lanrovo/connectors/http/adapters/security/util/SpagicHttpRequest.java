/*
 * Stands in for a servlet request after its security was processed: the constructor serializes the
 * document once, and each getInputStream call streams those same bytes. Only the body, the header
 * map, content type, method, request URL and attributes carry data; content type, method and URL
 * are read from the map under "CONTENT_TYPE", "REQUEST_METHOD" and "REQUEST_URI", not from HTTP
 * header names. All the other members return null, -1, false or an empty value whatever the map
 * holds.
 */
package org.lanrovo.connectors.http.adapters.security.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.lanrovo.connectors.http.adapters.security.handler.WSDoAllHandler;
import org.w3c.dom.Document;

/**
 * The request handed on once its security was processed: its body is the processed document, its
 * headers those of the original request. Members that nothing reads return empty values.
 */
public class SpagicHttpRequest implements HttpServletRequest
{
    /**
     * The caller's map is kept, not copied, so later changes to it show through getHeader and
     * getHeaderNames.
     */
    private final Map<String, String> headers;

    private final byte[] content;

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public SpagicHttpRequest(Map<String, String> headers, Document doc)
    {
        this.headers = headers;
        // Serialized at construction, so changes made to the document afterwards never reach the
        // body.
        this.content = WSDoAllHandler.doc2bytes(doc);
    }

    public ServletInputStream getInputStream()
    {
        // A new stream per call, so the body can be read again from the start by each reader.
        final ByteArrayInputStream in = new ByteArrayInputStream(content);
        return new ServletInputStream()
        {
            public int read()
            {
                // ByteArrayInputStream returns -1 once the content is used up, which ends the
                // read.
                return in.read();
            }
        };
    }

    public String getHeader(String name)
    {
        // An exact map lookup: "Content-Type" finds nothing unless the map has that very key.
        return headers.get(name);
    }

    public Enumeration getHeaderNames()
    {
        return Collections.enumeration(headers.keySet());
    }

    public String getContentType()
    {
        return headers.get("CONTENT_TYPE");
    }

    public String getMethod()
    {
        return headers.get("REQUEST_METHOD");
    }

    public StringBuffer getRequestURL()
    {
        // With no "REQUEST_URI" entry the map yields null and new StringBuffer(null) throws
        // NullPointerException.
        return new StringBuffer(headers.get("REQUEST_URI"));
    }

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        attributes.put(name, value);
    }

    public void removeAttribute(String name)
    {
        attributes.remove(name);
    }

    public Enumeration getAttributeNames()
    {
        return Collections.enumeration(attributes.keySet());
    }

    /**
     * Always empty, even for a name that getHeader answers.
     */
    public Enumeration getHeaders(String name)
    {
        return Collections.emptyEnumeration();
    }

    public long getDateHeader(String name)
    {
        // -1 is the servlet API's value for a header that is absent.
        return -1;
    }

    public int getIntHeader(String name)
    {
        return -1;
    }

    public String getAuthType()
    {
        return null;
    }

    public Cookie[] getCookies()
    {
        return null;
    }

    public String getPathInfo()
    {
        return null;
    }

    public String getPathTranslated()
    {
        return null;
    }

    public String getContextPath()
    {
        return null;
    }

    public String getQueryString()
    {
        return null;
    }

    public String getRemoteUser()
    {
        return null;
    }

    public boolean isUserInRole(String role)
    {
        return false;
    }

    public Principal getUserPrincipal()
    {
        return null;
    }

    public String getRequestedSessionId()
    {
        return null;
    }

    public String getRequestURI()
    {
        return null;
    }

    public String getServletPath()
    {
        return null;
    }

    public HttpSession getSession(boolean create)
    {
        // Returns null even when create is true; no session is ever made.
        return null;
    }

    public HttpSession getSession()
    {
        return null;
    }

    public boolean isRequestedSessionIdValid()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromCookie()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromURL()
    {
        return false;
    }

    public boolean isRequestedSessionIdFromUrl()
    {
        return false;
    }

    public String getCharacterEncoding()
    {
        return null;
    }

    /**
     * Ignored: getCharacterEncoding stays null after this call.
     */
    public void setCharacterEncoding(String env)
    {
    }

    public int getContentLength()
    {
        return -1;
    }

    public String getParameter(String name)
    {
        return null;
    }

    public Enumeration getParameterNames()
    {
        return Collections.emptyEnumeration();
    }

    public String[] getParameterValues(String name)
    {
        return null;
    }

    public Map getParameterMap()
    {
        return Collections.emptyMap();
    }

    public String getProtocol()
    {
        return null;
    }

    public String getScheme()
    {
        return null;
    }

    public String getServerName()
    {
        return null;
    }

    public int getServerPort()
    {
        return -1;
    }

    /**
     * Null: the body can only be read through getInputStream.
     */
    public BufferedReader getReader()
    {
        return null;
    }

    public String getRemoteAddr()
    {
        return null;
    }

    public String getRemoteHost()
    {
        return null;
    }

    public int getRemotePort()
    {
        return -1;
    }

    public String getLocalName()
    {
        return null;
    }

    public String getLocalAddr()
    {
        return null;
    }

    public int getLocalPort()
    {
        return -1;
    }

    public Locale getLocale()
    {
        return null;
    }

    public Enumeration getLocales()
    {
        return Collections.emptyEnumeration();
    }

    public boolean isSecure()
    {
        return false;
    }

    public RequestDispatcher getRequestDispatcher(String path)
    {
        return null;
    }

    public String getRealPath(String path)
    {
        return null;
    }
}

/*
 * Stand-in for the integration bus that hosts the WS-Security adapters: only the members that the
 * adapters and the example call.
 */
package org.eclipse.ebpm.soap.bindings.soap;

public enum SoapVersion
{
    SOAP11("http://schemas.xmlsoap.org/soap/envelope/", "text/xml"),
    SOAP12("http://www.w3.org/2003/05/soap-envelope", "application/soap+xml");

    private final String namespace;

    private final String soapMimeType;

    SoapVersion(String namespace, String soapMimeType)
    {
        this.namespace = namespace;
        this.soapMimeType = soapMimeType;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getSoapMimeType()
    {
        return soapMimeType;
    }

    public static SoapVersion forNamespace(String namespace)
    {
        for (SoapVersion version : values())
        {
            if (version.namespace.equals(namespace))
            {
                return version;
            }
        }
        throw new IllegalArgumentException("Not a SOAP envelope namespace: " + namespace);
    }
}

/*
 * Answers WSS4J password callbacks from the pwcallback.properties resource, which is loaded again
 * on every handle call, so edits apply to the next message.
 */
package org.lanrovo.connectors.http.adapters.security.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;
import org.eclipse.ebpm.util.resources.Resource;

/**
 * Gives each WSPasswordCallback the password stored for its identifier in pwcallback.properties.
 */
public class PWCallback implements CallbackHandler
{
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
    {
        Properties passwords = new Properties();
        try (InputStream in = new Resource("pwcallback.properties").openStream())
        {
            passwords.load(in);
        }
        for (Callback callback : callbacks)
        {
            // Any other callback type stops the loop, even if earlier callbacks already received
            // passwords.
            if (!(callback instanceof WSPasswordCallback))
            {
                throw new UnsupportedCallbackException(callback);
            }
            WSPasswordCallback pc = (WSPasswordCallback) callback;
            // An identifier with no entry gets a null password, since getProperty returns null for
            // a missing key.
            pc.setPassword(passwords.getProperty(pc.getIdentifier()));
        }
    }
}

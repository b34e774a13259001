/*
 * The host's part, played by an example: the bus would serve the input adapter's endpoint and make
 * the output adapter's calls. Here a Jetty server on 127.0.0.1 hands each POST to
 * HTTPWsSecurityInputAdapter and a service that echoes the In body, and a Jetty client calls it
 * through HTTPWsSecurityOutputAdapter.
 *
 * Arguments: [server settings] [client settings] [payload]; the settings are properties files, on
 * the class path or on disk, read as the bus reads an adapter's settings.
 */
package org.lanrovo.example;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.ebpm.connectors.http.adapters.SpagicJettyHTTPExchange;
import org.eclipse.ebpm.messaging.api.Exchange;
import org.eclipse.ebpm.messaging.api.Message;
import org.eclipse.ebpm.messaging.api.Type;
import org.eclipse.ebpm.soap.bindings.soap.SoapBinding;
import org.eclipse.ebpm.util.properties.PropertyConfigurator;
import org.eclipse.ebpm.util.resources.Resource;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.lanrovo.connectors.http.adapters.security.HTTPWsSecurityInputAdapter;
import org.lanrovo.connectors.http.adapters.security.HTTPWsSecurityOutputAdapter;

public class WsSecurityExample
{
    public static void main(String[] args) throws Exception
    {
        HTTPWsSecurityInputAdapter input = new HTTPWsSecurityInputAdapter();
        input.setProperty(load(args.length > 0 ? args[0] : "server.properties"));
        HTTPWsSecurityOutputAdapter output = new HTTPWsSecurityOutputAdapter();
        output.setProperty(load(args.length > 1 ? args[1] : "client.properties"));
        String payload = args.length > 2 ? args[2] : "<ex:echo xmlns:ex=\"urn:example\">Hello, WS-Security</ex:echo>";

        Server server = serve(input);
        try
        {
            Exchange exchange = call(output, url(server), payload);
            System.out.println("Client received:  " + exchange.getMessage(Type.Out).getBody());
        }
        finally
        {
            server.stop();
        }
    }

    public static Map<String, String> load(String location) throws IOException
    {
        Properties properties = new Properties();
        try (InputStream in = new Resource(location).openStream())
        {
            properties.load(in);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames())
        {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }

    /**
     * Serves the adapter's endpoint on 127.0.0.1, on a free port.
     */
    public static Server serve(final HTTPWsSecurityInputAdapter adapter) throws Exception
    {
        final SoapBinding binding = new SoapBinding();
        final PropertyConfigurator pc = new PropertyConfigurator(new HashMap<String, String>());
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet()
        {
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException
            {
                try
                {
                    Exchange exchange = adapter.createExchange(request, "in-out", request.getRemoteAddr(), null, pc,
                            binding);
                    Message in = exchange.getIn(false);
                    System.out.println("Service received: " + in.getBody());
                    if (in.getHeader("org.spagic.security.SamlAssertion") != null)
                    {
                        System.out.println("SAML assertion:   " + in.getHeader("org.spagic.security.SamlAssertion"));
                    }
                    Message out = exchange.getMessage(Type.Out);
                    out.setBody(in.getBody());
                    adapter.sendOut(exchange, out, request, response, pc, binding);
                }
                catch (Exception e)
                {
                    throw new ServletException(e);
                }
            }
        }), "/*");
        Server server = new Server();
        server.addConnector(connector);
        server.setHandler(context);
        server.start();
        return server;
    }

    public static String url(Server server)
    {
        return "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/service";
    }

    /**
     * Calls the service at the URL through the adapter, with the payload as the In body, and
     * returns the exchange that holds the reply as its Out message.
     */
    public static Exchange call(HTTPWsSecurityOutputAdapter adapter, String url, String payload) throws Exception
    {
        SoapBinding binding = new SoapBinding();
        PropertyConfigurator pc = new PropertyConfigurator(Collections.singletonMap("location", url));
        Exchange exchange = new Exchange();
        exchange.getIn(true).setBody(payload);
        SpagicJettyHTTPExchange jettyExchange = new SpagicJettyHTTPExchange();
        adapter.fillJettyExchange(exchange, jettyExchange, pc, binding);
        HttpClient client = new HttpClient();
        client.start();
        try
        {
            client.send(jettyExchange);
            jettyExchange.waitForDone();
        }
        finally
        {
            client.stop();
        }
        adapter.handleResponse(exchange, jettyExchange, pc, binding);
        return exchange;
    }
}

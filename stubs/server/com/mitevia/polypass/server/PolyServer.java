/*
 * Stand-in for the property company's SOAP service (jeezcnsrv.asmx, namespace http://tempuri.org/),
 * which can't be had here. A small working replacement on 127.0.0.1 built on the JDK's HTTP server:
 * it reads the one SOAP argument "strParams" (JSON), runs the method of that name against an
 * in-memory store seeded from polypass-data.json, and answers the method's JSON in "<Method>Result".
 * It also serves the files the app downloads from it (pictures, the update package, the pay page).
 * Run alone: PolyServer [port]; the app is pointed at it with -Dpolypass.url and -Dpolypass.baseurl.
 */
package com.mitevia.polypass.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PolyServer {
	public static final String SERVICE_PATH = "/websrv/jeezcnsrv.asmx";

	/** One service method: the JSON of strParams in, the JSON answer out. */
	public interface Method {
		JSONObject call(JSONObject params) throws Exception;
	}

	/** What a path under the server serves, from its path and its query as sent (still encoded): bytes and their content type. */
	public interface Resource {
		Object[] get(String path, String query) throws Exception;
	}

	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Map<String, Resource> resources = new HashMap<String, Resource>();
	private final HttpServer http;
	public final Store store = new Store();

	public PolyServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		AccountMethods.register(this);
		NewsMethods.register(this);
		ClientCodeMethods.register(this);
		FeeMethods.register(this);
		ServiceMethods.register(this);
		VisitorFleaMethods.register(this);
		PushMethods.register(this);
	}

	public static PolyServer start(int port) throws IOException {
		PolyServer server = new PolyServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address to give StaticBean.URL (system property polypass.url). */
	public String serviceUrl() {
		return baseUrl() + SERVICE_PATH.substring(1);
	}

	/** The address to give StaticBean.baseurl1 (system property polypass.baseurl). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void on(String name, Method method) {
		methods.put(name, method);
	}

	/** Serves every path that starts with prefix. */
	public void serve(String prefix, Resource resource) {
		resources.put(prefix, resource);
	}

	public static JSONObject ok() throws Exception {
		return new JSONObject().put("IsSuccess", "true").put("ErrorMessage", "");
	}

	public static JSONObject fail(String message) throws Exception {
		return new JSONObject().put("IsSuccess", "false").put("ErrorMessage", message);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals(SERVICE_PATH) && "POST".equals(exchange.getRequestMethod())) {
				handleSoap(exchange);
				return;
			}
			for (Map.Entry<String, Resource> r : resources.entrySet()) {
				if (path.startsWith(r.getKey())) {
					Object[] answer = r.getValue().get(path, exchange.getRequestURI().getRawQuery());
					if (answer != null) {
						send(exchange, 200, (String) answer[1], (byte[]) answer[0]);
						return;
					}
				}
			}
			send(exchange, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private void handleSoap(HttpExchange exchange) throws Exception {
		byte[] body = readAll(exchange.getRequestBody());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		Element call = firstElement(firstElement(envelope, "Body"), null);
		String name = call.getLocalName();
		Element arg = firstElement(call, "strParams");
		String text = arg == null ? "" : arg.getTextContent().trim();
		Method method = methods.get(name);
		if (method == null) {
			sendFault(exchange, "Unknown method " + name);
			return;
		}
		JSONObject params = text.isEmpty() ? new JSONObject() : new JSONObject(text);
		JSONObject result;
		synchronized (store) {
			result = method.call(params);
		}
		System.out.println("[server] " + name + " " + params + " -> " + result);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
				+ escape(result.toString()) + "</" + name + "Result></" + name + "Response>"
				+ "</soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
	}

	private void sendFault(HttpExchange exchange, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Element firstElement(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		PolyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("SOAP service at " + server.serviceUrl());
		System.out.println("run the app with -Dpolypass.url=" + server.serviceUrl() + " -Dpolypass.baseurl=" + server.baseUrl());
	}
}

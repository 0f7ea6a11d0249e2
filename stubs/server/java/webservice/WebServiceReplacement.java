/*
 * The project's replacement for the app's SOAP web service (the *.asmx services the app calls on its
 * placeholder hosts), for runs and tests on this machine. A small JDK-only program: it listens on
 * 127.0.0.1:80, and on 443 with TLS (the app's services call https), routes each POST by the .asmx name
 * of its path (any case, e.g. aNDROIDpndEVICEtOKEN.asmx) and by the SOAP 1.1 body element that
 * SOAPAction names (quoted or not), and answers <MethodResponse xmlns="http://tempuri.org/"> with the
 * fields the app's services read. Answers are computed from a Store: the seed accounts of
 * stubs/server/accounts.properties plus what the app has sent. Unknown methods get a soap:Fault.
 * A GET of .../Pictures/<file> is answered with that file of stubs/server/pictures (the service providers'
 * pictures, see SP), one of .../profile/<file> with the member's photo that MemberRegister keeps.
 *
 * Start it:   mvn -q test-compile && java -cp target/test-classes webservice.WebServiceReplacement
 * Tests call ensureStarted(). Settings (system properties): webservice.seed (the seed file, default
 * stubs/server/accounts.properties), webservice.keystore (default target/tls/server.p12, made by
 * stubs/server/tls.sh during the build; without it only port 80 is served).
 * Each .asmx is one Asmx subclass; a later area adds its class (or its methods) and one add(...) line.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceReplacement {

	static final String NS = "http://tempuri.org/";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	/** Header of every answer, so a second start can tell that port 80 already holds this program. */
	private static final String MARK = "X-Web-Service-Replacement";
	private static final String PASSWORD = "changeit";

	private static WebServiceReplacement running;

	public final Store store;
	private final Map<String, Asmx> services = new LinkedHashMap<>();
	private HttpServer http;
	private HttpServer https;
	private volatile String lastScheme;

	public WebServiceReplacement(Store store) {
		this.store = store;
		add(new Authenticate(store));
		add(new MemberRegister(store));
		add(new Plan(store));
		add(new Measurement(store));
		add(new BloodSugar(store));
		add(new BloodPreasure(store));
		add(new Cheering(store));
		add(new Shop(store));
		Diet diet = new Diet(store);
		add(diet);
		add(new HistoryRecord(store, diet));
		add(new Home(store));
		Sport sport = new Sport(store);
		add(sport);
		add(sport.history());
		add(new DeviceToken("AndroidDeviceToken", "gcm", store));
		add(new DeviceToken("aNDROIDpndEVICEtOKEN", "androidpn", store));
		add(new Temperature(store));
		SP sp = new SP(store);
		add(sp);
		add(new NurseService(sp, store));
		new Wristband(store).services().forEach(this::add);
	}

	/** A second class of the same .asmx name adds its methods to the first. */
	private void add(Asmx asmx) {
		Asmx same = services.putIfAbsent(asmx.name.toLowerCase(Locale.ROOT), asmx);
		if (same != null) {
			same.addAll(asmx);
		}
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (Asmx asmx : services.values()) {
			names.add(asmx.name + ".asmx");
		}
		return names;
	}

	public static void main(String[] args) throws Exception {
		WebServiceReplacement server = new WebServiceReplacement(Store.load());
		server.start();
		System.out.println("web-service replacement: serving " + server.names() + " on 127.0.0.1:80"
				+ (server.https != null ? " and :443 (TLS)" : "") + "; Ctrl-C stops it");
	}

	/**
	 * Starts the replacement once per JVM. Robolectric loads test classes again in its own class
	 * loader, so a second start finds the port taken: it reuses the server that answers there.
	 */
	public static synchronized void ensureStarted() {
		if (running == null && System.getProperty(MARK) == null) {
			try {
				WebServiceReplacement server = new WebServiceReplacement(Store.load());
				server.start();
				running = server;
				System.setProperty(MARK, "started");
			} catch (BindException e) {
				if (!answers()) {
					throw new IllegalStateException("port 80 or 443 is taken by another program", e);
				}
				System.setProperty(MARK, "reused");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** What the replacement that this JVM started keeps, for tests to check what the app sent it. */
	public static Store store() {
		ensureStarted();
		return running.store;
	}

	/** The .asmx service of that name that this JVM's replacement runs, for runs that play its other side. */
	public static Object service(String name) {
		ensureStarted();
		return running.services.get(name.toLowerCase(Locale.ROOT));
	}

	/** How the last web-method call to this JVM's replacement came, "https" or "http", for tests of the app's calls. */
	public static String lastScheme() {
		ensureStarted();
		return running.lastScheme;
	}

	/** Whether this program answers on 127.0.0.1:80. */
	static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) URI.create("http://" + address().getHostAddress() + "/").toURL()
					.openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			try {
				return c.getResponseCode() > 0 && c.getHeaderField(MARK) != null;
			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The loopback address that the JVM's hosts file (-Djdk.net.hosts.file) gives server.example, so that
	 * a run with its own hosts file (127.0.0.2, …) keeps its own replacement; else 127.0.0.1.
	 */
	static InetAddress address() throws IOException {
		try {
			InetAddress named = InetAddress.getByName("server.example");
			if (named.isLoopbackAddress()) {
				return named;
			}
		} catch (IOException e) {
			// no hosts file names it: the default address
		}
		return InetAddress.getByName("127.0.0.1");
	}

	public void start() throws IOException {
		InetAddress local = address();
		http = HttpServer.create(new InetSocketAddress(local, 80), 0);
		SSLContext tls = tlsContext();
		if (tls != null) {
			try {
				HttpsServer s = HttpsServer.create(new InetSocketAddress(local, 443), 0);
				s.setHttpsConfigurator(new HttpsConfigurator(tls));
				https = s;
			} catch (IOException e) {
				http.stop(0);
				throw e;
			}
		}
		for (HttpServer s : new HttpServer[] { http, https }) {
			if (s != null) {
				s.createContext("/", this::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "web-service replacement");
					t.setDaemon(true);
					return t;
				}));
				s.start();
			}
		}
	}

	public void stop() {
		for (HttpServer s : new HttpServer[] { http, https }) {
			if (s != null) {
				s.stop(0);
			}
		}
	}

	private static SSLContext tlsContext() {
		Path keystore = Paths.get(System.getProperty("webservice.keystore", "target/tls/server.p12"));
		if (!Files.isRegularFile(keystore)) {
			System.out.println("web-service replacement: no " + keystore + ", so no https (port 443)");
			return null;
		}
		try (InputStream in = new FileInputStream(keystore.toFile())) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + keystore, e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			exchange.getResponseHeaders().set(MARK, "1");
			String path = exchange.getRequestURI().getPath();
			String file = path.substring(path.lastIndexOf('/') + 1);
			Asmx asmx = file.toLowerCase(Locale.ROOT).endsWith(".asmx")
					? services.get(file.substring(0, file.length() - 5).toLowerCase(Locale.ROOT)) : null;
			byte[] picture = "GET".equals(exchange.getRequestMethod()) ? SP.picture(path) : null;
			if (picture != null) {
				send(exchange, 200, "image/png", picture);
				return;
			}
			byte[] photo = "GET".equals(exchange.getRequestMethod())
					? ((MemberRegister) services.get("memberregister")).photo(path) : null;
			if (photo != null) {
				send(exchange, 200, "image/jpeg", photo);
				return;
			}
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 200, "text/plain", "iCare web-service replacement. Services: " + names()
						+ (asmx != null ? "\n" + asmx.name + ".asmx methods: " + asmx.methodNames() : ""));
				return;
			}
			if (asmx == null) {
				send(exchange, 404, "text/plain", "no web service at " + path);
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			Element method;
			try {
				method = bodyElement(body);
			} catch (Exception e) {
				fault(exchange, "soap:Client", "the request is not a SOAP 1.1 envelope: " + e.getMessage());
				return;
			}
			String name = method.getLocalName();
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			action = action == null ? "" : action.trim().replace("\"", "");
			if (action.length() > 0 && !action.substring(action.lastIndexOf('/') + 1).equals(name)) {
				fault(exchange, "soap:Client", "SOAPAction " + action + " does not name the body element " + name);
				return;
			}
			Asmx.WebMethod webMethod = asmx.method(name);
			if (webMethod == null) {
				fault(exchange, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
				return;
			}
			Asmx.Answer answer = new Asmx.Answer(name);
			webMethod.answer(parameters(method), answer);
			lastScheme = exchange instanceof HttpsExchange ? "https" : "http";
			System.out.println("web-service replacement: " + asmx.name + ".asmx " + name + " -> " + answer.result());
			send(exchange, 200, "text/xml; charset=utf-8", envelope(answer.xml()));
		} catch (Exception e) {
			e.printStackTrace();
			fault(exchange, "soap:Server", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** The first element of the request's soap:Body: the web method with its parameters. */
	private static Element bodyElement(byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		Element envelope = document.getDocumentElement();
		if (!"Envelope".equals(envelope.getLocalName()) || !ENV.equals(envelope.getNamespaceURI())) {
			throw new IOException("no soap:Envelope");
		}
		for (Element e : children(envelope)) {
			if ("Body".equals(e.getLocalName())) {
				for (Element method : children(e)) {
					return method;
				}
			}
		}
		throw new IOException("no element in soap:Body");
	}

	/** Parameter name → text; xsi:nil="true" gives null. */
	private static Map<String, String> parameters(Element method) {
		Map<String, String> in = new LinkedHashMap<>();
		for (Element p : children(method)) {
			in.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "nil")) ? null : p.getTextContent());
		}
		return in;
	}

	private static Iterable<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\" xmlns:xsi=\"" + XSI
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static void fault(HttpExchange exchange, String code, String message) throws IOException {
		System.out.println("web-service replacement: fault " + message);
		send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
				+ Asmx.escape(message) + "</faultstring></soap:Fault>"));
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

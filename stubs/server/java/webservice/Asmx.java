/*
 * Part of the web-service replacement (see WebServiceReplacement): one .asmx service, holding its web
 * methods by name. A subclass registers each method with method(name, (in, out) -> ...): `in` holds the
 * request's parameters by name (null for xsi:nil), `out` the answer's fields in order.
 */
package webservice;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

abstract class Asmx {

	interface WebMethod {
		void answer(Map<String, String> in, Answer out);
	}

	/** The fields of <MethodResponse>: <MethodResult> first, then the others, in order. */
	static final class Answer {
		private final String method;
		private final Map<String, String> fields = new LinkedHashMap<>();

		Answer(String method) {
			this.method = method;
		}

		/** Sets <MethodResult>. */
		Answer result(Object code) {
			fields.put(method + "Result", String.valueOf(code));
			return this;
		}

		String result() {
			return fields.get(method + "Result");
		}

		/** Adds a field; "" or null is sent as an empty element (the app reads it as anyType{}). */
		Answer put(String name, Object value) {
			fields.put(name, value == null ? "" : String.valueOf(value));
			return this;
		}

		String xml() {
			StringBuilder xml = new StringBuilder("<").append(method).append("Response xmlns=\"")
					.append(WebServiceReplacement.NS).append("\">");
			for (Map.Entry<String, String> f : fields.entrySet()) {
				xml.append('<').append(f.getKey()).append('>').append(escape(f.getValue()))
						.append("</").append(f.getKey()).append('>');
			}
			return xml.append("</").append(method).append("Response>").toString();
		}
	}

	final String name;
	protected final Store store;
	private final Map<String, WebMethod> methods = new LinkedHashMap<>();

	protected Asmx(String name, Store store) {
		this.name = name;
		this.store = store;
	}

	protected void method(String name, WebMethod method) {
		methods.put(name, method);
	}

	void addAll(Asmx other) {
		methods.putAll(other.methods);
	}

	WebMethod method(String name) {
		return methods.get(name);
	}

	Set<String> methodNames() {
		return methods.keySet();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

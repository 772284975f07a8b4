// KlaviyoStandIn: a stand-in for the Klaviyo REST API (https://a.klaviyo.com/), used by the driver's tests and the
// README example, since the real service cannot be reached from here. It is not Klaviyo: it keeps an in-memory store
// loaded from a sample data file and computes every answer from that store (JSON:API lists and items, parent paths,
// the filter grammar, sort, sparse fieldsets, cursor paging, writes, reports, OAuth tokens). JDK only.
//
//   java stubs/KlaviyoStandIn.java [port] [dataFile]    (port 0 = a free port; dataFile default stubs/klaviyo-data.json)
//
// It binds 127.0.0.1 only, prints "Klaviyo stand-in listening on http://127.0.0.1:<port>/" as its first line and
// serves until killed. The driver reaches it with -Dklaviyo.baseUrl=http://127.0.0.1:<port>/.
// Test controls (no auth): POST /_standin/fail?count=N[&mode=truncate] (the next N API requests fail at the transport
// level: closed without a response, or with a body cut short), POST /_standin/pagesize?max=N (caps every page size,
// 0 = off), POST /_standin/reset (reloads the data file), GET /_standin/last (the last API request as JSON).
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Function;

public class KlaviyoStandIn {
	/** A JSON object and a JSON array, as the reader builds them. */
	static class M extends LinkedHashMap<String, Object> {}

	static class L extends ArrayList<Object> {}

	static final Set<String> REVISIONS = Set.of("2025-04-15", "2026-01-15");
	static final SecureRandom RND = new SecureRandom();
	static final String JSONAPI = "application/vnd.api+json";
	static Path dataFile;
	static String base;
	static M auth, reports, additional;
	static Map<String, List<M>> store;
	static Set<String> tokens;
	static Map<String, String[]> refreshTokens; // refresh token -> {client id, scope}
	static List<M> codes;
	static int failNext, pageCap;
	static boolean truncate;
	static M last;

	public static void main(String[] args) throws Exception {
		dataFile = Path.of(args.length > 1 ? args[1] : "stubs/klaviyo-data.json");
		load();
		var server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
		server.createContext("/", KlaviyoStandIn::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.out.println("Klaviyo stand-in listening on " + base);
		System.out.flush();
	}

	// --- store

	static void load() throws IOException {
		M root = map(new Json(Files.readString(dataFile)).parse());
		auth = map(root.get("auth"));
		reports = map(root.get("reports"));
		additional = map(root.get("additional"));
		tokens = new HashSet<>(strings(auth.get("tokens")));
		refreshTokens = new HashMap<>();
		for (Object o : list(auth.get("refresh_tokens"))) refreshTokens.put(str(map(o).get("token")), new String[] {str(map(o).get("client_id")), str(map(o).get("scope"))});
		codes = new ArrayList<>();
		for (Object o : list(auth.get("codes"))) codes.add(map(o));
		store = new LinkedHashMap<>();
		for (var e : map(root.get("data")).entrySet()) {
			List<M> recs = new ArrayList<>();
			for (Object o : list(e.getValue())) {
				M rec = map(o), rels = new M(); // relationships are written "key": "type/id" or ["type/id", ...] in the file
				for (var r : map(rec.get("relationships")).entrySet()) {
					L l = new L();
					for (Object x : list(r.getValue())) l.add(ident(str(x)));
					rels.put(r.getKey(), r.getValue() instanceof List ? l : r.getValue() == null ? null : ident(str(r.getValue())));
				}
				rec.put("relationships", rels);
				rec.putIfAbsent("attributes", new M());
				recs.add(rec);
			}
			store.put(e.getKey(), recs);
			for (M r : recs) for (String k : attributeNames(e.getKey())) map(r.get("attributes")).putIfAbsent(k, null); // same keys on every record
		}
	}

	static M ident(String typeSlashId) {
		int i = typeSlashId.indexOf('/');
		return obj("type", typeSlashId.substring(0, i), "id", typeSlashId.substring(i + 1));
	}

	/** The JSON:API type of a path segment ("profiles" -> "profile", "items" -> "catalog-item"), or null. */
	static String typeOf(String seg) {
		switch (seg) {
			case "catalog-categories": return "catalog-category";
			case "metric-properties": return "metric-property";
			case "items": return "catalog-item";
			case "variants": return "catalog-variant";
			case "template-universal-content": return seg;
			default:
				String t = seg.endsWith("s") ? seg.substring(0, seg.length() - 1) : seg;
				return store.containsKey(t) ? t : null;
		}
	}

	static String collectionOf(String type) {
		return type.equals("template-universal-content") ? type : type.replaceAll("y$", "ie") + "s";
	}

	static M find(String type, Object id) {
		for (M r : store.getOrDefault(type, List.of())) if (r.get("id").equals(id)) return r;
		return null;
	}

	static List<Object> links(Object v) { return v instanceof List ? list(v) : v == null ? List.of() : List.of(v); }

	/** Every "type/id" the record's relationships point at. */
	static Set<String> refs(M rec) {
		Set<String> out = new HashSet<>();
		for (Object v : map(rec.get("relationships")).values()) for (Object x : links(v)) out.add(map(x).get("type") + "/" + map(x).get("id"));
		return out;
	}

	/** Records of the child type linked to the parent, from either side of the link. */
	static List<M> children(String ptype, M parent, String ctype) {
		Set<String> down = refs(parent);
		List<M> out = new ArrayList<>();
		for (M c : store.getOrDefault(ctype, List.of()))
			if (down.contains(ctype + "/" + c.get("id")) || refs(c).contains(ptype + "/" + parent.get("id"))) out.add(c);
		return out;
	}

	// --- HTTP

	record Resp(int status, String body, String type) {}

	static class Api extends RuntimeException {
		final Resp resp;

		Api(Resp r) { super(null, null, false, false); resp = r; }
	}

	static class Drop extends RuntimeException {}

	static Api err(int status, String code, String title, String detail, String param) {
		M e = obj("id", UUID.randomUUID().toString(), "status", status, "code", code, "title", title, "detail", detail);
		if (param != null) e.put("source", obj("parameter", param));
		return new Api(new Resp(status, Json.write(obj("errors", List.of(e))), JSONAPI));
	}

	static Api bad(String detail, String param) { return err(400, "invalid", "Invalid input.", detail, param); }

	static Api notFound(String detail) { return err(404, "not_found", "Not found.", detail, null); }

	static Api noMethod(String m) { return err(405, "method_not_allowed", "Method not allowed.", "Method \"" + m + "\" not allowed.", null); }

	static Resp ok(int status, Object doc) { return new Resp(status, Json.write(doc), JSONAPI); }

	static void handle(HttpExchange ex) throws IOException {
		Resp r;
		try {
			r = route(ex);
		} catch (Drop d) {
			try {
				if (truncate) { // headers and a body cut short; else closed with no response at all
					ex.sendResponseHeaders(200, 1000);
					ex.getResponseBody().write("{\"data\":[".getBytes(StandardCharsets.UTF_8));
					ex.getResponseBody().flush();
				}
				ex.close();
			} catch (IOException ignored) { // the connection is dropped either way
			}
			return;
		} catch (Api a) {
			r = a.resp;
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = err(500, "error", "A server error occurred.", String.valueOf(e), null).resp;
		}
		byte[] b = r.body == null ? null : r.body.getBytes(StandardCharsets.UTF_8);
		if (b != null) ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, b == null ? -1 : b.length);
		if (b != null) ex.getResponseBody().write(b);
		ex.close();
	}

	static Resp route(HttpExchange ex) throws IOException {
		var h = ex.getRequestHeaders();
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath(), rawQuery = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> q = query(rawQuery);
		if (path.startsWith("/_standin/")) return control(method + " " + path.substring(10), q);
		if (failNext > 0) {
			failNext--;
			throw new Drop();
		}
		M heads = new M();
		for (String n : List.of("Authorization", "revision", "Content-Type")) if (h.getFirst(n) != null) heads.put(n.toLowerCase(), h.getFirst(n));
		last = obj("method", method, "path", path, "query", rawQuery, "headers", heads, "body", body);
		if (path.equals("/oauth/token")) return token(method, h.getFirst("Authorization"), body);
		if (!path.startsWith("/api/")) throw notFound("No route for " + path);
		checkAuth(h.getFirst("Authorization"));
		String rev = h.getFirst("revision");
		if (rev == null) throw bad("Missing required header 'revision'.", null);
		if (!REVISIONS.contains(rev)) throw bad("'" + rev + "' is not a valid revision. Valid revisions: 2025-04-15, 2026-01-15.", null);
		List<String> seg = new ArrayList<>();
		for (String s : path.substring(5).split("/")) if (!s.isEmpty()) seg.add(decode(s));
		if (seg.size() == 1 && seg.get(0).matches("(campaign|flow|form|segment)-values-reports|(flow|form|segment)-series-reports")) {
			if (!method.equals("POST")) throw noMethod(method);
			return report(seg.get(0), body, q, path);
		}
		String type = seg.isEmpty() ? null : typeOf(seg.get(0));
		if (type == null) throw notFound("No route for " + path);
		M rec = seg.size() > 1 ? find(type, seg.get(1)) : null;
		if (seg.size() > 1 && rec == null) throw notFound("A " + type + " with id '" + seg.get(1) + "' does not exist.");
		switch (seg.size() + method) {
			case "1GET": return listResp(type, store.get(type), q, path, true);
			case "1POST": return create(type, body);
			case "2GET": return ok(200, obj("data", render(type, rec, q), "links", obj("self", base + path.substring(1))));
			case "2PATCH": return update(type, rec, body);
			case "2DELETE": return delete(type, rec);
			case "3GET":
				String ctype = typeOf(seg.get(2));
				if (ctype == null) throw notFound("No route for " + path);
				return listResp(ctype, children(type, rec, ctype), q, path, false);
			default:
				if (seg.size() == 4 && seg.get(2).equals("relationships")) return relationship(method, type, rec, seg.get(3), body);
				if (seg.size() <= 2) throw noMethod(method);
				throw notFound("No route for " + method + " " + path);
		}
	}

	static void checkAuth(String h) {
		if (h == null) throw err(401, "not_authenticated", "Authentication credentials were not provided.", "Missing or invalid authorization scheme. Please use Klaviyo-API-Key.", null);
		if (h.startsWith("Klaviyo-API-Key ") && strings(auth.get("api_keys")).contains(h.substring(16).trim())) return;
		if (h.startsWith("Bearer ") && tokens.contains(h.substring(7).trim())) return;
		throw err(401, "not_authenticated", "Incorrect authentication credentials.", "The API key or access token is not valid.", null);
	}

	static Resp control(String what, Map<String, String> q) throws IOException {
		switch (what) {
			case "POST fail":
				failNext = Integer.parseInt(q.getOrDefault("count", "1"));
				truncate = "truncate".equals(q.get("mode"));
				break;
			case "POST pagesize": pageCap = Integer.parseInt(q.getOrDefault("max", "0")); break;
			case "POST reset": load(); failNext = pageCap = 0; break;
			case "GET last": return new Resp(200, Json.write(last), "application/json");
			default: throw notFound("Unknown control " + what);
		}
		return new Resp(200, Json.write(obj("fail", failNext, "pagesize", pageCap)), "application/json");
	}

	static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

	/** Query string to a map; names and values are percent-decoded, '+' stays '+'. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int i = p.indexOf('=');
			if (!p.isEmpty()) q.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
		}
		return q;
	}

	static String enc(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (x & 0xff);
			b.append(c < 128 && Character.isLetterOrDigit(c) || "-._~,:".indexOf(c) >= 0 ? "" + c : String.format("%%%02X", x & 0xff));
		}
		return b.toString();
	}

	/** A resource object in the API shape, with additional-fields[type] and fields[type] applied. */
	static M render(String type, M rec, Map<String, String> q) {
		M attrs = copy(rec.get("attributes")), rels = new M();
		List<String> extra = List.of(q.getOrDefault("additional-fields[" + type + "]", "").split(","));
		for (String a : strings(additional.get(type))) if (!extra.contains(a)) attrs.remove(a);
		if (q.containsKey("fields[" + type + "]")) {
			M kept = new M();
			for (String f : q.get("fields[" + type + "]").split(",")) {
				Object v = walk(attrs, f);
				if (v != MISSING) putPath(kept, f, copy(v));
			}
			attrs = kept;
		}
		for (var e : map(rec.get("relationships")).entrySet()) rels.put(e.getKey(), obj("data", e.getValue()));
		M out = obj("type", type, "id", rec.get("id"), "attributes", attrs);
		if (!rels.isEmpty()) out.put("relationships", rels);
		out.put("links", obj("self", base + "api/" + collectionOf(type) + "/" + enc(str(rec.get("id")))));
		return out;
	}

	static final Object MISSING = new Object();

	static Object walk(Object cur, String dotted) {
		for (String s : dotted.split("\\.")) {
			if (!(cur instanceof Map) || !map(cur).containsKey(s)) return MISSING;
			cur = map(cur).get(s);
		}
		return cur;
	}

	static void putPath(M m, String dotted, Object v) {
		String[] p = dotted.split("\\.");
		for (int i = 0; i < p.length - 1; i++) {
			if (!(m.get(p[i]) instanceof M)) m.put(p[i], new M());
			m = map(m.get(p[i]));
		}
		m.put(p[p.length - 1], v);
	}

	// --- GET lists: filter, sort, fields, paging

	// page[size] default and maximum per type (others 20 and 100)
	static final Map<String, String> PAGE = table("list=10/10;segment=10/10;flow=50/50;event=200/1000;metric=200/200;campaign=100/100;"
			+ "catalog-item=100/100;catalog-variant=100/100;catalog-category=100/100;coupon-code=100/100");
	// list endpoints that answer 400 without a filter on one of these fields
	static final Map<String, String> REQUIRED_FILTER = table("campaign=messages.channel;coupon-code=coupon.id|profile.id");

	static Resp listResp(String type, List<M> recs, Map<String, String> q, String path, boolean top) {
		String ak = "additional-fields[" + type + "]", fk = "fields[" + type + "]";
		for (String k : q.keySet())
			if (!k.matches("filter|sort|include|page\\[(size|cursor)]|(additional-)?fields\\[[a-z-]+]")) throw bad("'" + k + "' is not a valid query parameter.", k);
		for (String a : q.containsKey(ak) ? q.get(ak).split(",") : new String[0])
			if (!strings(additional.get(type)).contains(a)) throw bad("'" + a + "' is not a valid additional field for '" + type + "'.", ak);
		for (String f : q.containsKey(fk) ? q.get(fk).split(",") : new String[0])
			if (!f.equals("id") && !known(type, f)) throw bad(noField(type, f), fk);
		List<M> rows = new ArrayList<>(recs);
		Filter.Node filter = q.containsKey("filter") ? Filter.parse(q.get("filter")) : null;
		if (filter != null) filter.check(f -> known(type, f) ? null : noField(type, f));
		String req = top ? REQUIRED_FILTER.get(type) : null;
		if (req != null && (filter == null || !filter.mentions(req)))
			throw bad("A filter on " + req.replace("|", " or ") + " is required to list " + collectionOf(type) + ", e.g. ?filter=equals("
					+ req.replaceAll("\\|.*", "") + ",'...').", "filter");
		if (filter != null) rows.removeIf(r -> !filter.eval(f -> values(r, f)));
		String sort = q.get("sort");
		if (sort != null) {
			boolean desc = sort.startsWith("-");
			String f = sort.substring(desc ? 1 : 0);
			if (!known(type, f)) throw bad("'" + f + "' is not a valid sort field for the resource '" + type + "'.", "sort");
			rows.sort((a, b) -> {
				Object x = first(values(a, f)), y = first(values(b, f));
				return x == null || y == null ? (x == null ? (y == null ? 0 : 1) : -1) : desc ? Filter.compare(y, x) : Filter.compare(x, y);
			});
		}
		String[] pg = PAGE.getOrDefault(type, "20/100").split("/");
		int size = number(q, "page[size]", Integer.parseInt(pg[0])), from = number(q, "page[cursor]", 0);
		if (size < 1 || size > Integer.parseInt(pg[1])) throw bad("page[size] must be between 1 and " + pg[1] + ".", "page[size]");
		if (from < 0 || from > rows.size()) throw bad("Invalid page cursor '" + q.get("page[cursor]") + "'.", "page[cursor]");
		if (pageCap > 0) size = Math.min(size, pageCap);
		L data = new L();
		for (M r : rows.subList(from, Math.min(rows.size(), from + size))) data.add(render(type, r, q));
		StringBuilder b = new StringBuilder(base).append(path.substring(1)).append('?');
		for (var e : q.entrySet()) if (!e.getKey().equals("page[cursor]")) b.append(enc(e.getKey())).append('=').append(enc(e.getValue())).append('&');
		String p = b + "page%5Bcursor%5D=";
		return ok(200, obj("data", data, "links", obj("self", p + from, "next", from + size < rows.size() ? p + (from + size) : null,
				"prev", from > 0 ? p + Math.max(0, from - size) : null)));
	}

	static int number(Map<String, String> q, String k, int dflt) {
		try {
			return q.containsKey(k) ? Integer.parseInt(q.get(k)) : dflt;
		} catch (NumberFormatException e) {
			throw bad(k + " must be an integer, not '" + q.get(k) + "'.", k);
		}
	}

	static String noField(String type, String f) { return "'" + f + "' is not a valid field for the resource '" + type + "'."; }

	/** A field is known when some stored record of the type resolves it (an empty collection knows every field). */
	static boolean known(String type, String field) {
		List<M> recs = store.getOrDefault(type, List.of());
		for (M r : recs) if (values(r, field) != null) return true;
		return recs.isEmpty();
	}

	/**
	 * The values a filter or sort field has on a record, or null when the record has no such field: "id"/"ids", an
	 * attribute path ("location.city"; "definition." is tried as a prefix too), "<rel>_id", or a path through a
	 * relationship ("coupon.id", "messages.channel", "category.id").
	 */
	static List<Object> values(M rec, String field) {
		if (field.equals("id") || field.equals("ids")) return List.of(rec.get("id"));
		Object v = walk(rec.get("attributes"), field);
		if (v == MISSING) v = walk(rec.get("attributes"), "definition." + field);
		if (v != MISSING) return v instanceof List && !list(v).isEmpty() && list(v).get(0) instanceof Map ? list(v) : Arrays.asList(v);
		int dot = field.indexOf('.');
		String head = dot > 0 ? field.substring(0, dot) : field.endsWith("_id") ? field.substring(0, field.length() - 3) : null;
		String rest = dot > 0 ? field.substring(dot + 1) : "id";
		if (head == null) return null;
		for (var e : map(rec.get("relationships")).entrySet()) {
			String k = e.getKey();
			if (!k.equals(head) && !k.endsWith("-" + head) && !k.equals(head + "s") && !k.equals(head.replaceAll("y$", "ies"))) continue;
			List<Object> out = new ArrayList<>();
			for (Object x : links(e.getValue())) {
				M target = find(str(map(x).get("type")), map(x).get("id"));
				List<Object> tv = rest.equals("id") ? List.of(map(x).get("id")) : target == null ? null : values(target, rest);
				if (tv != null) out.addAll(tv);
			}
			return out;
		}
		return null;
	}

	static Object first(List<Object> l) { return l == null || l.isEmpty() ? null : l.get(0); }

	// --- the filter grammar

	static class Filter {
		static final Set<String> OPS = Set.of("equals", "less-than", "less-or-equal", "greater-than", "greater-or-equal", "contains",
				"contains-any", "contains-all", "any", "starts-with", "ends-with", "has", "and", "or", "not");

		static class Node {
			String op, field;
			Object value;
			List<Node> kids = new ArrayList<>();

			/** Throws 400 for the first field the problem function objects to (it answers null for a good field). */
			void check(Function<String, String> problem) {
				for (Node k : kids) k.check(problem);
				if (field != null && problem.apply(field) != null) throw bad(problem.apply(field), "filter");
			}

			/** True when the expression is an AND over a comparison on one of the fields ("a|b"). */
			boolean mentions(String fields) {
				if (field != null && List.of(fields.split("\\|")).contains(field)) return true;
				return op.equals("and") && kids.stream().anyMatch(k -> k.mentions(fields));
			}

			boolean eval(Function<String, List<Object>> get) {
				switch (op) {
					case "and": return kids.stream().allMatch(k -> k.eval(get));
					case "or": return kids.stream().anyMatch(k -> k.eval(get));
					case "not": return !kids.get(0).eval(get);
					default:
				}
				List<Object> xs = get.apply(field);
				return xs != null && xs.stream().anyMatch(x -> x != null && (op.equals("has") || test(x)));
			}

			boolean test(Object x) {
				List<?> vs = value instanceof List ? (List<?>) value : Arrays.asList(value);
				List<?> xl = x instanceof List ? (List<?>) x : List.of(x);
				switch (op) {
					case "equals":
						if (x instanceof List && value instanceof List) return x.equals(value);
					case "any": case "contains-any": return vs.stream().anyMatch(v -> xl.stream().anyMatch(e -> eq(e, v)));
					case "contains-all": return vs.stream().allMatch(v -> xl.stream().anyMatch(e -> eq(e, v)));
					case "contains": return x instanceof List ? xl.stream().anyMatch(e -> eq(e, value)) : str(x).contains(str(value));
					case "starts-with": return str(x).startsWith(str(value));
					case "ends-with": return str(x).endsWith(str(value));
					default:
						Integer c = compareOrNull(x, value);
						return c != null && (op.equals("less-than") ? c < 0 : op.equals("less-or-equal") ? c <= 0 : op.equals("greater-than") ? c > 0 : c >= 0);
				}
			}
		}

		static boolean eq(Object x, Object v) {
			Integer c = compareOrNull(x, v);
			return c != null ? c == 0 : String.valueOf(x).equals(String.valueOf(v));
		}

		static int compare(Object x, Object y) {
			Integer c = compareOrNull(x, y);
			return c != null ? c : str(x).compareTo(str(y));
		}

		/** Numbers as numbers, datetimes as instants (a datetime literal on either side, or two datetime texts), text as text. */
		static Integer compareOrNull(Object x, Object v) {
			if (x instanceof Number && v instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) v).doubleValue());
			if (x instanceof Boolean && v instanceof Boolean) return x.equals(v) ? 0 : 1;
			Instant a = instant(x), b = instant(v);
			if (a != null && b != null) return a.compareTo(b);
			if (v instanceof Instant || x instanceof Instant || !(x instanceof String && v instanceof String)) return null;
			return ((String) x).compareTo((String) v);
		}

		// parser: calls joined by top-level commas (AND); a call is op(field,value), has(field) or and/or/not(calls)
		final String s;
		int i;

		Filter(String s) { this.s = s; }

		static Node parse(String text) {
			Filter p = new Filter(text);
			Node all = new Node();
			all.op = "and";
			do all.kids.add(p.call()); while (p.eat(','));
			p.ws();
			if (p.i != text.length()) throw p.fail("unexpected text '" + text.substring(p.i) + "'");
			return all.kids.size() == 1 ? all.kids.get(0) : all;
		}

		Api fail(String why) { return bad("Invalid filter provided: " + why + " in '" + s + "'.", "filter"); }

		void ws() { while (i < s.length() && s.charAt(i) == ' ') i++; }

		boolean eat(char c) {
			ws();
			boolean ok = i < s.length() && s.charAt(i) == c;
			if (ok) i++;
			return ok;
		}

		void need(char c) { if (!eat(c)) throw fail("expected '" + c + "' at position " + i); }

		String word(String chars) {
			ws();
			int st = i;
			while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || chars.indexOf(s.charAt(i)) >= 0)) i++;
			return s.substring(st, i);
		}

		Node call() {
			Node n = new Node();
			n.op = word("-_");
			if (!OPS.contains(n.op)) throw fail(n.op.isEmpty() ? "expected an operation at position " + i : "unknown operation '" + n.op + "'");
			need('(');
			if (n.op.matches("and|or|not")) {
				do n.kids.add(call()); while (eat(','));
				if (n.op.equals("not") && n.kids.size() != 1) throw fail("not() takes one expression");
			} else {
				n.field = word("_.$-");
				if (n.field.isEmpty()) throw fail("expected a field name at position " + i);
				if (!n.op.equals("has")) {
					need(',');
					n.value = value();
					if (n.op.matches("any|contains-.*") && !(n.value instanceof List)) throw fail(n.op + "() needs a list of values");
				}
			}
			need(')');
			return n;
		}

		Object value() {
			ws();
			char c = i < s.length() ? s.charAt(i) : ')';
			if (c == '[') {
				i++;
				L l = new L();
				if (!eat(']')) {
					do l.add(value()); while (eat(','));
					need(']');
				}
				return l;
			}
			if (c == '"' || c == '\'') {
				StringBuilder b = new StringBuilder();
				for (i++; i < s.length() && s.charAt(i) != c; i++) b.append(s.charAt(i) == '\\' && i + 1 < s.length() ? s.charAt(++i) : s.charAt(i));
				if (i++ >= s.length()) throw fail("unterminated string");
				return b.toString();
			}
			String w = word(":.+-_");
			if (w.matches("true|false")) return Boolean.valueOf(w);
			if (w.equals("null")) return null;
			if (w.matches("-?\\d+")) return Long.valueOf(w);
			if (w.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?")) return Double.valueOf(w);
			Instant t = instant(w);
			if (t == null) throw fail(w.isEmpty() ? "expected a value at position " + i : "'" + w + "' is not a quoted string, number, boolean or datetime");
			return t;
		}
	}

	/** A datetime text (ISO with offset, or without it as UTC, or a date) as an instant, else null. */
	static Instant instant(Object o) {
		if (o instanceof Instant) return (Instant) o;
		if (!(o instanceof String) || !((String) o).matches("\\d{4}-\\d\\d-\\d\\d([T ].*)?")) return null;
		String s = ((String) o).replace(' ', 'T');
		try {
			return OffsetDateTime.parse(s).toInstant();
		} catch (RuntimeException e) {
			try {
				return s.length() == 10 ? LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC) : LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
			} catch (RuntimeException e2) {
				return null;
			}
		}
	}

	static String fmt(Instant t) { return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").format(t.atOffset(ZoneOffset.UTC)); }

	static String now() { return fmt(Instant.now()); }

	// --- writes

	// attributes a create needs
	static final Map<String, String> REQUIRED_ATTRS = table("list=name;tag=name;tag-group=name;catalog-item=external_id,title,description,url;"
			+ "catalog-category=external_id,name;catalog-variant=external_id,title,description,sku,inventory_quantity,price,url;coupon=external_id;"
			+ "coupon-code=unique_code;campaign=name,audiences;custom-metric=name;template=name,editor_type;webhook=name,endpoint_url;"
			+ "web-feed=name,url,request_method,content_type");
	static final Set<String> CREATE_ONLY = Set.of("catalog_type", "integration_type", "campaign-messages");

	static Object parse(String body) {
		try {
			return new Json(body).parse();
		} catch (RuntimeException e) {
			throw bad("The request body is not valid JSON: " + e.getMessage(), null);
		}
	}

	/** The body's data object, checked: an object of the given type whose attributes are an object. */
	static M data(String body, String type) {
		Object doc = parse(body);
		if (!(map(doc).get("data") instanceof M)) throw bad("The request body must hold a 'data' object.", null);
		M d = map(map(doc).get("data"));
		if (!type.equals(d.get("type"))) throw bad("data.type must be '" + type + "', not '" + d.get("type") + "'.", null);
		if (d.get("attributes") != null && !(d.get("attributes") instanceof M)) throw bad("data.attributes must be an object.", null);
		return d;
	}

	static Set<String> attributeNames(String type) {
		Set<String> s = new LinkedHashSet<>();
		for (M r : store.get(type)) s.addAll(map(r.get("attributes")).keySet());
		return s;
	}

	static void checkAttributes(String type, M attrs) {
		Set<String> names = attributeNames(type);
		for (String a : attrs.keySet()) if (!names.isEmpty() && !names.contains(a) && !CREATE_ONLY.contains(a)) throw bad(noField(type, a), null);
	}

	static M relationships(M d) {
		M out = new M();
		for (var e : map(d.get("relationships")).entrySet()) {
			if (!map(e.getValue()).containsKey("data")) throw bad("Relationship '" + e.getKey() + "' needs a 'data' member.", null);
			Object link = map(e.getValue()).get("data");
			L ids = new L();
			for (Object x : links(link)) ids.add(target(x));
			out.put(e.getKey(), link instanceof List ? ids : ids.isEmpty() ? null : ids.get(0));
		}
		return out;
	}

	/** A resource identifier {type, id} of a stored record; 404 when there is none. */
	static M target(Object x) {
		Object t = map(x).get("type"), id = map(x).get("id");
		if (t == null || id == null) throw bad("A resource identifier needs 'type' and 'id'.", null);
		if (find(str(t), id) == null) throw notFound("A " + t + " with id '" + id + "' does not exist.");
		return obj("type", t, "id", id);
	}

	static Resp create(String type, String body) {
		M d = data(body, type), attrs = copy(map(d.get("attributes")));
		checkAttributes(type, attrs);
		for (String r : REQUIRED_ATTRS.getOrDefault(type, "").split(","))
			if (!r.isEmpty() && attrs.get(r) == null) throw bad("'" + r + "' is a required field for the resource '" + type + "'.", null);
		M rels = relationships(d);
		String id = newId(type.matches("list|segment|metric") ? 6 : 26);
		if (type.startsWith("catalog-"))
			id = attrs.getOrDefault("integration_type", "$custom") + ":::" + attrs.getOrDefault("catalog_type", "$default") + ":::" + attrs.get("external_id");
		if (type.equals("coupon")) id = str(attrs.get("external_id"));
		if (type.equals("coupon-code")) {
			if (rels.get("coupon") == null) throw bad("'coupon' is a required relationship for the resource 'coupon-code'.", null);
			id = map(rels.get("coupon")).get("id") + "-" + attrs.get("unique_code");
		}
		if (type.equals("profile")) {
			if (attrs.get("email") == null && attrs.get("phone_number") == null && attrs.get("external_id") == null)
				throw bad("A profile needs at least one of email, phone_number or external_id.", null);
			for (M p : store.get(type))
				if (attrs.get("email") != null && attrs.get("email").equals(map(p.get("attributes")).get("email"))) {
					String e = err(409, "duplicate_profile", "Conflict.", "A profile already exists with one of these identifiers.", null).resp.body;
					throw new Api(new Resp(409, e.replaceFirst("]}$", "],\"meta\":{\"duplicate_profile_id\":\"" + p.get("id") + "\"}}"), JSONAPI));
				}
		}
		if (find(type, id) != null) throw err(409, "conflict", "Conflict.", "A " + type + " with id '" + id + "' already exists.", null);
		attrs.remove("catalog_type");
		attrs.remove("integration_type");
		Object messages = attrs.remove("campaign-messages");
		for (String a : attributeNames(type)) attrs.putIfAbsent(a, null);
		for (String a : List.of("created", "updated", "created_at", "updated_at")) if (attrs.containsKey(a)) attrs.put(a, now());
		if (messages != null) { // a campaign's message definitions become campaign-message records linked to it
			L made = new L();
			for (Object m : links(map(messages).get("data"))) {
				M ma = copy(map(map(m).get("attributes")));
				for (String a : attributeNames("campaign-message")) ma.putIfAbsent(a, null);
				ma.put("created_at", now());
				ma.put("updated_at", now());
				M msg = obj("id", newId(26), "attributes", ma, "relationships", obj("campaign", obj("type", "campaign", "id", id)));
				store.get("campaign-message").add(msg);
				made.add(obj("type", "campaign-message", "id", msg.get("id")));
			}
			rels.put("campaign-messages", made);
		}
		M rec = obj("id", id, "attributes", attrs, "relationships", rels);
		store.get(type).add(rec);
		return ok(201, obj("data", render(type, rec, Map.of()), "links", obj("self", base + "api/" + collectionOf(type) + "/" + enc(id))));
	}

	static Resp update(String type, M rec, String body) {
		M d = data(body, type), attrs = map(d.get("attributes")), now = map(rec.get("attributes"));
		if (!rec.get("id").equals(d.get("id"))) throw bad("data.id '" + d.get("id") + "' does not match the id in the path '" + rec.get("id") + "'.", null);
		checkAttributes(type, attrs);
		map(rec.get("relationships")).putAll(relationships(d));
		merge(now, attrs);
		for (String a : List.of("updated", "updated_at")) if (now.containsKey(a)) now.put(a, now());
		return ok(200, obj("data", render(type, rec, Map.of()), "links", obj("self", base + "api/" + collectionOf(type) + "/" + enc(str(rec.get("id"))))));
	}

	static void merge(M into, M from) {
		for (var e : from.entrySet())
			if (e.getValue() instanceof M && into.get(e.getKey()) instanceof M) merge(map(into.get(e.getKey())), map(e.getValue()));
			else into.put(e.getKey(), copy(e.getValue()));
	}

	static Resp delete(String type, M rec) {
		store.get(type).remove(rec);
		for (List<M> recs : store.values()) for (M r : recs) unlink(r, type, rec.get("id"));
		return new Resp(204, null, null);
	}

	/** Drops the record's links to type/id. */
	static void unlink(M r, String type, Object id) {
		for (var e : map(r.get("relationships")).entrySet()) {
			if (e.getValue() instanceof List) list(e.getValue()).removeIf(x -> type.equals(map(x).get("type")) && id.equals(map(x).get("id")));
			else if (e.getValue() != null && type.equals(map(e.getValue()).get("type")) && id.equals(map(e.getValue()).get("id"))) e.setValue(null);
		}
	}

	/** /api/{coll}/{id}/relationships/{rel}: GET the linkage, POST adds, DELETE removes (both sides), PATCH replaces. */
	static Resp relationship(String method, String type, M rec, String rel, String body) {
		String ctype = typeOf(rel) != null ? typeOf(rel) : store.containsKey(rel) ? rel : null;
		if (ctype == null) throw notFound("Unknown relationship '" + rel + "'.");
		if (method.equals("GET")) {
			L l = new L();
			for (M c : children(type, rec, ctype)) l.add(obj("type", ctype, "id", c.get("id")));
			return ok(200, obj("data", rel.equals(ctype) ? first(l) : l));
		}
		Object doc = parse(body);
		if (!map(doc).containsKey("data")) throw bad("The request body must hold 'data'.", null);
		L ids = new L(), cur = new L();
		for (Object x : links(map(doc).get("data"))) ids.add(target(x));
		for (Object t : ids) if (!ctype.equals(map(t).get("type"))) throw bad("'" + map(t).get("type") + "' cannot be linked as '" + rel + "'.", null);
		M rels = map(rec.get("relationships"));
		for (Object x : links(rels.get(rel))) if (!method.equals("PATCH")) cur.add(x);
		switch (method) {
			case "POST": case "PATCH": for (Object t : ids) if (!cur.contains(t)) cur.add(t); break;
			case "DELETE":
				cur.removeAll(ids);
				for (Object t : ids) unlink(find(ctype, map(t).get("id")), type, rec.get("id"));
				break;
			default: throw noMethod(method);
		}
		rels.put(rel, cur);
		return new Resp(204, null, null);
	}

	// --- reports

	static final String MESSAGE = "recipients,delivered,opens,opens_unique,clicks,clicks_unique,bounced,failed,unsubscribes,unsubscribe_uniques,"
			+ "spam_complaints,conversions,conversion_uniques,conversion_value";
	// the counts stored per point, and the groupings, per report kind
	static final Map<String, String> COUNTS = table("campaign=" + MESSAGE + ";flow=" + MESSAGE + ";segment=total_members,members_added,members_removed;"
			+ "form=viewed_form,viewed_form_uniques,viewed_form_step,viewed_form_step_uniques,submits,submitted_form_step,"
			+ "submitted_form_step_uniques,closed_form,closed_form_uniques,qualified_form,qualified_form_uniques"),
			GROUPINGS = table("campaign=campaign_id,send_channel,campaign_message_id;flow=flow_id,send_channel,flow_message_id;"
					+ "form=form_id,form_version_id;segment=segment_id");
	// derived statistics: "numerator/denominator" over the summed counts; the numerator may add or subtract counts
	static final Map<String, String> DERIVED = table("delivery_rate=delivered/recipients;open_rate=opens_unique/delivered;"
			+ "click_rate=clicks_unique/delivered;click_to_open_rate=clicks_unique/opens_unique;bounce_rate=bounced/recipients;"
			+ "failed_rate=failed/recipients;bounced_or_failed=bounced+failed/;bounced_or_failed_rate=bounced+failed/recipients;"
			+ "unsubscribe_rate=unsubscribe_uniques/delivered;spam_complaint_rate=spam_complaints/delivered;"
			+ "conversion_rate=conversion_uniques/delivered;revenue_per_recipient=conversion_value/delivered;"
			+ "average_order_value=conversion_value/conversions;submit_rate=submits/viewed_form_uniques;"
			+ "net_members_changed=members_added-members_removed/");

	/** Sums the stored points per grouping (and per interval for a series) and derives the asked statistics. */
	static Resp report(String name, String body, Map<String, String> q, String path) {
		String kind = name.substring(0, name.indexOf('-')), rtype = name.substring(0, name.length() - 1);
		boolean series = name.contains("-series-");
		List<String> counts = List.of(COUNTS.get(kind).split(",")), groupings = List.of(GROUPINGS.get(kind).split(","));
		M a = map(data(body, rtype).get("attributes"));
		List<String> stats = strings(a.get("statistics"));
		if (stats.isEmpty()) throw bad("'statistics' is required and must list at least one statistic.", null);
		for (String s : stats)
			if (!counts.contains(s) && !(DERIVED.containsKey(s) && counts.contains(DERIVED.get(s).split("[/+-]")[0])))
				throw bad("'" + s + "' is not a valid statistic for a " + rtype + ".", null);
		Instant[] tf = timeframe(map(a.get("timeframe")));
		String metric = str(a.get("conversion_metric_id")), interval = str(a.get("interval"));
		if (kind.matches("campaign|flow") && find("metric", metric == null ? "" : metric) == null)
			throw bad(metric == null ? "'conversion_metric_id' is required for a " + rtype + "." : "Metric '" + metric + "' does not exist.", null);
		List<Instant> times = new ArrayList<>(List.of(tf[0]));
		if (series) {
			if (interval == null || !interval.matches("hourly|daily|weekly|monthly")) throw bad("'interval' must be one of hourly, daily, weekly, monthly.", null);
			times.clear();
			for (Instant t = tf[0]; t.isBefore(tf[1]) && times.size() <= 10000; t = step(t, interval)) times.add(t);
		}
		List<String> groups = a.get("group_by") == null ? groupings : strings(a.get("group_by"));
		for (String g : groups) if (!groupings.contains(g)) throw bad("'" + g + "' is not a valid group_by for a " + rtype + ".", null);
		Filter.Node filter = a.get("filter") == null ? null : Filter.parse(str(a.get("filter")));
		if (filter != null) filter.check(f -> groupings.contains(f) ? null : "'" + f + "' is not a valid filter field for a " + rtype + ".");
		int slots = times.size();
		Map<M, Map<String, double[]>> sums = new LinkedHashMap<>();
		for (Object o : list(reports.get(kind))) {
			M p = map(o), g = map(p.get("g")), s = map(p.get("s")), conv = map(map(p.get("c")).get(metric)), key = new M();
			Instant t = instant(p.get("t"));
			if (filter != null && !filter.eval(f -> Arrays.asList(g.get(f)))) continue;
			for (String k : groups) key.put(k, g.get(k));
			for (int i = 0; i < slots; i++) {
				Instant from = times.get(i), to = i + 1 < slots ? times.get(i + 1) : series ? step(from, interval) : tf[1];
				to = to.isAfter(tf[1]) ? tf[1] : to;
				boolean in = !t.isBefore(from) && t.isBefore(to), gauge = s.containsKey("total_members") && t.isBefore(to);
				if (!in && !gauge) continue; // total_members is a snapshot: the last one before the interval end counts
				Map<String, double[]> acc = sums.computeIfAbsent(key, k -> new HashMap<>());
				for (String c : counts) {
					double[] v = acc.computeIfAbsent(c, k -> new double[slots]);
					Object x = c.startsWith("conversion") ? conv.get(c) : s.get(c);
					if (x instanceof Number && (in || c.equals("total_members"))) v[i] = (c.equals("total_members") ? 0 : v[i]) + ((Number) x).doubleValue();
				}
			}
		}
		L results = new L();
		for (var e : sums.entrySet()) {
			M st = new M();
			for (String s : stats) {
				L vals = new L();
				for (int i = 0; i < slots; i++) vals.add(num(stat(s, e.getValue(), i)));
				st.put(s, series ? vals : vals.get(0));
			}
			results.add(obj("groupings", e.getKey(), "statistics", st));
		}
		int size = pageCap > 0 ? pageCap : 500, from = number(q, "page[cursor]", 0);
		if (from < 0 || from > results.size()) throw bad("Invalid page cursor.", "page[cursor]");
		M attrs = obj("results", new L());
		list(attrs.get("results")).addAll(results.subList(from, Math.min(results.size(), from + size)));
		if (series) {
			L dt = new L();
			for (Instant t : times) dt.add(fmt(t));
			attrs.put("date_times", dt);
		}
		String self = base + path.substring(1), p = self + "?page%5Bcursor%5D=";
		return ok(200, obj("data", obj("type", rtype, "id", UUID.randomUUID().toString(), "attributes", attrs), "links", obj("self", self,
				"next", from + size < results.size() ? p + (from + size) : null, "prev", from > 0 ? p + Math.max(0, from - size) : null)));
	}

	static double stat(String s, Map<String, double[]> acc, int i) {
		if (!DERIVED.containsKey(s)) return acc.get(s)[i];
		String[] nd = DERIVED.get(s).split("/", -1);
		double num = 0;
		for (String part : nd[0].split("(?=[+-])")) num += (part.startsWith("-") ? -1 : 1) * acc.get(part.replaceAll("[+-]", ""))[i];
		return nd[1].isEmpty() ? num : acc.get(nd[1])[i] == 0 ? 0 : num / acc.get(nd[1])[i];
	}

	static Object num(double d) { return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) (Math.round(d * 1e6) / 1e6); }

	static Instant step(Instant t, String interval) {
		var z = t.atZone(ZoneOffset.UTC);
		return (interval.equals("hourly") ? z.plusHours(1) : interval.equals("daily") ? z.plusDays(1) : interval.equals("weekly") ? z.plusWeeks(1) : z.plusMonths(1)).toInstant();
	}

	/** {"start","end"} or {"key": today|yesterday|last_N_days|last_12_months}. */
	static Instant[] timeframe(M tf) {
		Instant start = instant(tf.get("start")), end = instant(tf.get("end"));
		var today = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS);
		String key = str(tf.get("key"));
		if (key != null) {
			end = key.equals("today") ? Instant.now() : today.toInstant();
			start = key.equals("today") ? today.toInstant() : key.equals("yesterday") ? today.minusDays(1).toInstant() : key.equals("last_12_months")
					? today.minusMonths(12).toInstant() : key.matches("last_\\d+_days") ? today.minusDays(Long.parseLong(key.replaceAll("\\D", ""))).toInstant() : null;
			if (start == null) throw bad("'" + key + "' is not a valid timeframe key.", null);
		}
		if (start == null || end == null) throw bad("'timeframe' needs a 'key', or ISO 8601 'start' and 'end'.", null);
		if (!start.isBefore(end)) throw bad("The timeframe start must be before its end.", null);
		if (Duration.between(start, end).toDays() > 366) throw bad("The timeframe cannot be longer than one year.", null);
		return new Instant[] {start, end};
	}

	// --- OAuth token endpoint

	static Resp token(String method, String authHeader, String body) {
		if (!method.equals("POST")) throw noMethod(method);
		Map<String, String> f = new HashMap<>();
		for (String p : body.split("&"))
			if (p.indexOf('=') > 0) f.put(URLDecoder.decode(p.substring(0, p.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(p.indexOf('=') + 1), StandardCharsets.UTF_8));
		String client = null, grant = f.get("grant_type"), scope;
		try {
			String[] cs = new String(Base64.getDecoder().decode(authHeader.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			for (Object o : list(auth.get("clients"))) if (authHeader.startsWith("Basic ") && cs[0].equals(map(o).get("id")) && cs[1].equals(map(o).get("secret"))) client = cs[0];
		} catch (RuntimeException e) { // no or malformed client credentials
		}
		if (client == null) return oauthError(401, "invalid_client", "Client authentication failed (HTTP Basic with a known client id and secret).");
		if ("authorization_code".equals(grant)) {
			M code = null;
			for (M c : codes) if (c.get("code").equals(f.get("code"))) code = c;
			if (code == null || !client.equals(code.get("client_id"))) return oauthError(400, "invalid_grant", "The authorization code is not valid for this client.");
			if (code.get("redirect_uri") != null && !code.get("redirect_uri").equals(f.get("redirect_uri")))
				return oauthError(400, "invalid_grant", "redirect_uri does not match the one the code was issued for.");
			if (f.get("code_verifier") == null || !s256(f.get("code_verifier")).equals(code.get("challenge")))
				return oauthError(400, "invalid_grant", "The PKCE code_verifier does not match the code challenge.");
			codes.remove(code); // a code is used once
			scope = str(code.get("scope"));
		} else if ("refresh_token".equals(grant)) {
			String[] rt = refreshTokens.get(f.get("refresh_token"));
			if (rt == null || !rt[0].equals(client)) return oauthError(400, "invalid_grant", "The refresh token is not valid for this client.");
			scope = rt[1];
		} else {
			return oauthError(400, "unsupported_grant_type", "grant_type must be authorization_code or refresh_token.");
		}
		String access = "at_" + newId(32), refresh = "refresh_token".equals(grant) ? f.get("refresh_token") : "rt_" + newId(32);
		// Access tokens added here stay valid until the data file is reloaded, even though the
		// reply gives expires_in 3600; an OAuth service such as Klaviyo rejects an access token
		// once it has expired.
		tokens.add(access);
		refreshTokens.put(refresh, new String[] {client, scope});
		return new Resp(200, Json.write(obj("access_token", access, "token_type", "Bearer", "expires_in", 3600, "refresh_token", refresh, "scope", scope)), "application/json");
	}

	static Resp oauthError(int status, String code, String text) { return new Resp(status, Json.write(obj("error", code, "error_description", text)), "application/json"); }

	/** The PKCE S256 challenge of a verifier: BASE64URL(SHA-256(verifier)) without padding. */
	static String s256(String verifier) {
		try {
			return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// --- helpers and a JSON reader/writer

	static String newId(int n) {
		String abc = n == 6 ? "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789" : "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
		StringBuilder b = new StringBuilder(n == 26 ? "01" : "");
		while (b.length() < n) b.append(abc.charAt(RND.nextInt(abc.length())));
		return b.toString();
	}

	/** "k=v;k=v" to a map. */
	static Map<String, String> table(String t) {
		Map<String, String> m = new HashMap<>();
		for (String e : t.split(";")) m.put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
		return m;
	}

	static M obj(Object... kv) {
		M m = new M();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static M map(Object o) { return o instanceof M ? (M) o : new M(); }

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new L(); }

	static List<String> strings(Object o) {
		List<String> l = new ArrayList<>();
		for (Object x : list(o)) l.add(str(x));
		return l;
	}

	static String str(Object o) { return o == null ? null : o instanceof Instant ? fmt((Instant) o) : String.valueOf(o); }

	/** A deep copy; a non-object gives an empty object where an M is expected. */
	@SuppressWarnings("unchecked")
	static <T> T copy(Object o) {
		if (o instanceof M) {
			M m = new M();
			map(o).forEach((k, v) -> m.put(k, copy(v)));
			return (T) m;
		}
		if (o instanceof List) {
			L l = new L();
			for (Object x : list(o)) l.add(copy(x));
			return (T) l;
		}
		return (T) o;
	}

	static final class Json {
		final String s;
		int i;

		Json(String s) { this.s = s; }

		Object parse() {
			Object v = value();
			ws();
			if (i != s.length()) throw fail("trailing text");
			return v;
		}

		RuntimeException fail(String why) { return new IllegalArgumentException(why + " at offset " + i); }

		void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

		boolean eat(char c) {
			ws();
			boolean ok = i < s.length() && s.charAt(i) == c;
			if (ok) i++;
			return ok;
		}

		void need(char c) { if (!eat(c)) throw fail("expected '" + c + "'"); }

		Object value() {
			ws();
			if (i >= s.length()) throw fail("unexpected end");
			char c = s.charAt(i);
			if (eat('{')) {
				M m = new M();
				if (eat('}')) return m;
				do {
					ws();
					if (i >= s.length() || s.charAt(i) != '"') throw fail("expected a member name");
					String k = string();
					need(':');
					m.put(k, value());
				} while (eat(','));
				need('}');
				return m;
			}
			if (eat('[')) {
				L l = new L();
				if (eat(']')) return l;
				do l.add(value()); while (eat(','));
				need(']');
				return l;
			}
			if (c == '"') return string();
			for (String w : new String[] {"true", "false", "null"})
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(st, i);
			try {
				return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
			} catch (NumberFormatException e) {
				i = st;
				throw fail("unexpected character '" + c + "'");
			}
		}

		String string() {
			StringBuilder b = new StringBuilder();
			for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
				char c = s.charAt(i);
				if (c == '\\' && i + 1 < s.length()) {
					c = s.charAt(++i);
					if (c == 'u' && i + 4 < s.length()) {
						c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
						i += 4;
					} else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				}
				b.append(c);
			}
			if (i++ >= s.length()) throw fail("unterminated string");
			return b.toString();
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(b, o);
			return b.toString();
		}

		static void write(StringBuilder b, Object o) {
			if (o instanceof Map) {
				b.append('{');
				String sep = "";
				for (var e : map(o).entrySet()) {
					b.append(sep);
					quote(b, e.getKey());
					write(b.append(':'), e.getValue());
					sep = ",";
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				for (int k = 0; k < list(o).size(); k++) write(k > 0 ? b.append(',') : b, list(o).get(k));
				b.append(']');
			} else if (o == null || o instanceof Double && !Double.isFinite((Double) o)) b.append("null");
			else if (o instanceof Number || o instanceof Boolean) b.append(o);
			else quote(b, str(o));
		}

		static void quote(StringBuilder b, String s) {
			b.append('"');
			for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
			b.append('"');
		}
	}
}

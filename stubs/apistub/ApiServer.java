// Stand-in for the app's content server (the API at api.vendor.example and its image hosts
// apiimg.vendor.example, apiimg.imgservice.example, pic.vendor.example ...). The app reaches it as an
// HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080); requests are routed on the path only.
// Replies are computed from the JSON files in stubs/data (system property apistub.data) and the request.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class ApiServer {
	private static HttpServer server;
	private static final File DATA = new File(System.getProperty("apistub.data", "stubs/data"));
	// user name -> password, seeded from users.json and then kept from the requests
	private static Map<String, Object> users;
	// user name ("" before login) -> ZIDs the user unsubscribed
	private static final Map<String, Set<Long>> unsubscribed = new HashMap<String, Set<Long>>();
	private static int autoRegCount = 0;
	private static final Random random = new Random();

	public static synchronized void start() {
		if (server != null)
			return;
		try {
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
			users = obj(load("users"), "Users");
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", ApiServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "apistub");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (Exception e) {
			server = null;
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("API stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", data " + DATA.getAbsolutePath());
	}

	private static void handle(HttpExchange ex) {
		try {
			if (System.getProperty("apistub.down") != null) // the server is out of reach
				throw new Exception("down");
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> q = query(uri.getRawQuery());
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body;
			String type;
			if (name.endsWith(".ashx") || path.startsWith("/img/")) {
				type = imageType(name, q);
				body = image(name, q, type);
			} else if (path.startsWith("/html/")) {
				type = "text/html; charset=utf-8";
				body = Files.readAllBytes(new File(DATA, path.substring(1)).toPath());
			} else {
				type = "application/json; charset=utf-8";
				body = json(api(name.replaceFirst("\\.[a-z]+$", ""), q)).getBytes(StandardCharsets.UTF_8);
			}
			String ae = ex.getRequestHeaders().getFirst("Accept-Encoding");
			if (type.startsWith("application/json") && ae != null && ae.contains("gzip") && !"0".equals(q.get("gzip"))) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(bos);
				gz.write(body);
				gz.close();
				body = bos.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			reply(ex, 200, type, body);
		} catch (Exception e) {
			reply(ex, e instanceof FileNotFoundException || e instanceof NoSuchFileException ? 404 : 500,
					"text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- JSON endpoints

	private static synchronized Map<String, Object> api(String name, Map<String, String> q) throws Exception {
		String user = user(q.get("EncryptUserInfo"));
		// the system property apistub.refuse names an endpoint that answers a refused status while it is set
		if (name.equals(System.getProperty("apistub.refuse")))
			return fail("The server is busy, please try again");
		switch (name) {
		// accounts
		case "UserLogin": {
			String u = str(q.get("u")), p = str(q.get("p"));
			if (!users.containsKey(u) || !users.get(u).equals(p))
				return fail("Wrong user name or password");
			return login(u, "Logged in as " + u);
		}
		case "UserReg": {
			String u = str(q.get("UserName")).trim(), p = str(q.get("PassWord"));
			if (u.equals("") || p.equals(""))
				return fail("User name and password are required");
			if (users.containsKey(u))
				return fail("The user name " + u + " is taken");
			users.put(u, p);
			return login(u, "Registered " + u);
		}
		case "UserRegAuto": {
			String u;
			do
				u = "user" + (1001 + autoRegCount++);
			while (users.containsKey(u));
			String p = String.valueOf(100000 + random.nextInt(900000));
			users.put(u, p);
			Map<String, Object> r = login(u, "Registered automatically");
			r.put("UserName", u);
			r.put("PassWord", p);
			return r;
		}
		case "UserPswEdit": {
			if (user == null)
				return fail("Please log in first");
			if (!users.get(user).equals(str(q.get("OldPassWord"))))
				return fail("The old password is wrong");
			if (str(q.get("NewPassWord")).equals(""))
				return fail("The new password is empty");
			users.put(user, q.get("NewPassWord"));
			return ok("Password changed");
		}
		case "UserNameEdit": {
			String n = str(q.get("NewUserName")).trim();
			if (user == null)
				return fail("Please log in first");
			if (!users.get(user).equals(str(q.get("PassWord"))))
				return fail("The password is wrong");
			if (n.equals("") || users.containsKey(n))
				return fail("The user name " + n + " is taken");
			users.put(n, users.remove(user));
			if (unsubscribed.containsKey(user))
				unsubscribed.put(n, unsubscribed.remove(user));
			return login(n, "User name changed to " + n);
		}
		// utility
		case "Notify": {
			// the newest notices after LastID, PageSize of them
			long last = num(q.get("LastID"));
			List<Object> items = new ArrayList<Object>();
			long newest = last;
			for (Object o : list(load("utility"), "Notify")) {
				long id = num(((Map<?, ?>) o).get("NotifyID"));
				if (id > last)
					items.add(0, o);
				newest = Math.max(newest, id);
			}
			Map<String, Object> r = page(items, 1, (int) Math.max(1, num(q.get("PageSize"))));
			r.put("NewLastID", newest);
			return r;
		}
		case "Update": {
			Map<String, Object> u = obj(load("utility"), "Update");
			if (version(str(q.get("SoftVersion"))) >= version(str(u.get("VersionName"))))
				return fail("You have the latest version");
			u.put("StatusInfo", status(true, "A new version is out"));
			return u;
		}
		case "NetCallBack": {
			Map<String, Object> r = ok("");
			r.put("URL", str(q.get("U")));
			return r;
		}
		// content
		case "ZIDList":
			return home(q, user);
		case "List":
			return contentList(q, user);
		case "Show":
			return show(q);
		case "DynaPage": {
			Map<String, Object> all = load("pages");
			Map<String, Object> p = obj(all, q.get("DynaID") + ":" + str(q.get("ActionParam")));
			if (p == null)
				p = obj(all, q.get("DynaID"));
			return p == null ? fail("No page " + q.get("DynaID")) : p;
		}
		case "ActionShow": {
			Map<String, Object> f = obj(obj(load("actions"), "Forms"), q.get("ActionID"));
			if (f == null)
				return fail("There is nothing to fill in here");
			f.put("StatusInfo", status(true, ""));
			return f;
		}
		case "ActionResult": {
			// 401/402 subscribe/unsubscribe channel ActionParam for this user; 700 takes the feedback form
			String id = str(q.get("ActionID")), done = str(obj(load("actions"), "Results").get(id));
			if (done.equals(""))
				return fail("Unknown action");
			String who = user == null ? "" : user;
			if (!unsubscribed.containsKey(who))
				unsubscribed.put(who, new HashSet<Long>());
			if (id.equals("401"))
				unsubscribed.get(who).remove(num(q.get("ActionParam")));
			else if (id.equals("402"))
				unsubscribed.get(who).add(num(q.get("ActionParam")));
			return ok(done);
		}
		case "Share2AIID": {
			// a link for the shared action (ActionItem: its 17 encoded fields), the same for the same action
			long aiid = Math.abs((long) str(q.get("ActionItem")).hashCode());
			Map<String, Object> r = ok("");
			r.put("AIID", aiid);
			r.put("URL", "http://app.appmaker.example/s/" + aiid);
			return r;
		}
		case "PushID2ActionItem": {
			for (Object o : list(load("news"), "News")) {
				Map<?, ?> n = (Map<?, ?>) o;
				if (num(n.get("ZhuiType")) == 1 && num(n.get("ZhuiID")) == num(q.get("PushID"))) {
					Map<String, Object> r = ok("");
					r.put("ActionItem", n.get("ActionItem"));
					return r;
				}
			}
			return fail("The message has expired");
		}
		case "NewCheck": {
			// the messages after LastID: their count, the newest id and the newest text and target
			long last = num(q.get("LastID"));
			Map<String, Object> r = ok(""), newest = null;
			int count = 0;
			for (Object o : list(load("news"), "News")) {
				@SuppressWarnings("unchecked") Map<String, Object> n = (Map<String, Object>) o;
				if (num(n.get("NewLastID")) > last) {
					count++;
					if (newest == null || num(n.get("NewLastID")) > num(newest.get("NewLastID")))
						newest = n;
				}
			}
			r.put("NewCount", count);
			r.put("NewLastID", newest == null ? last : num(newest.get("NewLastID")));
			if (newest != null)
				for (String k : new String[] { "NewContent", "ZhuiType", "ZhuiID" })
					r.put(k, newest.get(k));
			return r;
		}
		case "SendToken": {
			if (user == null)
				return fail("Please log in first");
			return str(q.get("TSID")).matches("[0-9a-fA-F]{32}") ? ok("Token saved") : fail("Bad token");
		}
		}
		throw new FileNotFoundException(name);
	}

	// The home configuration: home.json with the overlay of the mode named by the request parameter
	// HomeMode or else the system property apistub.home (list, module, orghtml, html, phonegap),
	// without the channels the user unsubscribed.
	private static Map<String, Object> home(Map<String, String> q, String user) throws Exception {
		Map<String, Object> h = load("home");
		String mode = q.containsKey("HomeMode") ? q.get("HomeMode") : System.getProperty("apistub.home", "");
		Map<String, Object> m = obj(load("modes"), mode);
		if (m != null)
			h.putAll(m);
		if (h.get("ModulePage") instanceof Long)
			h.put("ModulePage", obj(load("pages"), String.valueOf(h.get("ModulePage"))));
		Set<Long> gone = unsubscribed.get(user == null ? "" : user);
		if (gone != null)
			list(h, "Items").removeIf(z -> gone.contains(num(((Map<?, ?>) z).get("ZID"))));
		h.put("StatusInfo", status(true, ""));
		return h;
	}

	// A content list: lists.json entry "<ActionID>" or "<ActionID>:<ActionParam>". ActionParam
	// "kw=<word>" searches the titles of the plain list. A list with "From" joins those lists, newest
	// first; with "Shake" it gives one item at random; with "Near" it is ordered by distance from
	// LatLon. ActionID 400 lists the channels to subscribe to. Pages of PageSize CItems, or of
	// LItems for a list of categories alone that has a PageSize.
	private static Map<String, Object> contentList(Map<String, String> q, String user) throws Exception {
		Map<String, Object> all = load("lists");
		String id = str(q.get("ActionID")), param = str(q.get("ActionParam"));
		Map<String, Object> l = obj(all, param.equals("") ? id : id + ":" + param);
		String kw = param.startsWith("kw=") ? param.substring(3) : null;
		if (l == null && kw != null)
			l = obj(all, id);
		if (id.equals("400"))
			l = subscriptions(user);
		if (l == null)
			return fail("This list is empty");
		String paged = l.containsKey("PageSize") && !l.containsKey("CItems") ? "LItems" : "CItems";
		List<Object> items = list(l, paged);
		for (Object from : list(l, "From"))
			items.addAll(list(obj(all, (String) from), "CItems"));
		if (l.remove("From") != null)
			items.sort((a, b) -> str(((Map<?, ?>) b).get("AddDate")).compareTo(str(((Map<?, ?>) a).get("AddDate"))));
		if (kw != null) {
			l.put("Title", "Search: " + kw);
			l.remove("LItems");
			items.removeIf(o -> !str(((Map<?, ?>) o).get("Title")).toLowerCase().contains(kw.toLowerCase()));
		}
		if (Boolean.TRUE.equals(l.remove("Shake")) && !items.isEmpty())
			items = new ArrayList<Object>(Collections.singletonList(items.get(random.nextInt(items.size()))));
		if (Boolean.TRUE.equals(l.remove("Near")) && str(q.get("LatLon")).matches("-?[0-9.]+,-?[0-9.]+")) {
			String[] ll = q.get("LatLon").split(",");
			double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
			items.sort((a, b) -> Double.compare(dist(a, lat, lon), dist(b, lat, lon)));
		}
		int page = Math.max(1, (int) num(q.get("Page")));
		int size = (int) (l.containsKey("PageSize") ? num(l.remove("PageSize")) : 10);
		if (page > 1)
			l.remove("LItems");
		l.putAll(page(items, page, size));
		l.put(paged, l.remove("Items"));
		return l;
	}

	// The home channels as categories, each with its subscribe or unsubscribe action.
	private static Map<String, Object> subscriptions(String user) throws Exception {
		Map<String, Object> l = new LinkedHashMap<String, Object>();
		List<Object> items = new ArrayList<Object>();
		Set<Long> gone = unsubscribed.get(user == null ? "" : user);
		for (Object o : list(load("home"), "Items")) {
			Map<?, ?> z = (Map<?, ?>) o;
			boolean in = gone == null || !gone.contains(num(z.get("ZID")));
			Map<String, Object> ai = new LinkedHashMap<String, Object>(), li = new LinkedHashMap<String, Object>();
			ai.put("ActionID", in ? 402L : 401L);
			ai.put("ActionType", 4L);
			ai.put("ActionName", in ? "Unsubscribe" : "Subscribe");
			ai.put("ActionParam", String.valueOf(z.get("ZID")));
			li.put("CataName", z.get("ZName") + (in ? "" : " (not subscribed)"));
			li.put("ActionType", 4L);
			li.put("IMG", str(z.get("ZIMG")).replace("{0}", "48x48"));
			li.put("ActionItems", Collections.singletonList(ai));
			items.add(li);
		}
		l.put("Title", "My channels");
		l.put("Comment", "");
		l.put("LItems", items);
		return l;
	}

	private static double dist(Object item, double lat, double lon) {
		Map<?, ?> m = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) item).get("CObject")).get("MapListItem");
		if (str(m.get("Latitude")).equals("") || str(m.get("Longitude")).equals(""))
			return Double.MAX_VALUE; // a place without coordinates comes last
		return Math.hypot(Double.parseDouble(str(m.get("Latitude"))) - lat, Double.parseDouble(str(m.get("Longitude"))) - lon);
	}

	// An article or product page: articles.json entry named by SourceID (a followed link) or else
	// ActionParam, its "#<NavID>" section when there is one; else a page made from the list item
	// with that ID. NoOptimize=1 gives the page as original HTML.
	private static Map<String, Object> show(Map<String, String> q) throws Exception {
		Map<String, Object> all = load("articles");
		String key = str(q.get("SourceID"));
		if (!all.containsKey(key) && !item(key))
			key = str(q.get("ActionParam"));
		Map<String, Object> a = obj(all, key + "#" + q.get("NavID"));
		if (a == null)
			a = obj(all, key);
		if (a == null)
			a = fromList(key);
		if (a == null)
			return fail("The page is gone");
		a.put("StatusInfo", status(true, ""));
		a.put("CanRefresh", true);
		a.put("OptimizeMode", !"1".equals(q.get("NoOptimize")));
		if ("1".equals(q.get("NoOptimize")) && a.containsKey("Items")) {
			StringBuilder b = new StringBuilder("<html><body><h3>" + str(a.get("Title")) + "</h3>");
			for (Object o : list(a, "Items")) {
				Map<?, ?> i = (Map<?, ?>) o;
				long t = num(i.get("TYPE"));
				if (t == 0)
					b.append("<p>").append(str(i.get("TXT"))).append("</p>");
				else if (t == 2)
					b.append("<p><img src=\"").append(str(i.get("IMGURL"))).append("\"/></p>");
				else if (t == -2)
					b.append("<hr/>");
				else if (t == -1 || scheme(t) != null)
					b.append("<p><a href=\"").append(t == -1 ? "nav:" + i.get("NAVID") : scheme(t) + str(i.get("URL"))).append("\">")
							.append(str(i.get("IMGURL")).equals("") ? str(i.get("TXT")) : "<img src=\"" + i.get("IMGURL") + "\"/>").append("</a></p>");
			}
			a.put("OrgHTML", b.append("</body></html>").toString());
			a.remove("Items");
		}
		return a;
	}

	// The link scheme the app writes for an item TYPE that is a link (ContentShowActivity), or null.
	private static String scheme(long t) {
		if (t == 1 || t == 3 || t == 4)
			return "link:";
		if (t == 5 || t == 7)
			return "down:";
		if (t == 6)
			return "video:";
		if (t == 8)
			return "innerurl:";
		return t == -3 ? "action:" : t == -4 ? "actionitems:" : t == -5 ? "actionitem:" : null;
	}

	private static boolean item(String id) throws Exception {
		return !id.equals("") && fromList(id) != null;
	}

	// A plain page for the list item with this ID: its title, date, source, picture and summary.
	private static Map<String, Object> fromList(String id) throws Exception {
		for (Object l : load("lists").values())
			for (Object o : list((Map<?, ?>) l, "CItems")) {
				Map<?, ?> c = (Map<?, ?>) o;
				if (!id.equals(c.get("ID")))
					continue;
				Map<String, Object> a = new LinkedHashMap<String, Object>();
				List<Object> items = new ArrayList<Object>();
				a.put("Title", c.get("Title"));
				a.put("CorpTitle", c.get("Title"));
				a.put("CorpAddDate", str(c.get("AddDate")));
				a.put("CorpSource", str(c.get("SourceName")));
				if (!str(c.get("ImgUrl")).equals(""))
					items.add(part(2, "IMGURL", c.get("ImgUrl")));
				items.add(part(0, "TXT", str(c.get("Summary"))));
				a.put("Items", items);
				List<Object> actions = new ArrayList<Object>(list(c, "ActionItems"));
				actions.removeIf(ai -> num(((Map<?, ?>) ai).get("ActionType")) == 2);
				a.put("ActionItems", actions);
				return a;
			}
		return null;
	}

	private static Map<String, Object> part(long type, String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("TYPE", type);
		m.put(key, value);
		m.put("ISDIV", true);
		return m;
	}

	// One page of items with its PageInfo.
	private static Map<String, Object> page(List<Object> items, int page, int size) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(), pi = new LinkedHashMap<String, Object>();
		int pages = Math.max(1, (items.size() + size - 1) / size);
		pi.put("CurrentPage", page);
		pi.put("TotalPages", pages);
		pi.put("PageSize", size);
		pi.put("TotalCounts", items.size());
		r.put("StatusInfo", status(true, ""));
		r.put("PageInfo", pi);
		r.put("Items", new ArrayList<Object>(items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size))));
		return r;
	}

	private static Map<String, Object> login(String u, String msg) {
		Map<String, Object> r = ok(msg);
		StringBuilder s = new StringBuilder();
		for (byte b : u.getBytes(StandardCharsets.UTF_8))
			s.append(String.format("%02x", b));
		r.put("LoginStr", s.toString());
		return r;
	}

	// The user named by a LoginStr (the hex of the user name), when that user exists.
	private static String user(String loginStr) {
		try {
			byte[] b = new byte[str(loginStr).length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(loginStr.substring(2 * i, 2 * i + 2), 16);
			String u = new String(b, StandardCharsets.UTF_8);
			return users.containsKey(u) ? u : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, Object> ok(String msg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("StatusInfo", status(true, msg));
		return r;
	}

	private static Map<String, Object> fail(String msg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("StatusInfo", status(false, msg));
		return r;
	}

	private static Map<String, Object> status(boolean ok, String msg) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("Status", ok ? "1" : "0");
		s.put("ReturnCode", msg);
		s.put("ErrorDetailCode", ok ? "0" : "1");
		s.put("Version", 2L);
		return s;
	}

	private static long version(String v) {
		long r = 0;
		for (String p : (v + ".0.0").split("\\.", -1))
			r = r * 1000 + (p.matches("[0-9]+") ? Long.parseLong(p) : 0);
		return r;
	}

	// ---------------------------------------------------------------- images

	private static String imageType(String name, Map<String, String> q) {
		String f = name.equals("imagedown.ashx") ? "." + str(q.get("e")) : name.equals("ImageShow.ashx") ? str(q.get("U")) : name;
		return f.toLowerCase().matches(".*\\.jpe?g") ? "image/jpeg" : "image/png";
	}

	// ImageShow.ashx?U=<image url>&LimitWidth=&LimitHeight=[&ShowOrg=1]: the /img/ image of that url
	// scaled down to fit the limits; imagedown.ashx?p=<name>&e=<ext>: a named asset;
	// /img/<name>[_<W>x<H>].<ext>: an image, at W x H when the size is in its name.
	private static byte[] image(String name, Map<String, String> q, String type) throws Exception {
		BufferedImage img;
		int w = 0, h = 0;
		if (name.equals("imagedown.ashx"))
			img = read(str(q.get("p")) + "." + str(q.get("e")));
		else {
			String file = name;
			if (name.equals("ImageShow.ashx")) {
				String u = str(q.get("U"));
				String p = u.contains("://") ? new URI(u).getPath() : "/img/" + u;
				if (!p.startsWith("/img/"))
					throw new FileNotFoundException(u);
				file = p.substring(5);
			}
			Matcher m = Pattern.compile("(.*)_([0-9]+)x([0-9]+)(\\.[a-z]+)").matcher(file);
			if (!new File(DATA, "img/" + file).exists() && m.matches()) {
				img = read(m.group(1) + m.group(4));
				w = Integer.parseInt(m.group(2));
				h = Integer.parseInt(m.group(3));
			} else
				img = read(file);
			if (name.equals("ImageShow.ashx") && !"1".equals(q.get("ShowOrg"))) {
				int iw = w > 0 ? w : img.getWidth(), ih = h > 0 ? h : img.getHeight();
				int lw = (int) num(q.get("LimitWidth")), lh = (int) num(q.get("LimitHeight"));
				double s = 1;
				if (lw > 0)
					s = Math.min(s, (double) lw / iw);
				if (lh > 0)
					s = Math.min(s, (double) lh / ih);
				w = (int) Math.max(1, Math.round(iw * s));
				h = (int) Math.max(1, Math.round(ih * s));
			}
		}
		boolean jpeg = type.equals("image/jpeg");
		if (w > 0 && (w != img.getWidth() || h != img.getHeight()) || jpeg) {
			BufferedImage o = new BufferedImage(w > 0 ? w : img.getWidth(), h > 0 ? h : img.getHeight(),
					jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = o.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(img, 0, 0, o.getWidth(), o.getHeight(), null);
			g.dispose();
			img = o;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, jpeg ? "jpg" : "png", bos);
		return bos.toByteArray();
	}

	private static BufferedImage read(String file) throws Exception {
		File f = new File(DATA, "img/" + file);
		BufferedImage img = f.isFile() ? ImageIO.read(f) : null;
		if (img == null)
			throw new FileNotFoundException(file);
		return img;
	}

	// ---------------------------------------------------------------- data and JSON

	private static Map<String, Object> load(String name) throws Exception {
		String s = new String(Files.readAllBytes(new File(DATA, name + ".json").toPath()), StandardCharsets.UTF_8);
		@SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) new Json(s).value();
		m.remove("_"); // the file's note
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> obj(Map<String, Object> m, String key) {
		return key == null ? null : (Map<String, Object>) m.get(key);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<?, ?> m, String key) {
		Object l = m.get(key);
		return l == null ? new ArrayList<Object>() : (List<Object>) l;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static long num(Object o) {
		try {
			return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : str(raw).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0 && !q.containsKey(kv.substring(0, i)))
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.charAt(b.length() - 1) != '{')
					b.append(',');
				write(e.getKey(), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			for (Object v : (List<?>) o) {
				if (b.charAt(b.length() - 1) != '[')
					b.append(',');
				write(v, b);
			}
			b.append(']');
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray())
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			b.append('"');
		} else
			b.append(o);
	}

	// A small JSON reader: objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double.
	private static class Json {
		private final String s;
		private int p = 0;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(p);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				p++;
				for (skip(); s.charAt(p) != '}'; skip()) {
					String k = (String) value();
					skip();
					p++; // ':'
					m.put(k, value());
					skip();
					if (s.charAt(p) == ',')
						p++;
				}
				p++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				p++;
				for (skip(); s.charAt(p) != ']'; skip()) {
					l.add(value());
					skip();
					if (s.charAt(p) == ',')
						p++;
				}
				p++;
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (p++; s.charAt(p) != '"'; p++) {
					char d = s.charAt(p);
					if (d == '\\') {
						d = s.charAt(++p);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(p + 1, p + 5), 16);
							p += 4;
						} else if (d == 'n')
							d = '\n';
						else if (d == 't')
							d = '\t';
						else if (d == 'r')
							d = '\r';
					}
					b.append(d);
				}
				p++;
				return b.toString();
			}
			int st = p;
			while (p < s.length() && ",}] \t\r\n".indexOf(s.charAt(p)) < 0)
				p++;
			String t = s.substring(st, p);
			if (t.equals("true") || t.equals("false"))
				return Boolean.valueOf(t);
			if (t.equals("null"))
				return null;
			return t.matches("-?[0-9]+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
		}

		private void skip() {
			while (p < s.length() && Character.isWhitespace(s.charAt(p)))
				p++;
		}
	}
}

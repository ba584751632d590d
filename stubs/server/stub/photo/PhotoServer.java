/*
 * Stand-in for the photo app's own HTTP server, which can't be had here.
 * It serves every /service/photo/... call that the app makes, whatever the host (stubs/hosts resolves the
 * app's host names to 127.0.0.1), plus the images it stores (/img/...), the default logos and a plain
 * Weibo authorize page (/oauth2/authorize). Users, photos, comments, praise, follows and pending messages
 * are kept in memory for the life of the JVM. start(port) starts it once per JVM on 127.0.0.1:port, and
 * on 443 over https for the app's https addresses when the JVM has a trust store
 * (-Djavax.net.ssl.trustStore: the key that build/resources.sh makes); main() starts it on 80 (or the
 * port given as the first argument).
 * A newer app version is announced by message/checkversion when the system property stub.photo.version
 * holds "<versionCode> <apk url>" with a code above the caller's.
 */
package stub.photo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.yy.vip.app.photo.commons.bean.PhotoMsgType;
import com.yy.vip.app.photo.commons.bean.PhotoType;
import com.yy.vip.app.photo.commons.bean.SysMsgType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PhotoServer implements HttpHandler {

	private static final String API = "/service/photo/";
	private static final String IMG_HOST = "http://img.photoapp.example";
	private static final String LOGO_HOST = "http://logo.photoapp.example";
	private static final String DEFAULT_LOGO = LOGO_HOST + "/default/logo.png";
	private static final int PAGE_SIZE = 10;
	private static final int TOP_COMMENTS = 10;
	private static final int THUMB_SIZE = 200;
	/** externalType of a login-SDK account and of a Weibo account (as the app sets them) */
	private static final int EXTERNAL_SDK = 1, EXTERNAL_WEIBO = 2;

	private static final ObjectMapper JSON = new ObjectMapper();
	private static PhotoServer running;

	private static class User {
		long uid, mobile, birthDay, externalUid;
		int sex, externalType;
		String password = "", token, nickName = "", logoUrl = DEFAULT_LOGO, location = "", sign = "";
	}

	private static class Photo {
		long photoId, uid, createTime;
		int labelX, labelY;
		boolean isPublic;
		String nickName, logoUrl, location, label, photoUrl, thumbnailsUrl;
		/** praise count per user */
		final Map<Long, Integer> praises = new LinkedHashMap<Long, Integer>();
		/** newest first */
		final List<Comment> comments = new ArrayList<Comment>();
		final Set<Long> reportedBy = new HashSet<Long>();
	}

	private static class Comment {
		long commentId, photoId, uid, toUid, lastModify;
		int x, y;
		String nickName, logo, content;
	}

	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final TreeMap<Long, Photo> photos = new TreeMap<Long, Photo>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** follow edges {from, to}, oldest first */
	private final List<long[]> follows = new ArrayList<long[]>();
	/** the SMS code last issued per mobile */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** Weibo accounts (named by their code) and their ids */
	private final Map<String, Long> weiboAccounts = new HashMap<String, Long>();
	private final Map<Long, List<ObjectNode>> pendingSysMsgs = new HashMap<Long, List<ObjectNode>>();
	private final Map<Long, List<ObjectNode>> pendingPhotoMsgs = new HashMap<Long, List<ObjectNode>>();
	private final List<Map<String, String>> loginReports = new ArrayList<Map<String, String>>();
	private final List<String> crashReports = new ArrayList<String>();
	/** the calls (as "auth/login") that came over plain http */
	private final Set<String> plainCalls = new HashSet<String>();
	private final Random random = new Random();
	/** the HTTP status of the reply being built */
	private int status;
	private long nextUid = 10001, nextPhotoId = 1, nextCommentId = 1, nextWeiboId = 5000001, nextImage = 1;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	/** Starts the server unless one was started already in this JVM (a system property marks it). */
	public static synchronized void start(int port) throws IOException {
		if (System.getProperty("stub.photo.port") != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", running = new PhotoServer());
		server.start();
		System.setProperty("stub.photo.port", "" + port);
		String keys = System.getProperty("javax.net.ssl.trustStore");
		if (keys != null && new File(keys).isFile()) {
			// the https side (port 443) for the app's https addresses, with the key the JVM trusts
			try (InputStream in = new FileInputStream(keys)) {
				char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(in, password);
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(store, password);
				SSLContext tls = SSLContext.getInstance("TLS");
				tls.init(keyManagers.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls));
				https.createContext("/", running);
				https.start();
			} catch (java.security.GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
	}

	/** The login reports (their form fields) and crash reports received so far by the server started here. */
	public static synchronized List<Map<String, String>> loginReports() {
		synchronized (running) {
			return new ArrayList<Map<String, String>>(running.loginReports);
		}
	}

	public static synchronized List<String> crashReports() {
		synchronized (running) {
			return new ArrayList<String>(running.crashReports);
		}
	}

	/**
	 * The operator's side, outside the app's routes: queues a system message from the app's staff for the
	 * user's next message/pendingMsgs poll, a text (SysMsgType.SYS_CONTENT) or a link (SYS_LINK, "url|title").
	 */
	public static synchronized void sendSystemMessage(long uid, SysMsgType type, String content) {
		synchronized (running) {
			running.sysMsg(uid, 0, "", DEFAULT_LOGO, type, content);
		}
	}

	/** The calls (as "auth/login") that have come over plain http so far. */
	public static synchronized Set<String> plainCalls() {
		synchronized (running) {
			return new HashSet<String>(running.plainCalls);
		}
	}

	/** The SMS code last sent to the mobile (what its owner would read), or null. */
	public static synchronized String codeSentTo(String mobile) {
		synchronized (running) {
			return running.codes.get(mobile);
		}
	}

	/** One request's parameters: the query string merged with a url-encoded or multipart body. */
	private static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		long num(String name) {
			try {
				return Long.parseLong(get(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Req req = new Req();
			parseForm(ex.getRequestURI().getRawQuery(), req.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.startsWith("multipart/form-data") && boundary.find()) {
				parseMultipart(body, boundary.group(1), req);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), req.params);
			}
			synchronized (this) {
				if (path.startsWith(API)) {
					status = 200;
					if (!(ex instanceof HttpsExchange)) {
						plainCalls.add(path.substring(API.length()));
					}
					ObjectNode reply = api(path.substring(API.length()), req);
					if (reply == null) {
						status = 404;
						reply = fail("no such call: " + path);
					}
					send(ex, status, "application/json; charset=UTF-8", JSON.writeValueAsBytes(reply));
				} else if (path.startsWith("/img/") && images.containsKey(path.substring(5))) {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", images.get(path.substring(5)));
				} else if (path.equals("/default/logo.png") || path.equals("/default_logo.png")) {
					send(ex, 200, "image/png", defaultLogo());
				} else if (path.equals("/oauth2/authorize")) {
					weiboAuthorize(ex, req);
				} else {
					send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private ObjectNode api(String call, Req r) throws IOException {
		if ("auth/login".equals(call)) {
			return login(r);
		} else if ("auth/getCode".equals(call)) {
			return getCode(r);
		} else if ("auth/resetPassword".equals(call)) {
			return resetPassword(r);
		} else if ("auth/register".equals(call)) {
			return register(r);
		} else if ("uinfo/update".equals(call)) {
			return updateUser(r);
		} else if ("uinfo/getuinfo".equals(call)) {
			User u = users.get(r.num("uid"));
			return u == null ? fail("用户不存在") : ok("", user(u, false));
		} else if ("uinfo/targetfinfo".equals(call)) {
			ObjectNode data = JSON.createObjectNode();
			for (String target : r.get("targetUids").split(",")) {
				if (target.trim().length() > 0) {
					data.put(target.trim(), isFollowing(r.num("uid"), Long.parseLong(target.trim())));
				}
			}
			return ok("", data);
		} else if ("uinfo/getfollows".equals(call) || "uinfo/getfans".equals(call)) {
			return followList(r.num("uid"), call.endsWith("follows"));
		} else if ("uinfo/reportlogin".equals(call)) {
			loginReports.add(new HashMap<String, String>(r.params));
			return ok("");
		} else if ("uinfo/reportcrash".equals(call)) {
			crashReports.add(r.get("crashInfo"));
			return ok("");
		} else if ("photo/followUser".equals(call)) {
			return follow(r.num("uid"), r.num("toUid"), r.num("type") == 1);
		} else if ("photo/add".equals(call)) {
			return addPhoto(r);
		} else if ("photo/getLatest".equals(call)) {
			return latest(r.num("uid"), Math.max(1, (int) r.num("page")));
		} else if ("photo/getUserPhotos".equals(call) || "photo/getPraisedPhotos".equals(call)) {
			long uid = r.num("uid");
			ArrayNode data = JSON.createArrayNode();
			for (Photo p : call.endsWith("UserPhotos") ? photosOf(uid) : praisedBy(uid)) {
				data.add(photo(p, uid));
			}
			return ok("", data);
		} else if ("photo/getphotobyid".equals(call)) {
			Photo p = photos.get(r.num("pid"));
			return p == null ? fail("照片不存在") : ok("", photo(p, r.num("uid")));
		} else if ("photo/getPhotoComments".equals(call)) {
			Photo p = photos.get(r.num("photoId"));
			return p == null ? fail("照片不存在") : ok("", comments(p, p.comments.size()));
		} else if ("photo/addComment".equals(call)) {
			return addComment(r);
		} else if ("photo/delComment".equals(call)) {
			return delComment(r);
		} else if ("photo/praisePhoto".equals(call)) {
			return praise(r);
		} else if ("photo/reportPhoto".equals(call)) {
			Photo p = photos.get(r.num("photoId"));
			if (p == null) {
				return fail("照片不存在");
			}
			p.reportedBy.add(r.num("fromUid"));
			return ok("举报成功");
		} else if ("photo/deletePhoto".equals(call)) {
			Photo p = photos.get(r.num("photoId"));
			if (p == null || p.uid != r.num("uid")) {
				return fail(p == null ? "照片不存在" : "只能删除自己的照片");
			}
			photos.remove(p.photoId);
			images.remove(imageName(p.photoUrl));
			images.remove(imageName(p.thumbnailsUrl));
			return ok("删除成功");
		} else if ("message/pendingMsgs".equals(call)) {
			return pendingMsgs(r.num("uid"));
		} else if ("message/checkversion".equals(call)) {
			String[] latest = System.getProperty("stub.photo.version", "0").trim().split("\\s+", 2);
			if (Long.parseLong(latest[0]) > r.num("code") && latest.length > 1) {
				ObjectNode data = JSON.createObjectNode();
				data.put("versionCode", Long.parseLong(latest[0]));
				data.put("url", latest[1]);
				return ok("有新版本", data);
			}
			return fail("当前已是最新版本");
		} else if ("oauth/weibo/callback".equals(call)) {
			String code = r.get("code");
			if (code.length() == 0) {
				status = 400;
				return fail("授权失败");
			}
			Long weiboId = weiboAccounts.get(code);
			if (weiboId == null) {
				weiboAccounts.put(code, weiboId = nextWeiboId++);
			}
			return external(EXTERNAL_WEIBO, weiboId);
		} else if ("oauth/yy/callback".equals(call)) {
			String source;
			try {
				source = new String(Base64.getUrlDecoder().decode(r.get("data").trim()), StandardCharsets.UTF_8);
				return external(EXTERNAL_SDK, Long.parseLong(source.substring(0, source.indexOf('-'))));
			} catch (RuntimeException e) {
				return fail("登录信息无效");
			}
		}
		return null;
	}

	// ---- users

	private ObjectNode login(Req r) {
		User u = null;
		if (r.get("token").length() > 0) {
			for (User each : users.values()) {
				if (r.get("token").equals(each.token)) {
					u = each;
				}
			}
			return u == null ? fail("登录已过期，请重新登录") : ok("登录成功", user(u, true));
		}
		u = userByMobile(r.num("accountId"));
		if (u == null || !u.password.equalsIgnoreCase(r.get("password"))) {
			return fail("手机号或密码错误");
		}
		u.token = UUID.randomUUID().toString();
		return ok("登录成功", user(u, true));
	}

	private ObjectNode getCode(Req r) {
		String mobile = r.get("mobile");
		if (!mobile.matches("\\d{11}")) {
			return fail("手机号码不正确");
		}
		if ("true".equals(r.get("check")) && userByMobile(Long.parseLong(mobile)) != null) {
			return fail("该手机号已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		return ok("验证码已发送", JSON.getNodeFactory().textNode(code));
	}

	private ObjectNode resetPassword(Req r) {
		User u = userByMobile(r.num("mobile"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!r.get("validCode").equals(codes.get(r.get("mobile")))) {
			return fail("验证码错误");
		}
		if (r.get("password").length() == 0 || !r.get("password").equals(r.get("confirmPassword"))) {
			return fail("两次输入的密码不一致");
		}
		codes.remove(r.get("mobile"));
		u.password = r.get("password");
		u.token = null;
		return ok("密码重置成功");
	}

	private ObjectNode register(Req r) {
		long mobile = r.num("mobile");
		int externalType = (int) r.num("externalType");
		long externalUid = r.num("externalUid");
		if (r.get("nickName").trim().length() == 0) {
			return fail("昵称不能为空");
		}
		if (mobile > 0) {
			if (userByMobile(mobile) != null) {
				return fail("该手机号已注册");
			}
			if (!r.get("validCode").equals(codes.get("" + mobile))) {
				return fail("验证码错误");
			}
			codes.remove("" + mobile);
		} else if (externalType == 0) {
			return fail("手机号不能为空");
		}
		if (externalType > 0 && userByExternal(externalType, externalUid) != null) {
			return fail("该帐号已注册");
		}
		User u = new User();
		u.uid = nextUid++;
		u.mobile = mobile;
		u.password = r.get("password");
		u.externalType = externalType;
		u.externalUid = externalUid;
		u.sign = r.get("sign");
		u.token = UUID.randomUUID().toString();
		setProfile(u, r);
		users.put(u.uid, u);
		return ok("注册成功", user(u, true));
	}

	private ObjectNode updateUser(Req r) {
		User u = users.get(r.num("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.get("nickName").trim().length() == 0) {
			return fail("昵称不能为空");
		}
		setProfile(u, r);
		return ok("个人资料已更新", user(u, true));
	}

	private void setProfile(User u, Req r) {
		u.nickName = r.get("nickName");
		u.sex = (int) r.num("sex");
		u.location = r.get("location");
		u.birthDay = r.num("birthDay");
		if (r.files.containsKey("logoFile")) {
			String name = "l" + u.uid + "-" + nextImage++ + ".jpg";
			images.put(name, r.files.get("logoFile"));
			u.logoUrl = LOGO_HOST + "/img/" + name;
		} else if (r.get("logoUrl").length() > 0) {
			u.logoUrl = r.get("logoUrl");
		}
	}

	private ObjectNode user(User u, boolean withToken) {
		ObjectNode n = JSON.createObjectNode();
		n.put("uid", u.uid);
		n.put("nickName", u.nickName);
		n.put("logoUrl", u.logoUrl);
		n.put("location", u.location);
		n.put("sex", u.sex);
		n.put("mobile", u.mobile);
		n.put("birthDay", u.birthDay);
		n.put("sign", u.sign);
		n.put("externalUid", u.externalUid);
		n.put("externalType", u.externalType);
		List<Photo> own = photosOf(u.uid);
		n.put("photoNum", own.size());
		n.put("praiseNum", praisedBy(u.uid).size());
		n.put("followNum", followUids(u.uid, true).size());
		n.put("fanNum", followUids(u.uid, false).size());
		n.put("lastPhoto", own.isEmpty() ? null : own.get(0).thumbnailsUrl);
		if (withToken) {
			n.put("token", u.token);
		}
		return n;
	}

	private User userByMobile(long mobile) {
		for (User u : users.values()) {
			if (mobile > 0 && u.mobile == mobile) {
				return u;
			}
		}
		return null;
	}

	private User userByExternal(int type, long externalUid) {
		for (User u : users.values()) {
			if (u.externalType == type && u.externalUid == externalUid) {
				return u;
			}
		}
		return null;
	}

	/**
	 * The OAuth and login-SDK callbacks: code 1 when the outside account is registered here already,
	 * with that account (logged in: a new token) as data; else code 0 with the outside account's profile.
	 */
	private ObjectNode external(int type, long externalUid) {
		User u = userByExternal(type, externalUid);
		if (u != null) {
			u.token = UUID.randomUUID().toString();
			ObjectNode reply = ok("", user(u, true));
			reply.put("code", 1);
			return reply;
		}
		ObjectNode data = JSON.createObjectNode();
		data.put("uid", externalUid);
		data.put("nickName", "");
		data.put("sex", 0);
		data.put("logoUrl", DEFAULT_LOGO);
		data.put("sign", "");
		ObjectNode reply = ok("", data);
		reply.put("code", 0);
		return reply;
	}

	/** A plain Weibo authorize page: the account typed in becomes the code sent to redirect_uri. */
	private void weiboAuthorize(HttpExchange ex, Req r) throws IOException {
		String redirect = r.get("redirect_uri");
		if (r.get("account").trim().length() > 0) {
			ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code="
					+ URLEncoder.encode(r.get("account").trim(), "UTF-8"));
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		}
		String page = "<html><head><meta charset=\"utf-8\"><title>微博授权</title></head><body>"
				+ "<form action=\"/oauth2/authorize\" method=\"get\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect.replace("&", "&amp;").replace("\"", "&quot;") + "\">"
				+ "<p>微博帐号 <input name=\"account\"></p><p><button type=\"submit\">授权</button></p></form></body></html>";
		send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	// ---- follows

	private boolean isFollowing(long from, long to) {
		for (long[] edge : follows) {
			if (edge[0] == from && edge[1] == to) {
				return true;
			}
		}
		return false;
	}

	/** the uids that uid follows (following) or that follow uid, newest first */
	private List<Long> followUids(long uid, boolean following) {
		List<Long> uids = new ArrayList<Long>();
		for (long[] edge : follows) {
			if (edge[following ? 0 : 1] == uid) {
				uids.add(0, edge[following ? 1 : 0]);
			}
		}
		return uids;
	}

	private ObjectNode follow(long from, long to, boolean add) {
		User fromUser = users.get(from);
		if (fromUser == null || !users.containsKey(to) || from == to) {
			return fail(fromUser == null ? "请先登录" : from == to ? "不能关注自己" : "用户不存在");
		}
		boolean following = isFollowing(from, to);
		if (add && !following) {
			follows.add(new long[] { from, to });
			sysMsg(to, from, fromUser.nickName, fromUser.logoUrl, SysMsgType.FOLLOW_TYPE, "");
		} else if (!add && following) {
			for (int i = follows.size() - 1; i >= 0; i--) {
				if (follows.get(i)[0] == from && follows.get(i)[1] == to) {
					follows.remove(i);
				}
			}
		}
		return ok(add ? "关注成功" : "已取消关注");
	}

	private ObjectNode followList(long uid, boolean following) {
		ArrayNode data = JSON.createArrayNode();
		for (long other : followUids(uid, following)) {
			User u = users.get(other);
			ObjectNode n = data.addObject();
			n.put("uid", u.uid);
			n.put("nickName", u.nickName);
			n.put("headUrl", u.logoUrl);
			n.put("sex", u.sex);
			n.put("isFollow", isFollowing(uid, other) ? 1 : 0);
		}
		return ok("", data);
	}

	// ---- photos

	private ObjectNode addPhoto(Req r) throws IOException {
		User u = users.get(r.num("uid"));
		byte[] file = r.files.get("photoFile");
		if (u == null || file == null || file.length == 0) {
			return fail(u == null ? "请先登录" : "没有收到照片");
		}
		Photo p = new Photo();
		p.photoId = nextPhotoId++;
		p.uid = u.uid;
		p.nickName = r.params.containsKey("nickName") ? r.get("nickName") : u.nickName;
		p.logoUrl = r.params.containsKey("logoUrl") ? r.get("logoUrl") : u.logoUrl;
		p.location = r.get("location");
		p.isPublic = !"false".equals(r.get("public"));
		p.label = r.get("label");
		p.labelX = (int) r.num("labelX");
		p.labelY = (int) r.num("labelY");
		p.createTime = System.currentTimeMillis();
		byte[] photo = file, thumb = file;
		BufferedImage image = null;
		try {
			image = ImageIO.read(new ByteArrayInputStream(file));
		} catch (IOException e) {
			// not an image ImageIO knows: kept as uploaded
		}
		if (image != null) {
			Rectangle all = new Rectangle(image.getWidth(), image.getHeight());
			Rectangle crop = new Rectangle((int) r.num("x"), (int) r.num("y"), (int) r.num("width"), (int) r.num("height"))
					.intersection(all);
			if (crop.isEmpty()) {
				crop = all;
			}
			BufferedImage cropped = image.getSubimage(crop.x, crop.y, crop.width, crop.height);
			photo = jpeg(cropped, crop.width);
			thumb = jpeg(cropped, Math.min(THUMB_SIZE, crop.width));
		}
		images.put("p" + p.photoId + ".jpg", photo);
		images.put("t" + p.photoId + ".jpg", thumb);
		p.photoUrl = IMG_HOST + "/img/p" + p.photoId + ".jpg";
		p.thumbnailsUrl = IMG_HOST + "/img/t" + p.photoId + ".jpg";
		photos.put(p.photoId, p);
		return ok("发布成功", photo(p, u.uid));
	}

	private ObjectNode latest(long viewer, int page) {
		List<Photo> visible = new ArrayList<Photo>();
		for (Photo p : photos.descendingMap().values()) {
			if ((p.isPublic || p.uid == viewer) && !p.reportedBy.contains(viewer)) {
				visible.add(p);
			}
		}
		ArrayNode data = JSON.createArrayNode();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, visible.size()); i++) {
			data.add(photo(visible.get(i), viewer));
		}
		return ok("", data);
	}

	private List<Photo> photosOf(long uid) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo p : photos.descendingMap().values()) {
			if (p.uid == uid) {
				list.add(p);
			}
		}
		return list;
	}

	private List<Photo> praisedBy(long uid) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo p : photos.descendingMap().values()) {
			if (p.praises.containsKey(uid)) {
				list.add(p);
			}
		}
		return list;
	}

	/** a photo as the viewer sees it, with its newest comments */
	private ObjectNode photo(Photo p, long viewer) {
		ObjectNode n = JSON.createObjectNode();
		n.put("photoId", p.photoId);
		n.put("uid", p.uid);
		n.put("nickName", p.nickName);
		n.put("logoUrl", p.logoUrl);
		n.put("thumbnailsUrl", p.thumbnailsUrl);
		n.put("photoUrl", p.photoUrl);
		n.put("location", p.location);
		n.put("label", p.label);
		n.put("labelX", p.labelX);
		n.put("labelY", p.labelY);
		n.put("public", p.isPublic);
		n.put("createTime", p.createTime);
		n.put("type", PhotoType.PHOTO_NORMAL.getType());
		n.put("url", "");
		n.put("commentNum", p.comments.size());
		int praiseNum = 0;
		for (int count : p.praises.values()) {
			praiseNum += count;
		}
		n.put("praiseNum", praiseNum);
		Integer self = p.praises.get(viewer);
		n.put("praise", self != null);
		n.put("selfPraiseNum", self == null ? 0 : self);
		n.put("follow", isFollowing(viewer, p.uid));
		n.set("comments", comments(p, TOP_COMMENTS));
		return n;
	}

	private ArrayNode comments(Photo p, int max) {
		ArrayNode list = JSON.createArrayNode();
		for (Comment c : p.comments.subList(0, Math.min(max, p.comments.size()))) {
			ObjectNode n = list.addObject();
			n.put("commentId", c.commentId);
			n.put("photoId", c.photoId);
			n.put("uid", c.uid);
			n.put("toUid", c.toUid);
			n.put("nickName", c.nickName);
			n.put("logo", c.logo);
			n.put("x", c.x);
			n.put("y", c.y);
			n.put("lastModify", c.lastModify);
			n.put("content", c.content);
		}
		return list;
	}

	private ObjectNode addComment(Req r) {
		User u = users.get(r.num("uid"));
		Photo p = photos.get(r.num("photoId"));
		if (u == null || p == null || r.get("content").trim().length() == 0) {
			return fail(u == null ? "请先登录" : p == null ? "照片不存在" : "评论不能为空");
		}
		Comment c = new Comment();
		c.commentId = nextCommentId++;
		c.photoId = p.photoId;
		c.uid = u.uid;
		c.toUid = p.uid;
		c.nickName = r.params.containsKey("nickName") ? r.get("nickName") : u.nickName;
		c.logo = r.params.containsKey("logo") ? r.get("logo") : u.logoUrl;
		c.x = (int) r.num("x");
		c.y = (int) r.num("y");
		c.lastModify = System.currentTimeMillis();
		c.content = r.get("content");
		p.comments.add(0, c);
		if (u.uid != p.uid) {
			photoMsg(u, p, PhotoMsgType.COMMENT_MSG, c.content);
		}
		return ok("评论成功");
	}

	private ObjectNode delComment(Req r) {
		Photo p = photos.get(r.num("photoId"));
		for (Comment c : p == null ? new ArrayList<Comment>() : p.comments) {
			if (c.commentId == r.num("commentId")) {
				if (c.uid != r.num("uid")) {
					return fail("只能删除自己的评论");
				}
				p.comments.remove(c);
				return ok("删除成功");
			}
		}
		return fail("评论不存在");
	}

	private ObjectNode praise(Req r) {
		User u = users.get(r.num("uid"));
		Photo p = photos.get(r.num("photoId"));
		int num = (int) Math.max(0, r.num("num"));
		if (u == null || p == null) {
			return fail(u == null ? "请先登录" : "照片不存在");
		}
		Integer before = p.praises.get(u.uid);
		p.praises.put(u.uid, (before == null ? 0 : before) + num);
		if (num > 0 && u.uid != p.uid) {
			photoMsg(u, p, PhotoMsgType.PRAISE_MSG, "" + num);
		}
		return ok("");
	}

	// ---- messages

	private static List<ObjectNode> pending(Map<Long, List<ObjectNode>> box, long uid) {
		List<ObjectNode> list = box.get(uid);
		if (list == null) {
			box.put(uid, list = new ArrayList<ObjectNode>());
		}
		return list;
	}

	/** queues a system message for the user's next pendingMsgs poll */
	private void sysMsg(long to, long fromUid, String fromNick, String fromLogoUrl, SysMsgType type, String content) {
		ObjectNode msg = JSON.createObjectNode();
		msg.put("fromUid", fromUid);
		msg.put("fromNick", fromNick);
		msg.put("fromLogoUrl", fromLogoUrl);
		msg.put("type", type.getType());
		msg.put("content", content);
		pending(pendingSysMsgs, to).add(msg);
	}

	private void photoMsg(User from, Photo p, PhotoMsgType type, String msg) {
		ObjectNode n = JSON.createObjectNode();
		n.put("fromUid", from.uid);
		n.put("fromNickName", from.nickName);
		n.put("fromHeadUrl", from.logoUrl);
		n.put("photoId", p.photoId);
		n.put("photoUrl", p.thumbnailsUrl);
		n.put("msgType", type.getType());
		n.put("msg", msg);
		n.put("time", System.currentTimeMillis() / 1000);
		pending(pendingPhotoMsgs, p.uid).add(n);
	}

	/** hands out the user's pending messages once */
	private ObjectNode pendingMsgs(long uid) {
		ObjectNode data = JSON.createObjectNode();
		data.putObject("sysmsg").putArray("items").addAll(new ArrayList<JsonNode>(pending(pendingSysMsgs, uid)));
		data.putObject("photomsg").putArray("msgItems").addAll(new ArrayList<JsonNode>(pending(pendingPhotoMsgs, uid)));
		pendingSysMsgs.remove(uid);
		pendingPhotoMsgs.remove(uid);
		return ok("", data);
	}

	// ---- replies, forms and images

	private static ObjectNode ok(String desc) {
		ObjectNode n = JSON.createObjectNode();
		n.put("result", true);
		n.put("desc", desc);
		return n;
	}

	private static ObjectNode ok(String desc, JsonNode data) {
		ObjectNode n = ok(desc);
		n.set("data", data);
		return n;
	}

	private static ObjectNode fail(String desc) {
		ObjectNode n = JSON.createObjectNode();
		n.put("result", false);
		n.put("desc", desc);
		return n;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = all.indexOf(delimiter);
		while (pos >= 0 && !all.startsWith("--", pos + delimiter.length())) {
			int start = all.indexOf("\r\n", pos) + 2;
			int headEnd = all.indexOf("\r\n\r\n", start);
			int end = all.indexOf("\r\n" + delimiter, headEnd);
			if (start < 2 || headEnd < 0 || end < 0) {
				return;
			}
			String head = all.substring(start, headEnd);
			byte[] content = all.substring(headEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (Pattern.compile("(?i)[; ]filename=").matcher(head).find()) {
					req.files.put(name.group(1), content);
				} else {
					req.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = end + 2;
		}
	}

	private static String imageName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static byte[] jpeg(BufferedImage source, int width) throws IOException {
		int height = Math.max(1, source.getHeight() * width / source.getWidth());
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytes);
		return bytes.toByteArray();
	}

	/** the default logo: a plain grey square */
	private static byte[] defaultLogo() throws IOException {
		BufferedImage logo = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = logo.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(logo, "png", bytes);
		return bytes.toByteArray();
	}
}

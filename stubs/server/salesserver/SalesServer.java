// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * 销售端后台替身：内存状态（由 seed.json 载入）、摘要校验、信封、动作注册表、文件区。
 * 各业务区用静态 register(SalesServer) 注册自己的路径，见 registerAreas。
 */
public class SalesServer {

	public static final String PREFIX = "/plat/app";
	public static final int OK = 100000;
	public static final int ERR = 100001;
	public static final int BAD_PARAM = 100002;
	public static final Gson GSON = new Gson();
	/** 种子里的销售账号 */
	public static final String SEED_PHONE = "13800138000";
	public static final String SEED_PWD = "123456";

	/** 一个动作：返回信封（ok/fail）或 Raw */
	public interface Action {
		Object run(Req r) throws Exception;
	}

	/** 一个上传的文件部分 */
	public static class Part {
		public String name, fileName, type;
		public byte[] data;
	}

	/** 解析后的请求 */
	public static class Req {
		public String path;
		public JsonObject head = new JsonObject();
		public JsonObject body = new JsonObject();
		/** 校验通过的账号；无登录信息的开放动作为 null */
		public JsonObject account;
		public List<Part> files = new ArrayList<Part>();

		public String s(String key) {
			return str(body, key);
		}

		public int i(String key, int def) {
			try {
				return Integer.parseInt(s(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** 非 JSON 的原样回复（网页、文件） */
	public static class Raw {
		public final String type;
		public final byte[] data;

		public Raw(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/** 动作中途失败：变成 fail(code,msg) 信封 */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** 整个内存状态，测试可直接读 */
	public JsonObject state;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Set<String> open = new HashSet<String>();
	private final Map<String, Part> uploads = new HashMap<String, Part>();
	private final File seedFile;
	private HttpServer http;
	private int port;

	public SalesServer() {
		seedFile = findSeed();
		registerAreas();
	}

	/** 业务区，每区一行 */
	private void registerAreas() {
		LoginApi.register(this);
		CustomerApi.register(this);
		AddCustomerApi.register(this);
		RecordApi.register(this);
		CalcApi.register(this);
		MessageApi.register(this);
		VisitApi.register(this);
		HouseApi.register(this);
		WillHouseApi.register(this);
		OpenApi.register(this);
		SettingApi.register(this);
	}

	// ---------------------------------------------------------------- 启停

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = http.getAddress().getPort();
		http.createContext(PREFIX + "/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		reset();
		http.start();
	}

	private static SalesServer shared;

	/** 本 JVM 共用的一个替身，首次调用时在空闲端口启动 */
	public static synchronized SalesServer shared() {
		if (shared == null) {
			SalesServer s = new SalesServer();
			try {
				s.start(0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			shared = s;
		}
		return shared;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public int port() {
		return port;
	}

	/** 例如 http://127.0.0.1:8765 ，即 App 的 sales.host */
	public String host() {
		return "http://127.0.0.1:" + port;
	}

	public String base() {
		return host() + PREFIX;
	}

	/** 重新载入种子数据，清空上传的文件 */
	public synchronized void reset() {
		try {
			String text = new String(Files.readAllBytes(seedFile.toPath()), "UTF-8").replace("{base}", base());
			JsonObject s = JsonParser.parseString(text).getAsJsonObject();
			fixTimes(s, now());
			state = s;
			uploads.clear();
		} catch (IOException e) {
			throw new RuntimeException("读取种子失败: " + seedFile, e);
		}
	}

	public static void main(String[] args) throws Exception {
		SalesServer s = new SalesServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("sales server: " + s.base() + "  (seed " + s.seedFile + ")");
	}

	/** -Dsales.seed，否则从当前目录或类所在目录向上找 stubs/server/seed.json */
	private static File findSeed() {
		String p = System.getProperty("sales.seed");
		if (p != null) {
			return new File(p);
		}
		File f = new File("stubs/server/seed.json");
		if (f.exists()) {
			return f;
		}
		try {
			File d = new File(SalesServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; d != null; d = d.getParentFile()) {
				File c = new File(d, "stubs/server/seed.json");
				if (c.exists()) {
					return c;
				}
			}
		} catch (Exception e) {
			// 退回相对路径
		}
		return f;
	}

	// ---------------------------------------------------------------- 注册

	public void reg(String path, Action a) {
		actions.put(path, a);
	}

	/** 不带登录信息也可调用的动作；带了登录信息照样校验 */
	public void regOpen(String path, Action a) {
		actions.put(path, a);
		open.add(path);
	}

	// ---------------------------------------------------------------- 请求处理

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(PREFIX.length());
			Object out;
			if (path.startsWith("/files/")) {
				out = file(path.substring(7));
				if (out == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
			} else {
				Req r = parse(ex);
				r.path = path;
				out = dispatch(r);
			}
			byte[] data;
			String type;
			if (out instanceof Raw) {
				data = ((Raw) out).data;
				type = ((Raw) out).type;
			} else {
				data = GSON.toJson((JsonElement) out).getBytes("UTF-8");
				type = "application/json; charset=utf-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private Object dispatch(Req r) {
		Action a = actions.get(r.path);
		if (a == null) {
			return fail(ERR, "接口不存在：" + r.path);
		}
		synchronized (this) {
			try {
				if (r.head.has("login_phone")) {
					r.account = check(r.head);
				} else if (!open.contains(r.path)) {
					throw new Fail(9990005, "请先登录");
				}
				return a.run(r);
			} catch (Fail f) {
				return fail(f.code, f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				return fail(ERR, "服务器错误：" + e);
			}
		}
	}

	/** digest = MD5(timestamp + phone + MD5(password))，大小写不敏感 */
	private JsonObject check(JsonObject head) {
		String phone = str(head, "login_phone");
		JsonObject acc = account(phone);
		if (acc == null) {
			throw new Fail(9990005, "账号不存在，请重新登录");
		}
		String pm = md5(str(acc, "pwd"));
		String ts = str(head, "timestamp");
		String digest = str(head, "digest");
		if (!digest.equalsIgnoreCase(md5(ts + phone + pm)) && !digest.equalsIgnoreCase(md5(ts + phone + pm.toUpperCase()))) {
			throw new Fail(9990007, "密码错误，请重新登录");
		}
		return acc;
	}

	/** multipart：part info = {"head":..,"body":..}，其余文件部分进 files */
	private Req parse(final HttpExchange ex) throws Exception {
		Req r = new Req();
		final String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.toLowerCase().startsWith("multipart/")) {
			return r;
		}
		FileUpload fu = new FileUpload();
		fu.setHeaderEncoding("UTF-8");
		FileItemIterator it = fu.getItemIterator(new UploadContext() {
			public long contentLength() {
				String l = ex.getRequestHeaders().getFirst("Content-Length");
				return l == null ? -1 : Long.parseLong(l);
			}

			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return ct;
			}

			@Deprecated
			public int getContentLength() {
				return (int) contentLength();
			}

			public InputStream getInputStream() {
				return ex.getRequestBody();
			}
		});
		while (it.hasNext()) {
			FileItemStream item = it.next();
			byte[] data = readAll(item.openStream());
			if (item.isFormField()) {
				if ("info".equals(item.getFieldName())) {
					JsonObject info = JsonParser.parseString(new String(data, "UTF-8")).getAsJsonObject();
					if (info.has("head") && info.get("head").isJsonObject()) {
						r.head = info.getAsJsonObject("head");
					}
					if (info.has("body") && info.get("body").isJsonObject()) {
						r.body = info.getAsJsonObject("body");
					}
				}
			} else {
				Part p = new Part();
				p.name = item.getFieldName();
				p.fileName = item.getName();
				p.type = item.getContentType();
				p.data = data;
				r.files.add(p);
			}
		}
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		in.close();
		return bo.toByteArray();
	}

	// ---------------------------------------------------------------- 文件区

	/** 保存一个上传文件，返回可 GET 的地址 */
	public synchronized String store(Part p) {
		String ext = "";
		if (p.fileName != null && p.fileName.lastIndexOf('.') >= 0) {
			ext = p.fileName.substring(p.fileName.lastIndexOf('.')).toLowerCase();
		}
		String name = "up" + (uploads.size() + 1) + "_" + System.currentTimeMillis() + ext;
		uploads.put(name, p);
		return base() + "/files/" + name;
	}

	/** 上传的文件，否则种子素材（stubs/server/media） */
	private synchronized Raw file(String name) throws IOException {
		if (name.contains("/") || name.contains("..")) {
			return null;
		}
		Part p = uploads.get(name);
		if (p != null) {
			return new Raw(p.type != null ? p.type : mime(name), p.data);
		}
		File f = new File(new File(seedFile.getParentFile(), "media"), name);
		return f.isFile() ? new Raw(mime(name), Files.readAllBytes(f.toPath())) : null;
	}

	private static String mime(String name) {
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
		if (name.endsWith(".amr")) return "audio/amr";
		if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- 信封

	public static JsonObject ok(Object info) {
		return ok(info, "操作成功");
	}

	public static JsonObject ok(Object info, String msg) {
		JsonObject o = fail(OK, msg);
		if (info != null) {
			o.add("info", info instanceof JsonElement ? (JsonElement) info : GSON.toJsonTree(info));
		}
		return o;
	}

	public static JsonObject fail(int code, String msg) {
		JsonObject st = new JsonObject();
		st.addProperty("code", code);
		st.addProperty("msg", msg);
		JsonObject o = new JsonObject();
		o.add("state", st);
		return o;
	}

	// ---------------------------------------------------------------- 状态工具

	public JsonObject account(String phone) {
		for (JsonElement e : arr("accounts")) {
			if (str(e.getAsJsonObject(), "phone").equals(phone)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public JsonObject accountById(String id) {
		return byId("accounts", id);
	}

	/** 状态中的一个数组，没有就建一个 */
	public JsonArray arr(String key) {
		if (!state.has(key)) {
			state.add(key, new JsonArray());
		}
		return state.getAsJsonArray(key);
	}

	public JsonObject obj(String key) {
		if (!state.has(key)) {
			state.add(key, new JsonObject());
		}
		return state.getAsJsonObject(key);
	}

	public JsonObject byId(String arrKey, String id) {
		for (JsonElement e : arr(arrKey)) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** 数组中最大数字 id + 1 */
	public String nextId(String arrKey) {
		long max = 0;
		for (JsonElement e : arr(arrKey)) {
			try {
				max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "id")));
			} catch (NumberFormatException x) {
				// 非数字 id 不计
			}
		}
		return String.valueOf(max + 1);
	}

	public String proName(String pro) {
		JsonObject p = obj("projects").getAsJsonObject(pro);
		return p == null ? "" : str(p, "name");
	}

	/** 账号所属的项目 */
	public List<String> pros(JsonObject acc) {
		List<String> l = new ArrayList<String>();
		for (JsonElement e : acc.getAsJsonArray("pro_codes")) {
			l.add(e.getAsString());
		}
		return l;
	}

	/** 请求体中的 pro_code，须是调用账号的项目 */
	public String pro(Req r) {
		String pro = r.s("pro_code");
		if (!pros(r.account).contains(pro)) {
			throw new Fail(BAD_PARAM, "项目不存在或无权限");
		}
		return pro;
	}

	/** 按 start/count 取一页 */
	public static JsonArray page(List<? extends JsonElement> list, Req r) {
		int start = Math.max(0, r.i("start", 0));
		int count = r.i("count", 20);
		JsonArray a = new JsonArray();
		for (int i = start; i < list.size() && i < start + count; i++) {
			a.add(list.get(i));
		}
		return a;
	}

	public static String str(JsonObject o, String key) {
		if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
			return "";
		}
		return o.get(key).getAsString();
	}

	public static long lng(JsonObject o, String key) {
		try {
			return (long) Double.parseDouble(str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- 时间（秒）

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static long dayStart(long sec) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(sec * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	public static String ymd(long sec) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(sec * 1000));
	}

	/**
	 * 种子里的相对时间：键 X_ago = 几天前（负数为以后）。X 以 _date 结尾时换成 yyyyMMdd，
	 * 否则换成秒；整数部分定日历日，小数部分往前推，但不越过那天零点。
	 */
	private static void fixTimes(JsonElement e, long now) {
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				fixTimes(x, now);
			}
		} else if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			for (String k : new ArrayList<String>(o.keySet())) {
				JsonElement v = o.get(k);
				if (k.endsWith("_ago") && v.isJsonPrimitive()) {
					double d = v.getAsDouble();
					long day = (long) Math.floor(d);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(now * 1000);
					c.add(Calendar.DAY_OF_MONTH, (int) -day);
					long t = c.getTimeInMillis() / 1000;
					t = Math.max(t - Math.round((d - day) * 86400), dayStart(t));
					String key = k.substring(0, k.length() - 4);
					o.remove(k);
					o.add(key, key.endsWith("_date") ? new JsonPrimitive(ymd(t)) : new JsonPrimitive(t));
				} else {
					fixTimes(v, now);
				}
			}
		}
	}
}

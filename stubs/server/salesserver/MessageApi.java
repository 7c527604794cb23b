// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.BAD_PARAM;
import static salesserver.SalesServer.lng;
import static salesserver.SalesServer.now;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.page;
import static salesserver.SalesServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Fail;
import salesserver.SalesServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息区：通知（新的在前）、同步日志、短信模板。
 * 通知 sales 为空的发给所有人；其余只看自己的。图片、语音是 /files/ 下的地址。
 */
public class MessageApi {

	public static void register(final SalesServer s) {
		s.reg("/sys/synNotifyNew", new Action() {
			public Object run(Req r) {
				return ok(page(mine(s, "notices", r, true, "id"), r));
			}
		});
		s.reg("/sys/getConnectLogs", new Action() {
			public Object run(Req r) {
				return ok(page(mine(s, "sync_logs", r, false, "notify_time"), r));
			}
		});
		s.reg("/sys/delectConnectLog", new Action() {
			public Object run(Req r) {
				s.arr("sync_logs").remove(own(s, "sync_logs", r, r.s("log_id")));
				return ok(null, "删除成功");
			}
		});
		s.reg("/sys/getMsgTplList", new Action() {
			public Object run(Req r) {
				String pro = s.pro(r);
				JsonArray out = new JsonArray();
				for (JsonObject t : mine(s, "msg_tpls", r, false, "up_time")) {
					if (str(t, "pro_code").equals(pro)) {
						JsonObject o = new JsonObject();
						o.addProperty("id", str(t, "id"));
						o.addProperty("sales_phone", str(r.account, "phone"));
						o.addProperty("context", str(t, "context"));
						o.addProperty("up_time", str(t, "up_time"));
						out.add(o);
					}
				}
				return ok(out);
			}
		});
		s.reg("/sys/addMsgTpl", new Action() {
			public Object run(Req r) {
				JsonObject t = new JsonObject();
				t.addProperty("id", s.nextId("msg_tpls"));
				t.addProperty("sales", str(r.account, "id"));
				t.addProperty("pro_code", s.pro(r));
				t.addProperty("context", text(r));
				t.addProperty("up_time", now());
				s.arr("msg_tpls").add(t);
				return ok(null, "添加成功");
			}
		});
		s.reg("/sys/editMsgTpl", new Action() {
			public Object run(Req r) {
				JsonObject t = tpl(s, r);
				t.addProperty("context", text(r));
				t.addProperty("up_time", now());
				return ok(null, "修改成功");
			}
		});
		s.reg("/sys/delMsgTpl", new Action() {
			public Object run(Req r) {
				s.arr("msg_tpls").remove(tpl(s, r));
				return ok(null, "删除成功");
			}
		});
	}

	/** 账号可见的记录，按 key 从新到旧 */
	static List<JsonObject> mine(SalesServer s, String arr, Req r, boolean toAll, final String key) {
		String me = str(r.account, "id");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : s.arr(arr)) {
			String sales = str(e.getAsJsonObject(), "sales");
			if (sales.equals(me) || (toAll && sales.length() == 0)) {
				l.add(e.getAsJsonObject());
			}
		}
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				long x = lng(a, key), y = lng(b, key);
				return x < y ? 1 : x > y ? -1 : 0;
			}
		});
		return l;
	}

	/** 自己的一条记录，否则失败 */
	static JsonObject own(SalesServer s, String arr, Req r, String id) {
		JsonObject o = s.byId(arr, id);
		if (o == null || !str(o, "sales").equals(str(r.account, "id"))) {
			throw new Fail(BAD_PARAM, "记录不存在");
		}
		return o;
	}

	/** 本项目里自己的模板 */
	static JsonObject tpl(SalesServer s, Req r) {
		JsonObject t = own(s, "msg_tpls", r, r.s("id"));
		if (!str(t, "pro_code").equals(s.pro(r))) {
			throw new Fail(BAD_PARAM, "记录不存在");
		}
		return t;
	}

	static String text(Req r) {
		String c = r.s("context").trim();
		if (c.length() == 0) {
			throw new Fail(BAD_PARAM, "模板内容不能为空");
		}
		return c;
	}
}

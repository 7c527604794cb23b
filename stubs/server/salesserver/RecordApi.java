// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.dayStart;
import static salesserver.SalesServer.lng;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Fail;
import salesserver.SalesServer.Req;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 客户资料区：USER_DETAIL（由存储的客户推算出整份资料）与 EDIT_USER_INFO（把发来的字段并入客户）。
 */
public class RecordApi {

	/** 资料字段之外可修改的键 */
	static final List<String> EXTRA = Arrays.asList("m_13", "m_14", "m_15", "headpic", "remark", "remark_url", "glr_name",
			"glr_phone", "glr_card", "glr_guanxi");

	public static void register(final SalesServer s) {
		s.reg("/user/getUserAllInfo", new Action() {
			public Object run(Req r) {
				JsonObject c = visible(s, r, r.s("user_id"));
				if (str(c, "sales").equals(str(r.account, "id"))) {
					c.addProperty("see_flag", "1"); // 本人打开即已查看
				}
				return ok(detail(s, c));
			}
		});
		s.reg("/user/editUserInfo", new Action() {
			public Object run(Req r) {
				return edit(s, r);
			}
		});
	}

	/** 本人名下或本人项目公共池中的客户 */
	static JsonObject visible(SalesServer s, Req r, String userId) {
		JsonObject c = s.byId("customers", userId);
		if (c == null || !s.pros(r.account).contains(str(c, "pro_code"))) {
			throw new Fail(SalesServer.BAD_PARAM, "客户不存在");
		}
		String sales = str(c, "sales");
		if (!sales.isEmpty() && !sales.equals(str(r.account, "id"))) {
			throw new Fail(300002, "该客户不属于您");
		}
		return c;
	}

	/** 整份客户资料 */
	public static JsonObject detail(SalesServer s, JsonObject c) {
		String id = str(c, "id");
		String pro = str(c, "pro_code");
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : c.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				o.add(e.getKey(), e.getValue());
			}
		}
		o.addProperty("wsd", String.valueOf(CustomerApi.wsd(s, c)));
		o.addProperty("pro_name", s.proName(pro));
		o.addProperty("sales_name", str(s.accountById(str(c, "sales")), "name"));
		o.add("daofang_list", comms(s, id, "daofang"));
		o.add("huifang_list", comms(s, id, "huifang"));
		o.add("cir_list", c.has("cir_list") ? c.get("cir_list") : new JsonArray());
		// 交易：条数；购房天数为登记到首笔有效交易的天数
		int n = 0;
		long first = 0;
		for (JsonElement e : s.arr("trans")) {
			JsonObject t = e.getAsJsonObject();
			if (str(t, "user_id").equals(id)) {
				n++;
				String cs = str(t, "close_state");
				long time = lng(t, "tran_time");
				if ((cs.isEmpty() || cs.equals("0")) && (first == 0 || time < first)) {
					first = time;
				}
			}
		}
		o.add("trans_recode", CustomerApi.cnt("交易记录", n, null));
		if (first > 0) {
			o.addProperty("buy_days", Math.max(1, Math.round((dayStart(first) - dayStart(lng(c, "reg_time"))) / 86400.0)));
		}
		int will = c.has("will_houses") ? c.getAsJsonArray("will_houses").size() : 0;
		JsonObject intent = new JsonObject();
		intent.addProperty("name", "意向房源");
		intent.addProperty("cnt", will > 0 ? String.valueOf(will) : "");
		o.add("intent_housing", intent);
		return o;
	}

	/** 到访/跟进记录，新的在前 */
	static JsonArray comms(SalesServer s, String userId, String kind) {
		JsonArray a = new JsonArray();
		for (JsonObject m : CustomerApi.comms(s, userId, kind)) {
			JsonObject o = new JsonObject();
			for (String k : new String[] {"id", "context", "url", "fenqi_name"}) {
				o.addProperty(k, str(m, k));
			}
			o.addProperty("start_time", lng(m, "start_time"));
			o.addProperty("end_time", lng(m, "end_time"));
			a.add(o);
		}
		return a;
	}

	/** 把资料字段与 EXTRA 中发来的键并入客户；"" 清空 */
	static JsonObject edit(SalesServer s, Req r) {
		JsonObject c = CustomerApi.own(s, r, r.s("user_id"));
		Set<String> fields = CustomerApi.fields(s, str(c, "pro_code")).keySet();
		for (String k : r.body.keySet()) {
			if (fields.contains(k) || EXTRA.contains(k)) {
				c.addProperty(k, r.s(k));
			}
		}
		return ok(null, "保存成功");
	}
}

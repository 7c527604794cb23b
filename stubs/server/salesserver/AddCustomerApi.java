// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.BAD_PARAM;
import static salesserver.SalesServer.fail;
import static salesserver.SalesServer.lng;
import static salesserver.SalesServer.now;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Req;

import java.util.List;

/**
 * 添加客户：查手机号（HAS_USER）、新增客户（ADD_ONE_USER）。
 * 手机号在项目里已有客户时：是本人的流失客户（公共池里 lost_sales 为本账号）答 200002 与其资料，
 * 可重新添加；否则答 200001 与归属、最近时间。
 */
public class AddCustomerApi {

	public static final int EXIST = 200001;
	public static final int LOST = 200002;

	public static void register(final SalesServer s) {
		s.reg("/user/hasUser", new Action() {
			public Object run(Req r) {
				String pro = s.pro(r);
				JsonObject c = byPhone(s, pro, r.s("phone").trim());
				if (c == null) {
					return ok(null, "可以添加");
				}
				if (lostOf(c, r.account)) {
					JsonObject info = new JsonObject();
					info.addProperty("id", str(c, "id"));
					info.addProperty("pro_code", pro);
					for (String k : CustomerApi.fields(s, pro).keySet()) {
						info.addProperty(k, str(c, k));
					}
					JsonObject o = fail(LOST, "该客户是您的流失客户，可重新添加");
					o.add("info", info);
					return o;
				}
				return exist(s, c, r.account);
			}
		});
		s.reg("/user/addOneUser", new Action() {
			public Object run(Req r) {
				return add(s, r);
			}
		});
	}

	/** 新客户存入 customers（分类、列表、搜索都从这里读）；本人的流失客户则收回并更新资料 */
	static JsonObject add(SalesServer s, Req r) {
		String pro = s.pro(r);
		String phone = r.s("phone").trim();
		if (phone.isEmpty()) {
			return fail(BAD_PARAM, "请输入客户手机号");
		}
		JsonObject c = byPhone(s, pro, phone);
		long now = now();
		String me = str(r.account, "id");
		if (c == null) {
			c = new JsonObject();
			c.addProperty("id", s.nextId("customers"));
			c.addProperty("pro_code", pro);
			c.addProperty("reg_time", now);
			c.addProperty("yuyue_date", "");
			c.add("will_houses", new JsonArray());
			CustomerApi.cir(c, "登记为客户，置业顾问 " + str(r.account, "name"), now);
			s.arr("customers").add(c);
		} else if (lostOf(c, r.account)) {
			c.remove("lost_sales");
			CustomerApi.cir(c, "重新添加为客户，置业顾问 " + str(r.account, "name"), now);
		} else {
			return exist(s, c, r.account);
		}
		c.addProperty("sales", me);
		c.addProperty("see_flag", "0");
		for (String k : CustomerApi.fields(s, pro).keySet()) {
			if (r.body.has(k)) {
				c.addProperty(k, r.s(k).trim());
			}
		}
		return ok(str(c, "id"), "添加客户成功");
	}

	/** 200001：客户所属与最近的登记、到访、跟进、交易时间（秒） */
	static JsonObject exist(SalesServer s, JsonObject c, JsonObject acc) {
		String id = str(c, "id");
		String sales = str(c, "sales");
		JsonObject info = new JsonObject();
		info.addProperty("sales_name", str(s.accountById(sales), "name"));
		info.addProperty("agent_name", str(c, "agent_name"));
		info.addProperty("reg_time", lng(c, "reg_time"));
		info.addProperty("last_daofang_time", last(CustomerApi.comms(s, id, "daofang")));
		info.addProperty("last_huifang_time", last(CustomerApi.comms(s, id, "huifang")));
		long tran = 0;
		for (JsonElement e : s.arr("trans")) {
			if (str(e.getAsJsonObject(), "user_id").equals(id)) {
				tran = Math.max(tran, lng(e.getAsJsonObject(), "tran_time"));
			}
		}
		info.addProperty("last_tran_time", tran);
		String msg = sales.isEmpty() ? "该客户在客户池中，不能重复添加" : sales.equals(str(acc, "id")) ? "该客户已是您的客户"
				: "该客户已被其他置业顾问登记";
		JsonObject o = fail(EXIST, msg);
		o.add("info", info);
		return o;
	}

	private static long last(List<JsonObject> comms) {
		return comms.isEmpty() ? 0 : lng(comms.get(0), "end_time");
	}

	/** 项目里手机号相同的客户 */
	static JsonObject byPhone(SalesServer s, String pro, String phone) {
		for (JsonElement e : s.arr("customers")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "pro_code").equals(pro) && str(c, "phone").equals(phone)) {
				return c;
			}
		}
		return null;
	}

	/** 公共池里、由本账号流失的客户 */
	static boolean lostOf(JsonObject c, JsonObject acc) {
		return str(c, "sales").isEmpty() && str(c, "lost_sales").equals(str(acc, "id"));
	}
}

// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.BAD_PARAM;
import static salesserver.SalesServer.fail;
import static salesserver.SalesServer.lng;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Part;
import salesserver.SalesServer.Req;

/**
 * 登录与待办汇总（同一路径）、系统字典、版本检查、文件上传
 */
public class LoginApi {

	public static void register(final SalesServer s) {
		// LOGIN 与 TODO_INFO：摘要已在分发时校验
		s.reg("/sales/salesLogin", new Action() {
			public Object run(Req r) {
				return ok(todo(s, r.account), "登录成功");
			}
		});
		s.reg("/sys/getSysDictNew", new Action() {
			public Object run(Req r) {
				return ok(dict(s, r.account));
			}
		});
		s.regOpen("/sys/checkVersion", new Action() {
			public Object run(Req r) {
				return version(s, r);
			}
		});
		s.reg("/sys/uploadFile", new Action() {
			public Object run(Req r) {
				JsonArray urls = new JsonArray();
				for (Part p : r.files) {
					if ("upfile[]".equals(p.name)) {
						JsonObject o = new JsonObject();
						o.addProperty("url", s.store(p));
						urls.add(o);
					}
				}
				return urls.size() == 0 ? fail(BAD_PARAM, "没有收到文件") : ok(urls, "上传成功");
			}
		});
	}

	/** 销售信息、项目、各项目客户数、提醒数、业绩数、月目标 */
	static JsonObject todo(SalesServer s, JsonObject acc) {
		JsonObject info = new JsonObject();
		JsonObject si = new JsonObject();
		for (String k : new String[] {"id", "name", "sex", "headpic", "phone", "dev_code", "dev_name"}) {
			si.addProperty(k, str(acc, k));
		}
		JsonObject pros = new JsonObject();
		JsonObject target = new JsonObject();
		JsonObject targets = acc.has("targets") ? acc.getAsJsonObject("targets") : new JsonObject();
		JsonObject users = new JsonObject();
		int mine = 0;
		double number = 0, amount = 0;
		for (String pro : s.pros(acc)) {
			JsonObject p = new JsonObject();
			p.addProperty("name", s.proName(pro));
			pros.add(pro, p);
			int cus = CustomerApi.customers(s, pro, str(acc, "id")).size();
			users.add(pro, CustomerApi.cnt(s.proName(pro), cus, null));
			mine += cus;
			JsonObject t = new JsonObject();
			long n = lng(targets.getAsJsonObject(pro), "month_target_number");
			long a = lng(targets.getAsJsonObject(pro), "month_target_amount");
			t.addProperty("month_target_number", n);
			t.addProperty("month_target_amount", a);
			target.add(pro, t);
			number += n;
			amount += a;
		}
		si.addProperty("month_target_number", number);
		si.addProperty("month_target_amount", amount);
		info.add("sales_info", si);
		info.add("pro_list", pros);
		info.add("user", CustomerApi.cnt("我的客户", mine, users));
		info.add("tixing", CustomerApi.tixingCounts(s, acc));
		info.add("yeji", CustomerApi.yejiCounts(s, acc));
		info.add("target", target);
		return info;
	}

	/** 每个项目一份：公共码表 + 本项目的意向房源数、资料页签；cal_content 为各项目说明 */
	static JsonObject dict(SalesServer s, JsonObject acc) {
		JsonObject cal = new JsonObject();
		for (String pro : s.pros(acc)) {
			cal.addProperty(pro, str(s.obj("dicts").getAsJsonObject(pro), "cal_content"));
		}
		JsonObject out = new JsonObject();
		for (String pro : s.pros(acc)) {
			JsonObject d = s.obj("dict_common").deepCopy();
			JsonObject p = s.obj("dicts").getAsJsonObject(pro);
			d.add("will_house_cnt", p.get("will_house_cnt"));
			d.add("pro_dict_new", p.get("pro_dict_new").deepCopy());
			d.add("cal_content", cal);
			out.add(pro, d);
		}
		return out;
	}

	/** 有比 App 所报版本更新的版本：100000 + 该版本；否则 800001 */
	static JsonObject version(SalesServer s, Req r) {
		String app = r.s("app_name");
		JsonObject latest = null;
		for (JsonElement e : s.arr("versions")) {
			JsonObject v = e.getAsJsonObject();
			if ((app.isEmpty() || app.equals(str(v, "app_name")))
					&& (latest == null || compare(str(v, "ver_code"), str(latest, "ver_code")) > 0)) {
				latest = v;
			}
		}
		if (latest == null || compare(str(latest, "ver_code"), str(r.head, "version")) <= 0) {
			return fail(800001, "已是最新版本");
		}
		JsonArray a = new JsonArray();
		a.add(latest);
		return ok(a, "发现新版本" + str(latest, "ver_code"));
	}

	/** 按点分数字比较版本号，如 1.2.0 > 1.0 */
	static int compare(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}

// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.BAD_PARAM;
import static salesserver.SalesServer.OK;
import static salesserver.SalesServer.fail;
import static salesserver.SalesServer.ok;
import static salesserver.SalesServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Raw;
import salesserver.SalesServer.Req;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置：个人信息、修改密码、通讯录导出（客户列表）与导入（批量建客户）、销售问答网页
 */
public class SettingApi {

	public static void register(final SalesServer s) {
		s.reg("/sales/editsalesInfo", new Action() {
			public Object run(Req r) {
				boolean any = false;
				for (String k : new String[] {"sex", "headpic"}) {
					if (r.body.has(k)) {
						r.account.addProperty(k, r.s(k).trim());
						any = true;
					}
				}
				return any ? ok(null, "修改成功") : fail(BAD_PARAM, "没有要修改的信息");
			}
		});
		// 之后旧密码算出的摘要都对不上
		s.reg("/sales/modfiPwd", new Action() {
			public Object run(Req r) {
				String pwd = r.s("newpwd");
				if (pwd.isEmpty()) {
					return fail(BAD_PARAM, "请输入新密码");
				}
				r.account.addProperty("pwd", pwd);
				return ok(null, "密码修改成功，请重新登录");
			}
		});
		s.reg("/user/getUserTxlList", new Action() {
			public Object run(Req r) {
				JsonArray a = new JsonArray();
				for (JsonObject c : CustomerApi.customers(s, s.pro(r), str(r.account, "id"))) {
					JsonObject o = new JsonObject();
					o.addProperty("name", str(c, "name"));
					o.addProperty("phone", str(c, "phone"));
					o.addProperty("headpic", str(c, "headpic"));
					// 没有姓名的客户没有拼音
					if (!str(c, "name").isEmpty()) {
						o.addProperty("pinyin", spell(str(c, "name")));
					}
					a.add(o);
				}
				return ok(a);
			}
		});
		s.reg("/user/addMatchUser", new Action() {
			public Object run(Req r) {
				return addMatch(s, r);
			}
		});
		s.regOpen("/sys/ask", new Action() {
			public Object run(Req r) throws Exception {
				StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
						+ "<meta name=\"viewport\" content=\"width=device-width\"><title>销售问答</title></head><body>");
				for (JsonElement e : s.arr("qa")) {
					sb.append("<h3>").append(html(str(e.getAsJsonObject(), "q"))).append("</h3><p>")
							.append(html(str(e.getAsJsonObject(), "a"))).append("</p>");
				}
				return new Raw("text/html; charset=utf-8", sb.append("</body></html>").toString().getBytes("UTF-8"));
			}
		});
	}

	/** 每个联系人照 ADD_ONE_USER 建客户（来源、意向等级为所选）；项目里已有的手机号只报出，不重复建 */
	static JsonObject addMatch(SalesServer s, Req r) {
		String pro = s.pro(r);
		String addsource = r.s("addsource"), m13 = r.s("m_13");
		if (CustomerApi.label(s, pro, "addsource", addsource).isEmpty()) {
			return fail(BAD_PARAM, "请选择客户来源");
		}
		if (CustomerApi.label(s, pro, "m_13", m13).isEmpty()) {
			return fail(BAD_PARAM, "请选择意向等级");
		}
		JsonArray users;
		try {
			users = JsonParser.parseString(r.s("user_json")).getAsJsonArray();
		} catch (RuntimeException e) {
			return fail(BAD_PARAM, "联系人格式不对");
		}
		int added = 0;
		List<String> held = new ArrayList<String>();
		for (JsonElement e : users) {
			Req one = new Req();
			one.account = r.account;
			one.body.addProperty("pro_code", pro);
			one.body.addProperty("name", str(e.getAsJsonObject(), "name"));
			one.body.addProperty("phone", str(e.getAsJsonObject(), "phone"));
			one.body.addProperty("addsource", addsource);
			one.body.addProperty("m_13", m13);
			int code = AddCustomerApi.add(s, one).getAsJsonObject("state").get("code").getAsInt();
			if (code == OK) {
				added++;
			} else if (code == AddCustomerApi.EXIST) {
				held.add(str(e.getAsJsonObject(), "phone"));
			}
		}
		String msg = "成功导入" + added + "个客户";
		if (!held.isEmpty()) {
			msg += "，" + held.size() + "个手机号已是客户：" + join(held);
		}
		return ok(added, msg);
	}

	private static String join(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String x : l) {
			sb.append(sb.length() > 0 ? "、" : "").append(x);
		}
		return sb.toString();
	}

	private static String html(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** GB2312 一级汉字各声母的起始区位码，末项为一级汉字结尾 */
	private static final int[] BOUNDARY = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
			50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	/** 姓名的拼音首字母，如 张伟 → zw；其他字符原样 */
	static String spell(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			char l = c;
			try {
				byte[] b = String.valueOf(c).getBytes("GB2312");
				int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
				for (int i = 0; i < LETTERS.length(); i++) {
					if (code >= BOUNDARY[i] && code < BOUNDARY[i + 1]) {
						l = LETTERS.charAt(i);
					}
				}
			} catch (java.io.UnsupportedEncodingException e) {
				// 原样
			}
			sb.append(l);
		}
		return sb.toString();
	}
}

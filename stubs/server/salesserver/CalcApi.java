// 后台替身（stubs/server）：代替 App 的销售端服务器，在本机内存里按种子数据计算每个回答。
package salesserver;

import static salesserver.SalesServer.ok;

import com.google.gson.JsonArray;

import salesserver.SalesServer.Action;
import salesserver.SalesServer.Req;

/**
 * 贷款计算器：项目的折扣
 */
public class CalcApi {

	public static void register(final SalesServer s) {
		s.reg("/sys/getProDiscount", new Action() {
			public Object run(Req r) {
				String pro = s.pro(r);
				JsonArray list = s.obj("discounts").getAsJsonArray(pro);
				return ok(list == null ? new JsonArray() : list);
			}
		});
	}
}

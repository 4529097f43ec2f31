/*
 * Stand-in server endpoint of the analytics SDK's online parameters (the SDK's own service can't be
 * had): GET /umeng/onlineConfig.do?channel=CH, read by the MobclickAgent stand-in, answers
 * {"status":1,"params":{...}} from the parameters kept here. The app reads "shareurl" (the share
 * link MainActivity stores) and the ad delays "adshowtime", "firstadtime", "secondadtime" (hours,
 * digit strings). Tests may change PARAMS.
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubsApi {

	public static final Map<String, Object> PARAMS = new ConcurrentHashMap<String, Object>();

	public static void register() {
		PARAMS.put("shareurl", StubServer.base() + "/api/sharePage.do");
		PARAMS.put("adshowtime", "3");
		PARAMS.put("firstadtime", "24");
		PARAMS.put("secondadtime", "2");
		StubServer.route("/umeng/onlineConfig.do", r -> StubServer.ok("params", PARAMS));
	}
}

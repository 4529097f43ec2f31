/*
 * Stand-in for the offer-wall SDK's points-earned listener. The stand-in earns no points, so no
 * listener is ever called; the order list is the SDK's net.garnotia.android.os.EarnPointsOrderList.
 */
package xm.w.ts.os;

import android.content.Context;

import net.garnotia.android.os.EarnPointsOrderList;

public interface b {

	void a(Context context, EarnPointsOrderList orderList);
}

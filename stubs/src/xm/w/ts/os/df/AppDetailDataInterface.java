/*
 * Stand-in for the offer-wall SDK's task-detail callback; called on a worker thread.
 */
package xm.w.ts.os.df;

import android.content.Context;

public interface AppDetailDataInterface {

	void onLoadAppDetailDataSuccess(Context context, AppDetailObject detail);

	void onLoadAppDetailDataFailed();

	void onLoadAppDetailDataFailedWithErrorCode(int code);
}

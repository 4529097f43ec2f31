/*
 * Stand-in for the offer-wall SDK's task-list callback; called on a worker thread.
 */
package xm.w.ts.os.df;

import android.content.Context;

public interface AppSummaryDataInterface {

	void onLoadAppSumDataSuccess(Context context, AppSummaryObjectList list);

	void onLoadAppSumDataFailed();

	void onLoadAppSumDataFailedWithErrorCode(int code);
}

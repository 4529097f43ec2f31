/*
 * Stand-in for the offer-wall SDK's task detail. The stand-in builds it from the task's summary:
 * no steps text and no screenshots, as no offer-wall server is reached.
 */
package xm.w.ts.os.df;

import java.io.Serializable;

public class AppDetailObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AppSummaryObject summary;

	AppDetailObject(AppSummaryObject summary) {
		this.summary = summary;
	}

	public int getAdId() {
		return summary.adId;
	}

	public String getAppName() {
		return summary.appName;
	}

	public String getPackageName() {
		return summary.packageName;
	}

	public String getIconUrl() {
		return summary.iconUrl;
	}

	public int getPoints() {
		return summary.points;
	}

	public int getAdTaskStatus() {
		return summary.adTaskStatus;
	}

	public String getTaskSteps() {
		return "";
	}

	public String[] getScreenShotUrls() {
		return new String[0];
	}
}

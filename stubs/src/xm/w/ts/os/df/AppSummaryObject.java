/*
 * Stand-in for the offer-wall SDK's task summary (one entry of the task list; an intent extra,
 * hence Serializable). Task status 1 = open the installed app, 2 = download and install it.
 */
package xm.w.ts.os.df;

import java.io.Serializable;

public class AppSummaryObject implements Serializable {

	private static final long serialVersionUID = 1L;

	int adId;
	String appName;
	String packageName;
	String iconUrl;
	String slogan;
	int points;
	int adTaskStatus;

	public int getAdId() {
		return adId;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getSlogan() {
		return slogan;
	}

	public int getPoints() {
		return points;
	}

	public int getAdTaskStatus() {
		return adTaskStatus;
	}
}

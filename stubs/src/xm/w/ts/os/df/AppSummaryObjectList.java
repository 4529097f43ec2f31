/*
 * Stand-in for the offer-wall SDK's page of task summaries (size, get, isEmpty).
 */
package xm.w.ts.os.df;

import java.util.ArrayList;

public class AppSummaryObjectList extends ArrayList<AppSummaryObject> {

	private static final long serialVersionUID = 1L;
}

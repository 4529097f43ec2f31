/*
 * Reads and writes the monitor's local SQLite tables: push IDs, app launches, relay ads,
 * campaigns, custom events, pages, wakes, the user, app JSON, service pulls, pull policies and app
 * pulls. Nearly every method follows one pattern: open the shared database through
 * AppDatabaseManager, run one statement or query, map rows to or from the imp model objects, then
 * close the database. When the open returns null, write methods do nothing and list queries return
 * null instead of an empty list. Callers must go through getInstance with a non-null Context
 * first, since every method reads the static context it stores. Most reads keep only rows whose
 * InsertTime is after a 15-day cutoff.
 */
package com.lorvatec.monitor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvatec.monitor.MonitorConfig;
import com.lorvatec.monitor.device.network.NetworkStatus;
import com.lorvatec.monitor.imp.AdvertiseInfo;
import com.lorvatec.monitor.imp.AppJsonInfo;
import com.lorvatec.monitor.imp.AppPullInfo;
import com.lorvatec.monitor.imp.ApplicationInfo;
import com.lorvatec.monitor.imp.CampaignInfo;
import com.lorvatec.monitor.imp.EGUser;
import com.lorvatec.monitor.imp.EventInfo;
import com.lorvatec.monitor.imp.PageInfo;
import com.lorvatec.monitor.imp.PushIdInfo;
import com.lorvatec.monitor.imp.ServicePullInfo;
import com.lorvatec.monitor.imp.ServicePullPolicy;
import com.lorvatec.monitor.imp.WakeInfo;
import com.lorvatec.monitor.manager.SessionManager;
import com.lorvatec.monitor.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The private constructor leaves getInstance as the only way to reach the shared instance.
 */
public final class DataStore {
	private DataStore() {
	}

	/**
	 * Static, so it is shared by the one instance and replaced on every getInstance call; each
	 * database method passes it to AppDatabaseManager.getInstance.
	 */
	private static Context context;

	/**
	 * Holder-class idiom: instance is built when SingletonHolder is first touched, which happens
	 * on the first getInstance call, and JVM class initialization makes that creation happen once
	 * even under concurrent calls.
	 */
	private static final class SingletonHolder {
		private static final DataStore instance = new DataStore();
	}

	/**
	 * Returns null for a null Context without touching the stored context, so callers must
	 * null-check; otherwise the latest non-null Context overwrites the static field before the
	 * shared instance is returned.
	 */
	public static DataStore getInstance(Context mContext) {
		if (mContext == null) {
			return null;
		}
		DataStore.context = mContext;
		return SingletonHolder.instance;
	}

	/**
	 * 存储推送ID；15天内已有同一服务提供商的记录时，先删除原有记录
	 * 
	 * @param pushIdInfo
	 */
	public synchronized void savePushId(PushIdInfo pushIdInfo) {
		// Keeps at most one recent record per provider: if hasRecentPushId finds a row for this
		// provider inside the 15-day window, every row of that provider is deleted before the new
		// one is inserted. An older row outside the window is left alone and a second row is
		// added.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			// The helper gets the already-open handle, so the check and the delete run on the same
			// connection without a second open and close.
			if (hasRecentPushId(mDb, pushIdInfo.provider)) {
				// 15天之内已经有该push服务推送过id,需要删除原本该push服务的id，重新存储
				deletePushIdByProvider(mDb, pushIdInfo.provider);
			}

			ContentValues values = new ContentValues();
			values.put("provider", pushIdInfo.provider); // 服务提供商
			values.put("pushid", pushIdInfo.pushId); // 推送ID
			// Stored as a text string of the current milliseconds; the 15-day filters compare this
			// column against the cutoff spliced into the SQL.
			values.put("InsertTime", "" + System.currentTimeMillis()); // 存储时间
			mDb.insert("PushIdInfo", null, values);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 判断15天内是否有此服务提供商接收过推送ID
	 * 
	 * @param db
	 * @param provider
	 * @return
	 */
	private synchronized boolean hasRecentPushId(SQLiteDatabase db, String provider) {
		// The cutoff from DateUtils.daysBefore is concatenated into the SQL text, while provider
		// is bound as an argument; String.valueOf turns a null provider into the text "null", so
		// it matches only rows stored with that literal.
		Cursor cursor = db
				.rawQuery(
						"select * from PushIdInfo where InsertTime > "
								+ DateUtils.daysBefore(new Date(), 15)
								+ " and provider = ?;",
						new String[] { String.valueOf(provider) });
		// Only whether a first row exists matters, so a single moveToNext decides the result and
		// the cursor is closed before returning.
		boolean flag = cursor.moveToNext();
		cursor.close();
		return flag;
	}

	/**
	 * 删除某push服务提供商全部数据
	 */
	public synchronized void deletePushIdsByProvider(String provider) {
		// Public variant that opens and closes its own connection; the private
		// deletePushIdByProvider below is the one used while savePushId already holds the database
		// open.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			mDb.execSQL("delete from PushIdInfo where provider = ?;",
					new Object[] { String.valueOf(provider) });
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 删除某push服务提供商全部数据
	 * 
	 * @param db
	 * @param provider
	 */
	private synchronized void deletePushIdByProvider(SQLiteDatabase db, String provider) {
		// Relies on the caller to open and close db; it does no null check on db.
		db.execSQL("delete from PushIdInfo where provider = ?;",
				new Object[] { String.valueOf(provider) });
	}

	/**
	 * 存储应用启动信息
	 * 
	 * @param info
	 */
	public synchronized void insertApplicationInfo(ApplicationInfo info) {
		// Writes one launch record; insertion is unconditional, so repeated calls add duplicate
		// rows.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("InstalledFirstStart", info.installedFirstStart); // 安装后第几次应用程序启动
			values.put("InstalledBackgroundStart", info.installedBackgroundStart); // 安装后第几次从后台到前台
			values.put("ApplicationStartTime", info.startTime); // 程序开始时间
			// A missing end time falls back to now, so a record saved while the app is still
			// running ends at the moment of storage.
			values.put("ApplicationEndTime",
					(info.endTime != null ? info.endTime : ("" + System.currentTimeMillis()))); // 应用结束时间
			values.put("SessionID", info.sessionId); // 会话ID
			values.put("GeographyLocation", info.geographyLocation); // 经纬度
			values.put("NetworkIp", info.networkIp); // 网络ip
			values.put("NetworkType", info.networkType); // 网络类型
			values.put("InsertTime", "" + System.currentTimeMillis()); // 存储时间
			mDb.insert("ApplicationInfo", null, values);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 清空应用信息
	 */
	public synchronized void clearApplicationInfo() {
		// Deletes every ApplicationInfo row regardless of age.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			mDb.execSQL("delete from ApplicationInfo");
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 查询应用信息
	 */
	public synchronized List<ApplicationInfo> queryApplicationInfos() {
		// Returns null when the database cannot be opened and an empty list when no row is newer
		// than the 15-day cutoff.
		List<ApplicationInfo> list = null;
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			list = new ArrayList<ApplicationInfo>();
			Cursor cursor = mDb.rawQuery(
					"select * from ApplicationInfo where InsertTime > "
							+ DateUtils.daysBefore(new Date(), 15), null);
			// Each row becomes a fresh ApplicationInfo; the InsertTime column is read by the
			// filter only and is not copied back to the object.
			while (cursor.moveToNext()) {
				ApplicationInfo info = new ApplicationInfo();
				info.startTime = cursor.getString(cursor
						.getColumnIndex("ApplicationStartTime")); // 程序开始时间
				info.endTime = cursor.getString(cursor
						.getColumnIndex("ApplicationEndTime")); // 应用结束时间
				info.installedFirstStart = cursor.getString(cursor
						.getColumnIndex("InstalledFirstStart")); // 安装后第几次应用程序启动
				info.installedBackgroundStart = cursor.getString(cursor
						.getColumnIndex("InstalledBackgroundStart")); // 安装后第几次从后台到前台
				info.sessionId = cursor.getString(cursor.getColumnIndex("SessionID")); // 会话ID
				info.geographyLocation = cursor.getString(cursor
						.getColumnIndex("GeographyLocation")); // 经纬度
				info.networkIp = cursor.getString(cursor.getColumnIndex("NetworkIp")); // 网络ip
				info.networkType = cursor.getString(cursor.getColumnIndex("NetworkType")); // 网络类型
				list.add(info);
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
		return list;
	}

	/**
	 * 中转广告存储
	 * 
	 * @param info
	 */
	private synchronized void insertAdvertiseInternal(
			final AdvertiseInfo info) {
		// Private insert used by updateAdvertise when no existing row matched; it opens its own
		// connection while the caller's is still open.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			mDb.insert("ADVERTISETABLE", null, AdvertiseInfo.toContentValues(info));
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 更新中转广告数据
	 * 
	 * @param info
	 */
	public synchronized void updateAdvertise(AdvertiseInfo info) {
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			// Upsert keyed on ADVERTISEID: update first and check the affected-row count. Example:
			// an ad seen for the first time gives i = 0, so it is inserted; a known ad gives i = 1
			// and is only updated.
			int i = mDb.update("ADVERTISETABLE",
					AdvertiseInfo.toContentValues(info), "ADVERTISEID == ?",
					new String[] { String.valueOf(info.advertiseId) });
			if (i <= 0) {
				// 不存在 更新则插入
				insertAdvertiseInternal(info);
			}
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 查询中转广告
	 * 
	 * @return
	 */
	public synchronized List<AdvertiseInfo> queryAdvertises() {
		List<AdvertiseInfo> list = null;
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			list = new ArrayList<AdvertiseInfo>();
			// Only ADVERTISEID and ADVERTISECLICK are mapped back; other columns written by
			// toContentValues are not read here.
			Cursor cursor = mDb.rawQuery(
					"select * from ADVERTISETABLE where InsertTime > "
							+ DateUtils.daysBefore(new Date(), 15), null);
			while (cursor.moveToNext()) {
				AdvertiseInfo info = new AdvertiseInfo();
				info.advertiseId = cursor.getString(cursor.getColumnIndexOrThrow("ADVERTISEID"));
				info.click = cursor.getString(cursor.getColumnIndexOrThrow("ADVERTISECLICK"));
				list.add(info);
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
		return list;
	}

	/**
	 * Empties the whole ad table, including rows still inside the 15-day window.
	 */
	public synchronized void clearAdvertises() {
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			mDb.execSQL("delete from ADVERTISETABLE;");
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 存储活动信息
	 * 
	 * @param campaign
	 */
	public synchronized void saveCampaign(CampaignInfo campaign) {
		// Same update-then-insert upsert as updateAdvertise, keyed on campaignid; an update that
		// matches no row returns 0, which triggers the insert.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			// 第一步：更新数据
			int update = mDb.update("CampaignInfo", CampaignInfo.toContentValues(campaign),
					"campaignid = ?", new String[] { campaign.campaignId });
			// 第二步：数据不存在-->插入
			if (update <= 0) {
				mDb.insert("CampaignInfo", null, CampaignInfo.toContentValues(campaign));
			}

			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 角据传入的sessionId查询当前有效的活动信息集合
	 * 
	 * @param sessionId
	 * @return
	 */
	public synchronized List<CampaignInfo> queryCampaigns(String sessionId) {
		List<CampaignInfo> list = null;
		// A null session falls back to SessionManager.defaultSessionId rather than matching rows
		// with a null SessionID.
		if (sessionId == null) {
			sessionId = SessionManager.defaultSessionId;
		}
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			list = new ArrayList<CampaignInfo>();
			// Filters by bound SessionID plus the 15-day InsertTime cutoff; the two spaces before
			// InsertTime are harmless in SQL.
			Cursor cursor = mDb.rawQuery(
					"select * from CampaignInfo where SessionID = ?"
							+ " and  InsertTime > "
							+ DateUtils.daysBefore(new Date(), 15),
					new String[] { String.valueOf(sessionId) });
			while (cursor.moveToNext()) {
				CampaignInfo info = new CampaignInfo();
				info.campaignId = cursor.getString(cursor.getColumnIndexOrThrow("campaignid"));
				info.msgType = cursor.getString(cursor.getColumnIndexOrThrow("msgtype"));
				info.click = cursor.getString(cursor.getColumnIndexOrThrow("CampaignClick"));
				info.propertyDictionary = cursor.getString(cursor.getColumnIndexOrThrow("CampaignPropertyDictionary"));
				list.add(info);
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
		return list;
	}

	/**
	 * 更新活动信息的sessionid
	 * @param sessionID
	 */
	public synchronized void updateCampaignSession(String sessionID) {
		// Back-fills the session for campaigns that were stored with an empty SessionID, for
		// example before a session existed; rows that already carry a session are untouched.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("SessionID", sessionID);
			// The where clause matches only the empty string, not NULL, so campaigns saved with a
			// null SessionID stay unassigned.
			mDb.update("CampaignInfo", values, "SessionID = ''", null);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
		
	}
	
	/**
	 * 清空活动信息
	 */
	public synchronized void clearCampaigns() {
		// Removes all campaigns, clicked or not.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			mDb.execSQL("delete from CampaignInfo;");
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 获取点击的活动id
	 * 
	 * @return
	 */
	public synchronized String queryCampaignId() {
		// Three outcomes: null if the database cannot be opened, an empty string if no clicked
		// campaign exists, otherwise the campaignid of the newest clicked row.
		String campId = null;
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			campId = "";
			Cursor cursor = mDb.rawQuery(
					" select  campaignid from CampaignInfo where CampaignClick='1' order by InsertTime DESC; ", null);
			if (cursor.moveToNext()) {
				campId = cursor.getString(cursor.getColumnIndexOrThrow("campaignid"));
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
		return campId;
	}

	/**
	 * 存储自定义事件
	 * 
	 * @param event
	 */
	public synchronized void insertEvent(EventInfo event) {
		// Appends one event row; the campaign ID passed in is stored as given.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("EventID", event.eventId); // 事件ID
			values.put("EventHappenTime", event.happenTime); // 事件发生时间
			values.put("NetworkIp", event.networkIp); // 网络ip
			values.put("NetworkType", event.networkType); // 网络类型
			values.put("SessionID", event.sessionId); // 会话ID
			values.put("GeographyLocation", event.geographyLocation); // 经纬度
			values.put("EventPropertyDictionary", event.propertyDictionary); // 事件属性字典
			values.put("CampaignID", event.campaignId); // 活动ID
			values.put("InsertTime", "" + System.currentTimeMillis()); // 存储时间
			mDb.insert("EventInfo", null, values);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 清空自定义事件
	 */
	public synchronized void clearEvents() {
		// Deletes every stored event.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			mDb.execSQL("delete from EventInfo;");
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 通过sessionID查询自定义事件
	 * 
	 * @param sessionId
	 * @return
	 */
	public synchronized List<EventInfo> queryEventsBySession(String sessionId) {
		// Returns null only when the database cannot be opened; otherwise the events of the given
		// session inside the 15-day window, possibly none.
		List<EventInfo> list = null;
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			list = new ArrayList<EventInfo>();
			Cursor cursor = mDb.rawQuery(
					"select * from EventInfo where InsertTime > "
							+ DateUtils.daysBefore(new Date(), 15)
							+ " and SessionID = ?;",
					new String[] { String.valueOf(sessionId) });
			while (cursor.moveToNext()) {
				EventInfo event = new EventInfo();
				event.eventId = cursor.getString(cursor.getColumnIndexOrThrow("EventID")); // 事件ID
				event.happenTime = cursor.getString(cursor.getColumnIndexOrThrow("EventHappenTime")); // 事件发生时间
				event.networkType = cursor.getString(cursor.getColumnIndexOrThrow("NetworkType")); // 网络类型
				event.networkIp = cursor.getString(cursor
						.getColumnIndexOrThrow("NetworkIp")); // 网络ip
				event.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("SessionID")); // 会话ID
				event.geographyLocation = cursor.getString(cursor
						.getColumnIndexOrThrow("GeographyLocation")); // 经纬度
				event.propertyDictionary = cursor.getString(cursor
						.getColumnIndexOrThrow("EventPropertyDictionary"));// 事件属性字典
				// EventHappenTime is read a second time here with getColumnIndex, so the final
				// value is the same column as above.
				event.happenTime = cursor.getString(cursor
						.getColumnIndex("EventHappenTime")); // 事件发生时间
				event.campaignId = cursor.getString(cursor.getColumnIndex("CampaignID")); // 活动ID
				list.add(event);
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
		return list;
	}

	/**
	 * 存储页面打开
	 */
	public synchronized void insertPage(PageInfo pageInfo) {
		// New pages are inserted with whatever end time the caller supplies; the later queries
		// treat an empty PageEndTime as a page still open.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("PageID", pageInfo.pageId); // 页面ID
			values.put("ClassName", pageInfo.className); // 页面类名
			values.put("PageStartTime", pageInfo.startTime); // 页面打开时间
			values.put("PageEndTime", pageInfo.endTime); // 页面关闭时间
			values.put("PageFirstAccess", pageInfo.firstAccess); // 页面首次访问
			values.put("SessionID", pageInfo.sessionId); // 会话ID
			values.put("NetworkType", pageInfo.networkType); // 网络类型
			values.put("PageFrom", pageInfo.pageFrom); // 起源页面
			values.put("PageTo", pageInfo.pageTo); // 目标页面
			values.put("PageUrl", pageInfo.pageUrl); // Url请求参数
			values.put("PagePropertyDictionary", pageInfo.propertyDictionary); // 属性字典
			values.put("CampaignID", pageInfo.campaignId); // 活动ID
			// Normalizes the type to two values: null or "0" is stored as "0", any other value,
			// such as "2", as "1".
			values.put("PageType",
					(pageInfo.pageType == null || pageInfo.pageType.equals("0") ? "0" : "1")); // 页面类型
			values.put("InsertTime", "" + System.currentTimeMillis()); // 存储时间
			mDb.insert("PageInfo", null, values);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 查询15天内SessionID相同且已结束的页面集合
	 * 
	 * @param sessionId
	 * @return
	 */
	public synchronized List<PageInfo> queryPagesBySession(String sessionId) {
		// Only pages that have both a start and an end time count, so pages still open are
		// excluded until an end time is written.
		List<PageInfo> list = null;
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			list = new ArrayList<PageInfo>();
			// The cutoff is spliced after "InsertTime >" with no space, which SQL still parses;
			// the session is bound as an argument.
			Cursor cursor = mDb
					.rawQuery(
							"select * from PageInfo where InsertTime >"
									+ DateUtils.daysBefore(new Date(), 15)
									+ " and PageStartTime != '' and PageEndTime != '' and SessionID = ?;",
							new String[] { String.valueOf(sessionId) });
			while (cursor.moveToNext()) {
				PageInfo info = new PageInfo();
				info.pageId = cursor.getString(cursor.getColumnIndex("PageID")); // 页面ID
				info.className = cursor.getString(cursor.getColumnIndex("ClassName")); // 页面类名
				info.startTime = cursor
						.getString(cursor.getColumnIndex("PageStartTime")); // 页面打开时间
				info.endTime = cursor.getString(cursor.getColumnIndex("PageEndTime")); // 页面关闭时间
				// PageFirstAccess is read with getInt, unlike the other text columns.
				info.firstAccess = cursor.getInt(cursor.getColumnIndex("PageFirstAccess")); // 页面首次访问
				info.sessionId = cursor.getString(cursor.getColumnIndex("SessionID")); // 会话ID
				info.networkType = cursor.getString(cursor.getColumnIndex("NetworkType")); // 网络类型
				info.pageFrom = cursor.getString(cursor.getColumnIndex("PageFrom")); // 起源页面
				info.pageTo = cursor.getString(cursor.getColumnIndex("PageTo")); // 目标页面
				info.pageUrl = cursor.getString(cursor.getColumnIndex("PageUrl")); // Url请求参数
				info.propertyDictionary = cursor.getString(cursor
						.getColumnIndex("PagePropertyDictionary")); // 属性字典
				info.pageType = cursor.getString(cursor.getColumnIndexOrThrow("PageType")); // 页面类型
				info.campaignId = cursor.getString(cursor.getColumnIndex("CampaignID")); // 活动ID
				list.add(info);
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
		return list;
	}

	/**
	 * 删除已结束的页面以及存入时间超过5天的页面
	 */
	public synchronized void deleteExpiredPages() {
		// Removes two groups at once: every ended page, whatever its age, and any page stored at
		// or before the 5-day cutoff even if it is still open.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			mDb.execSQL("delete from PageInfo where PageEndTime != ''"
					+ " or InsertTime <=" + DateUtils.daysBefore(new Date(), 5));
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 更新当前正在打开的页面的结束时间
	 * 
	 * @param endTime
	 */
	public synchronized void updatePageEndTime(long endTime) {
		// Closes only the newest page, and only if it is still open: the query needs PageEndTime
		// to be empty and _id to equal the table's maximum _id, so an older open page is never
		// touched.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			// query where endTime = ''
			Cursor cursor = mDb
					.rawQuery(
							"select PageStartTime, _id from PageInfo where PageEndTime = '' and _id = (select MAX(_id) from PageInfo);",
							null);
			if (cursor.moveToNext()) {
				// 当前打开的页面开始时间与获得的endTime相比较
				long startTime = Long.parseLong(cursor.getString(cursor
						.getColumnIndex("PageStartTime")));
				// Very short visits keep an open end time. Example: start 10000 with end 10800
				// gives 800, not above 1000, so nothing changes; end 11500 gives 1500 and the row
				// is closed.
				if ((endTime - startTime) > 1000) { // must
													// endTime-startTime>1000ms
					mDb.execSQL("update PageInfo set PageEndTime  = '"
							+ endTime
							+ "' where _id = "
							+ cursor.getInt(cursor.getColumnIndex("_id")));
				}
			}
			// The cursor is closed whether or not a row was found or updated.
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 通过页面ID，开始时间查找未结束的页面并更新
	 * 
	 * @param info
	 * @param firstPage
	 *            为1时更新结束时间、网络类型、Url、属性字典和活动ID
	 */
	public synchronized void updatePage(PageInfo info, int firstPage) {
		// Looks up the newest still-open row matching both page ID and start time; with firstPage
		// other than 1 the lookup happens but nothing is written.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			String sql = "select _id from PageInfo where PageID = ?"
					+ " and PageStartTime = ?"
					+ " and PageEndTime = ''  order by _id desc";
			// String.valueOf makes null fields into the text "null", so a null pageId or startTime
			// only matches rows holding that literal.
			String[] queryArgs = new String[] { String.valueOf(info.pageId),
					String.valueOf(info.startTime) };
			Object[] bindArgs;
			Cursor cursor = mDb.rawQuery(sql, queryArgs);
			if (cursor.moveToNext()) {
				// 存在，更新结束时间
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				// Besides the end time, this branch overwrites the network type, URL, property
				// dictionary and campaign ID of the matched row.
				if (firstPage == 1) {
					sql = "update PageInfo set PageEndTime = ?"
							+ ", NetworkType = ?"
							+ ", PageUrl = ?"
							+ ", PagePropertyDictionary = ?"
							+ ", CampaignID = ?"
							+ " where _id = " + id;
					// The network type comes from the NetworkStatus singleton at update time, not
					// from info; null fields in info are stored as the text "null".
					bindArgs = new Object[] { String.valueOf(info.endTime),
							String.valueOf(NetworkStatus.getInstance().networkType),
							String.valueOf(info.pageUrl),
							String.valueOf(info.propertyDictionary),
							String.valueOf(info.campaignId) };
					mDb.execSQL(sql, bindArgs);
				}

				// The close here runs only when a matching open row was found.
				AppDatabaseManager.getInstance(context).closeDatabase();
			}
			cursor.close();
		}
	}

	/**
	 * 插入唤醒信息
	 */
	public synchronized void insertWake(WakeInfo info) {
		// HUID, WF and WT hold the waking user ID, wake source and wake target respectively.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("HUID", info.userId); // 唤醒用户ID
			values.put("WF", info.wakeFrom); // 唤醒来源
			values.put("WT", info.wakeTarget); // 唤醒对象
			values.put("SessionID", info.sessionId); // 会话ID
			values.put("InsertTime", "" + System.currentTimeMillis()); // 存储时间
			mDb.insert("WakeInfo", null, values);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 角据传入的sessionId查询一条被唤醒信息
	 * 
	 * @param sessionId
	 * @return
	 */
	public synchronized WakeInfo queryWakeBySession(String sessionId) {
		// Never returns null: without a database or a matching row the result is an empty WakeInfo
		// whose fields keep their defaults.
		WakeInfo wakeInfo = new WakeInfo();
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery(
					"select * from WakeInfo where InsertTime > "
							+ DateUtils.daysBefore(new Date(), 15)
							+ " and SessionID = ?;",
					new String[] { String.valueOf(sessionId) });
			// Only the first matching row is read, so with several wakes in one session the rest
			// are ignored.
			if (cursor.moveToNext()) {
				wakeInfo.userId = cursor.getString(cursor.getColumnIndexOrThrow("HUID")); // 唤醒用户ID
				wakeInfo.wakeFrom = cursor.getString(cursor.getColumnIndexOrThrow("WF")); // 唤醒来源
				wakeInfo.wakeTarget = cursor.getString(cursor.getColumnIndexOrThrow("WT")); // 唤醒对象
				wakeInfo.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("SessionID")); // 会话ID
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}

		return wakeInfo;
	}

	/**
	 * 清空唤醒信息
	 */
	public synchronized void clearWake() {
		// Deletes all wake rows.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			mDb.execSQL("delete from WakeInfo;");
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public synchronized void saveUser(EGUser user) {
		// Keeps a single user row by emptying UserInfo before the insert; clearUser opens and
		// closes the database on its own while this method still holds it.
		SQLiteDatabase db = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (db != null) {
			try {
				clearUser();
				// insert returns -1 on failure; that result and any thrown error are only acted on
				// when MonitorConfig.DEBUG is set, so callers are not told about a failed save.
				long result = db.insert("UserInfo", null, EGUser.toContentValues(user));
				if (result == -1 && MonitorConfig.DEBUG) {
					new StringBuilder("用户信息saveDB,fail").append(user
							.toString());
				}
			} catch (Throwable e) {
				if (MonitorConfig.DEBUG) {
					e.printStackTrace();
				}
			} finally {
				AppDatabaseManager.getInstance(context).closeDatabase();
			}
		}
	}

	/**
	 * 更新用户信息
	 * 
	 * @param user
	 * @return
	 */
	public synchronized boolean updateUser(EGUser user) {
		// Matches on UserID; exceptions are swallowed and turn into a false result, while the
		// finally block closes the database on every path.
		SQLiteDatabase db = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (db != null) {
			try {
				long result = db.update("UserInfo", EGUser.toContentValues(user), "UserID=?",
						new String[] { user.userId });
				// update returns a count of changed rows, so any result here, including 0 when no
				// row had this UserID, leads to true.
				if (result != -1) {
					return true;
				} else if (MonitorConfig.DEBUG) {
					new StringBuilder("用户信息saveDB,fail").append(user
							.toString());
				}
			} catch (Throwable e) {
				if (MonitorConfig.DEBUG) {
					e.printStackTrace();
				}
			} finally {
				AppDatabaseManager.getInstance(context).closeDatabase();
			}
		}
		return false;
	}

	/**
	 * 清空用户信息
	 */
	public synchronized void clearUser() {
		// Deletes every row of UserInfo; errors are swallowed and the database is still closed in
		// finally.
		SQLiteDatabase db = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (db != null) {
			try {
				db.delete("UserInfo", null, null);
			} catch (Throwable e) {
				if (MonitorConfig.DEBUG) {
					e.printStackTrace();
				}
			} finally {
				AppDatabaseManager.getInstance(context).closeDatabase();
			}
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public synchronized EGUser queryUser() {
		Cursor c = null;
		SQLiteDatabase db = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (db != null) {
			try {
				// Only the eleven listed columns are fetched, in this order, for EGUser.fromCursor
				// to map.
				c = db.query(
						"UserInfo",
						new String[] { "UserID", "UserName", "UserProvider",
								"Email", "Sex", "Birthday", "PhoneNumber", "QQ",
								"WechatID", "WeiboID", "UserPropertyDictionary" },
						null, null, null, null, null, null);
				// The value is computed before the finally block runs, so the cursor and database
				// are closed only after fromCursor has used them.
				return EGUser.fromCursor(c);
			} catch (Throwable e) {
				if (MonitorConfig.DEBUG) {
					e.printStackTrace();
				}
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
				AppDatabaseManager.getInstance(context).closeDatabase();
			}
		}
		return null;
	}

	/**
	 * 保存AppJson
	 * 
	 * @param appInfo
	 */
	public synchronized void insertAppJson(AppJsonInfo appInfo) {
		// Each call adds another row; queryAppJson later reads back one at a time.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("JSON", appInfo.json); // JSON内容
			values.put("InsertTime", "" + System.currentTimeMillis()); // 存储时间
			mDb.insert("AppJson", null, values);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 查询15天内存储的一条AppJson信息
	 * 
	 * @return
	 */
	public synchronized AppJsonInfo queryAppJson() {
		// Returns at most one row stored within 15 days, or null when there is none or the
		// database cannot be opened; its id is meant for deleteAppJson so callers can process and
		// remove entries one by one.
		AppJsonInfo appJsonInfo = null;
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			Cursor cursor = mDb.rawQuery("select * from AppJson where InsertTime > "
					+ DateUtils.daysBefore(new Date(), 15), null);
			// No ORDER BY is given, so which row comes first is left to SQLite.
			if (cursor.moveToNext()) {
				appJsonInfo = new AppJsonInfo();
				appJsonInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id")); // ID
				appJsonInfo.json = cursor.getString(cursor
						.getColumnIndexOrThrow("JSON")); // JSON内容
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}

		return appJsonInfo;
	}

	/**
	 * 删除指定的AppJson信息
	 */
	public synchronized void deleteAppJson(long id) {
		// id is a long concatenated into the SQL, so only numeric text ever reaches the statement.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			mDb.execSQL("delete from AppJson where _id = " + id + ";");
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 查询15天内存储的推送ID集合
	 * 
	 * @return
	 */
	public synchronized List<PushIdInfo> queryPushIds() {
		// Providers with several rows inside the window appear once per row; savePushId only
		// collapses duplicates that fall within the window.
		List<PushIdInfo> list = null;
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			list = new ArrayList<PushIdInfo>();
			Cursor cursor = mDb.rawQuery(
					"select * from PushIdInfo where InsertTime > "
							+ DateUtils.daysBefore(new Date(), 15), null);
			while (cursor.moveToNext()) {
				PushIdInfo pushinfo = new PushIdInfo();
				pushinfo.provider = cursor.getString(cursor
						.getColumnIndexOrThrow("provider")); // 服务提供商
				pushinfo.pushId = cursor.getString(cursor
						.getColumnIndexOrThrow("pushid")); // 推送ID
				list.add(pushinfo);
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
		return list;
	}

	/**
	 * 存储服务拉起信息
	 * 
	 * @param info
	 */
	public synchronized void insertServicePull(ServicePullInfo info) {
		// The column name ServiceCompoentName must stay spelled as in the table, since
		// queryServicePulls reads it back with the same spelling.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("ApplicationNamePackage", info.packageName); // 应用名包名
			values.put("AppName", info.appName); // 应用名
			values.put("ServiceCompoentName", info.serviceComponentName); // 服务组件名
			values.put("HappenTime", info.happenTime); // 发生时间
			values.put("InsertTime", "" + System.currentTimeMillis()); // 存储时间
			mDb.insert("ServicePullInfo", null, values);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 查询服务拉起信息集合
	 * 
	 * @return
	 */
	public synchronized List<ServicePullInfo> queryServicePulls() {
		// Returns null early when the database cannot be opened; otherwise a list, empty if
		// nothing is newer than the cutoff.
		SQLiteDatabase db = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (db == null) {
			return null;
		}
		List<ServicePullInfo> list = new ArrayList<ServicePullInfo>();
		// Uses query with the cutoff built into the selection string and no bound arguments.
		Cursor cursor = db.query(
				"ServicePullInfo",
				new String[] { "ApplicationNamePackage", "AppName",
						"ServiceCompoentName", "HappenTime", },
				"InsertTime > " + DateUtils.daysBefore(new Date(), 15), null, null,
				null, null);
		while (cursor.moveToNext()) {
			ServicePullInfo info = new ServicePullInfo();
			info.packageName = cursor.getString(cursor
					.getColumnIndexOrThrow("ApplicationNamePackage")); // 应用名包名
			info.appName = cursor.getString(cursor.getColumnIndexOrThrow("AppName")); // 应用名
			info.serviceComponentName = cursor.getString(cursor
					.getColumnIndexOrThrow("ServiceCompoentName")); // 服务组件名
			info.happenTime = cursor.getString(cursor.getColumnIndexOrThrow("HappenTime")); // 发生时间
			list.add(info);
		}
		cursor.close();
		AppDatabaseManager.getInstance(context).closeDatabase();
		return list;
	}

	/**
	 * 清空服务拉起
	 */
	public synchronized void clearServicePulls() {
		// Deletes all service pull rows.
		SQLiteDatabase db = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (db != null) {
			db.delete("ServicePullInfo", null, null);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 清空服务拉起规则
	 */
	public synchronized void clearServicePullPolicies() {
		// Deletes all service pull policy rows.
		SQLiteDatabase db = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (db != null) {
			db.delete("ServicePullPolicy", null, null);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 查询服务拉起规则
	 * 
	 * @return
	 */
	public synchronized List<ServicePullPolicy> queryServicePullPolicies() {
		// Unlike the other list queries, no time filter applies: every stored policy is returned.
		List<ServicePullPolicy> list;
		SQLiteDatabase db = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (db == null) {
			return null;
		}
		Cursor cursor = db.query("ServicePullPolicy", null, null, null, null,
				null, null);
		list = new ArrayList<ServicePullPolicy>();
		while (cursor.moveToNext()) {
			ServicePullPolicy info = new ServicePullPolicy();
			info.packageName = cursor.getString(cursor
					.getColumnIndexOrThrow("PackageName"));
			info.className = cursor.getString(cursor.getColumnIndexOrThrow("ClassName"));
			list.add(info);
		}
		cursor.close();
		AppDatabaseManager.getInstance(context).closeDatabase();
		return list;
	}

	/**
	 * 存储服务拉起规则
	 */
	public synchronized void insertServicePullPolicy(ServicePullPolicy info) {
		// No InsertTime is written, so policies carry no storage time.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("PackageName", info.packageName); // 应用名包名
			values.put("ClassName", info.className); // Application类名
			mDb.insert("ServicePullPolicy", null, values);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 存储APP拉起信息
	 *
	 * @param info
	 */
	public synchronized void insertAppPull(AppPullInfo info) {
		// No InsertTime column is written, which is why queryAppPulls filters on happenTime
		// instead.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("appName", info.appName); // 应用名
			values.put("packageName", info.packageName); // 应用名包名
			values.put("deepLink", info.deepLink); // deepLink
			values.put("happenTime", info.happenTime); // 发生时间
			mDb.insert("appPull", null, values);
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 查询APP拉起信息集合
	 *
	 * @return
	 */
	public synchronized List<AppPullInfo> queryAppPulls() {
		// Returns null only when the database cannot be opened.
		List<AppPullInfo> list = null;
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			list = new ArrayList<AppPullInfo>();
			// The 15-day cutoff is compared with happenTime, the time supplied by the caller, so
			// it only filters as intended when happenTime uses the same numeric scale as the
			// cutoff.
			Cursor cursor = mDb
					.rawQuery(
							"select * from appPull where happenTime > "
									+ DateUtils.daysBefore(new Date(), 15), null);
			while (cursor.moveToNext()) {
				AppPullInfo appPullInfo = new AppPullInfo();
				appPullInfo.appName = cursor.getString(cursor.getColumnIndexOrThrow("appName"));
        appPullInfo.packageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
				appPullInfo.deepLink = cursor.getString(cursor.getColumnIndexOrThrow("deepLink"));
				appPullInfo.happenTime = cursor.getString(cursor.getColumnIndexOrThrow("happenTime"));
				list.add(appPullInfo);
			}
			cursor.close();
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
		return list;
	}

	/**
	 * 清空APP拉起
	 */
	public synchronized void clearAppPulls() {
		// Deletes all app pull rows.
		SQLiteDatabase db = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (db != null) {
			db.execSQL("delete from appPull;");
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/**
	 * 清空数据库所有数据
	 */
	public synchronized void clearAll() {
		// Despite the name, only six tables are emptied: UserInfo, ApplicationInfo, PageInfo,
		// EventInfo, WakeInfo and CampaignInfo.
		SQLiteDatabase mDb = AppDatabaseManager.getInstance(context)
				.openDatabase();
		if (mDb != null) {
			// PushIdInfo, ADVERTISETABLE, AppJson, ServicePullInfo, ServicePullPolicy and appPull
			// keep their rows; they have their own clear methods or none.
			String[] sqls = new String[] { "delete from UserInfo;",
					"delete from ApplicationInfo;", "delete from PageInfo;",
					"delete from EventInfo;", "delete from WakeInfo;",
					"delete from CampaignInfo;", };
			for (String sql : sqls) {
				mDb.execSQL(sql);
			}
			AppDatabaseManager.getInstance(context).closeDatabase();
		}
	}

}

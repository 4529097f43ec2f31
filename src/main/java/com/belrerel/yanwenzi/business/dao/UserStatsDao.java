/*
 * Keeps four local tables: tb_user holds one user record, tb_count holds a count per expression
 * id, tb_update holds a count per category plus its parent id, and tb_sign lists sign dates.
 * increaseCount and increaseUpdate read the current count, then either write it back one higher or
 * insert a new row starting at 1. Per-parent totals are sums over the categories stored under that
 * parent. The sign methods skip all database work when helperDb is null and return empty results.
 */
package com.belrerel.yanwenzi.business.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrerel.yanwenzi.business.model.CountModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.db.AppDatabases;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息统计数据DAO<br>
 * <p>
 * 表名：tb_user：用户信息
 * 
 * <p>
 * 表名：tb_count：
 * <ul>
 * <li>id：表情Id
 * <li>count：统计次数
 * </ul>
 * 
 * <p>
 * 表名：tb_update：
 * <ul>
 * <li>categoryid：表情分类Id
 * <li>parentid：分类上级Id
 * <li>count：未统计数
 * </ul>
 * 
 * <p>
 * 表名：tb_sign：<br>
 * 签到日期表
 * <ul>
 * <li>date：签到日期
 * </ul>
 */
public class UserStatsDao extends AppDatabases {

	private static UserStatsDao instance;

	/**
	 * Lazily creates the shared instance on first use and returns it afterwards.
	 */
	public static UserStatsDao getInstance() {
		if (instance == null) {
			instance = new UserStatsDao();
		}
		return instance;
	}

	/**
	 * 用户信息
	 * @param userModel 用户信息类
	 */
	public void saveUser(UserModel userModel) {
		// Clearing first keeps tb_user at a single row, so getUser reads the user saved last.
		clearUser();
		ContentValues values = new ContentValues();
		values.put("userid", userModel.getId());
		values.put("adpay", userModel.getAdpay());
		values.put("email", userModel.getEmail());
		values.put("userface", userModel.getUserface());
		values.put("nickname", userModel.getNickname());
		values.put("sex", userModel.getSex());
		values.put("birthday", userModel.getBirthday());
		values.put("housebg", userModel.getHousebg());
		values.put("myword", userModel.getMyword());
		values.put("vip_status", userModel.getVipStatus());
		values.put("vip_end_time", userModel.getVipEndTime());

		helperDb.insertOrThrow("tb_user", null, values);
	}
	
	/**
	 * 更新个性签名
	 * @param userId    userid
	 * @param userword  个性签名
	 */
	public void updateMyword(String userId, String userword){
		ContentValues values = new ContentValues();
		values.put("myword", userword);
		String conditions = "userid=?";
		String[] conditionsArgs = new String[] { userId };
		// Changes only the myword column of rows whose userid matches; nothing happens when no
		// such row exists.
		helperDb.update("tb_user", values, conditions,
				conditionsArgs);
	}

	/**
	 * 清空原有的用户信息，一条用户记录信息 保存最新的
	 */
	public void clearUser() {
		helperDb.delete("tb_user", "", null);
	}

	/**
	 * 获取用户信息
	 */
	public UserModel getUser() {
		String condition = "";
		String[] conditionArgs = new String[] {};
		// A fresh model is returned even when tb_user is empty, with fields left at their
		// defaults; with several rows each overwrites the same model, so the last one read wins.
		UserModel userModel = new UserModel();
		Cursor cursor = helperDb.query("tb_user", null,
				condition, conditionArgs, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				userModel.setId(cursor.getString(cursor
						.getColumnIndex("userid")));
				userModel.setAdpay(cursor.getInt(cursor
						.getColumnIndex("adpay")));
				userModel.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));
				userModel.setUserface(cursor.getString(cursor
						.getColumnIndex("userface")));
				userModel.setNickname(cursor.getString(cursor
						.getColumnIndex("nickname")));
				userModel.setSex(cursor.getInt(cursor
						.getColumnIndex("sex")));
				userModel.setBirthday(cursor.getString(cursor
						.getColumnIndex("birthday")));
				userModel.setHousebg(cursor.getString(cursor
						.getColumnIndex("housebg")));
				userModel.setMyword(cursor.getString(cursor
						.getColumnIndex("myword")));
				userModel.setVipStatus(cursor.getInt(cursor
						.getColumnIndex("vip_status")));
				userModel.setVipEndTime(cursor.getLong(cursor
						.getColumnIndex("vip_end_time")));
			}
		}

		if (cursor != null){
			cursor.close();
		}
		return userModel;
	}

	/**
	 * 插入单个表情统计数据<br>
	 * 
	 * @param id
	 *            表情id
	 */
	public void insertCount(long id) {

		ContentValues values = new ContentValues();
		values.put("id", id);
		// A new row starts at 1, so the first increaseCount for an id leaves its count at 1.
		values.put("count", 1);

		helperDb.insertOrThrow("tb_count", null, values);
	}

	/**
	 * 单个表情统计数据自增<br>
	 * 
	 * @param id
	 *            表情id
	 */
	public void increaseCount(long id) {

		// A count of 0, which getCountById returns when no row exists, leads to insertCount;
		// otherwise the value rises by one, for example 3 becomes 4, and is written back.
		long curCount = getCountById(id);
		if (curCount > 0) {
			ContentValues values = new ContentValues();
			curCount++;
			values.put("count", curCount);
			String where = "id=?";
			String[] whereArgs = new String[] { String.valueOf(id) };
			helperDb.update("tb_count", values, where,
					whereArgs);
		} else {
			insertCount(id);
		}
	}

	/**
	 * 获取单个表情的统计数据<br>
	 * 
	 * @param id
	 *            表情id
	 * @return 该表情统计个数<br>
	 */
	public long getCountById(long id) {
		String condition = "id = ? ";
		String[] conditionArgs = new String[] { String.valueOf(id) };

		// Starts at 0 so a missing id yields 0; if several rows matched, the last one read is
		// returned.
		long count = 0;
		Cursor cursor = null;

		cursor = helperDb.query("tb_count", null, condition,
				conditionArgs, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				count = cursor.getLong(cursor
						.getColumnIndex("count"));
			}
		}
		if (cursor != null)
			cursor.close();
		return count;
	}

	/**
	 * 获取全部统计数据<br>
	 */
	public List<CountModel> getAllCounts() {
		List<CountModel> models = new ArrayList<CountModel>();
		Cursor cursor = null;

		cursor = helperDb.query("tb_count", null, null, null,
				null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// One CountModel per tb_count row, in cursor order, with id and count copied as
				// longs.
				CountModel countModel = new CountModel();
				countModel.setId(cursor.getLong(cursor
						.getColumnIndex("id")));
				countModel.setCount(cursor.getLong(cursor
						.getColumnIndex("count")));
				models.add(countModel);
			}
		}

		if (cursor != null)
			cursor.close();

		return models;
	}

	/**
	 * 清空所有统计表记录
	 */
	public void clearCounts() {
		helperDb.delete("tb_count", "", null);
	}

	/**
	 * 插入单个表情包未统计数据<br>
	 * 
	 * @param categoryId
	 *            表情分类id
	 */
	public void insertUpdate(int categoryId) {
		ContentValues values = new ContentValues();
		values.put("categoryid", categoryId);
		// 查找分类数据，获取该分类的父分类id
		values.put("parentid", ExpressionDatabase.getInstance().getCategory(categoryId).getParentid());
		values.put("count", 1);

		helperDb.insertOrThrow("tb_update", null, values);
	}

	/**
	 * 某个表情包未统计数据自增<br>
	 * 
	 * @param categoryId
	 *            表情分类id
	 */
	public void increaseUpdate(int categoryId) {

		// Same read-then-write steps as increaseCount, keyed by categoryid: a new category is
		// inserted at 1, and an existing one goes from n to n + 1.
		long curCount = getUpdateCountByCategory(categoryId);
		if (curCount > 0) {
			ContentValues values = new ContentValues();
			curCount++;
			values.put("count", curCount);
			String where = "categoryid=?";
			String[] whereArgs = new String[] { String.valueOf(categoryId) };
			helperDb.update("tb_update", values, where,
					whereArgs);
		} else {
			insertUpdate(categoryId);
		}
	}

	/**
	 * 根据上级分类id，获取该分支下总的未统计<br>
	 * 
	 * @param parentId
	 *            上级分类id
	 */
	public long getUpdateCountByParent(int parentId) {
		String condition = "parentid = ? ";
		String[] conditionArgs = new String[] { String.valueOf(parentId) };

		long count = 0;
		Cursor cursor = null;

		cursor = helperDb.query("tb_update", null, condition,
				conditionArgs, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Adds the counts of every category under the parent, for example counts 2 and 5
				// give 7; no matching rows give 0.
				count += cursor.getLong(cursor
						.getColumnIndex("count"));
			}
		}
		if (cursor != null)
			cursor.close();
		return count;
	}

	/**
	 * 根据分类id获取未统计数量
	 * 
	 * @param categoryId
	 *            分类id
	 */
	public long getUpdateCountByCategory(int categoryId) {
		String condition = "categoryid = ? ";
		String[] conditionArgs = new String[] { String.valueOf(categoryId) };

		long count = 0;
		Cursor cursor = null;

		cursor = helperDb.query("tb_update", null, condition,
				conditionArgs, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Keeps the value of the last matching row, or 0 when none match.
				count = cursor.getLong(cursor
						.getColumnIndex("count"));
			}
		}
		if (cursor != null)
			cursor.close();
		return count;
	}

	/**
	 * 删除指定分类的未统计记录
	 * 
	 * @param categoryId
	 *            分类id
	 * 
	 * @return 删除的记录数
	 */
	public int deleteUpdateByCategory(int categoryId) {
		String where = "categoryid = ?";
		// Returns the number of rows removed, 0 when the category had none.
		return helperDb.delete("tb_update", where, new String[] { Integer.toString(categoryId) });
	}
	
	/**
	 * 添加一个日期<br>
	 * 
	 * @param date 
	 */
	public void addSign(String date) {
		// With a null helperDb the date is dropped; duplicates are not checked, so the same date
		// twice adds two rows unless hasSign is tested first.
		if (helperDb != null) {
			ContentValues values = new ContentValues();
			values.put("date", date);

			helperDb.insertOrThrow("tb_sign", null, values);
		}
	}
	
	/**
	 * 检查签到表里是否已经插入了特定日期<br>
	 * 
	 * @param date 
	 * @return true：已经插入了，false：还没有插入
	 */
	public boolean hasSign(String date) {
		String condition = "date = ? ";
		String[] conditionArgs = new String[] { date };
		
		Cursor cursor = null;
		boolean hasSign = false;

		if(helperDb != null) {
			cursor = helperDb.query("tb_sign", null, condition,
					conditionArgs, null, null, null, null);
			
			// True as soon as the cursor has a first row, so any number of matches gives true; a
			// null helperDb gives false.
			hasSign = (cursor != null && cursor.moveToNext());
		}
		
		if (cursor != null)
			cursor.close();
		
		return hasSign;
	}
	
	/**
	 * 获取签到的总次数<br>
	 * 
	 * @return int
	 */
	public int getSignCount() {
		Cursor cursor = null;
		int count = 0;
		if(helperDb != null) {
			cursor = helperDb.query("tb_sign", null, "", null,
					null, null, null, null);
			
			// Counts cursor rows rather than reading a stored value, so each stored date,
			// duplicates included, adds one.
			count = (cursor != null ? cursor.getCount() : 0);
		}
		
		if (cursor != null)
			cursor.close();
		
		return count;
	}
	
	/**
	 * 获取所有签到的日期<br>
	 * 
	 * @return String date1,date2,date3,...
	 */
	public String getSignDates() {
		Cursor cursor = null;
		StringBuilder dates = new StringBuilder();
		if(helperDb != null) {
			cursor = helperDb.query("tb_sign", null, "", null,
					null, null, null, null);
			
			if (cursor != null) {
				int index = cursor.getColumnIndex("date");
				while(cursor.moveToNext()) {
					String date = cursor.getString(index);
					// 将日期加入数组
					dates.append("," + date);
				}
			}
		}
		
		if (cursor != null)
			cursor.close();
		
		String res = dates.toString();
		// Cuts that leading comma, turning ",a,b" into "a,b"; with no dates the empty string is
		// returned.
		if (!StringUtils.isEmpty(res))
			return res.substring(1);
		else 
			return "";
	}
	
	/**
	 * 清空所有签到表记录
	 */
	public void clearSigns() {
		// Deletes every sign date, and does nothing when helperDb is null.
		if (helperDb != null)
			helperDb.delete("tb_sign", "", null);
	}
}

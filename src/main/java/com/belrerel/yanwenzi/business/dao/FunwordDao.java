/*
 * Stores FunwordModel records in five local tables: tb_collection for collected items, tb_cache
 * and tb_newestcache for two cached lists, tb_like for liked ids and tb_work for works. Each table
 * has its own save, read and clear or remove methods. Writes map model getters to column names,
 * and reads map the same column names back to setters, so a column added on one side must also be
 * added on the other. Every method goes through the helperDb handle inherited from AppDatabases,
 * reached through the shared instance from getInstance. Save methods only append rows, so
 * replacing a stored list takes the matching clear call before the save.
 */
package com.belrerel.yanwenzi.business.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.common.db.AppDatabases;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义收藏的开心一刻DAO<br>
 * 
 * 本地缓存的开心一刻DAO<br>
 * 
 * 本地缓存的最新上传的开心一刻DAO<br>
 * 
 * 点赞过的开心一刻DAO<br>
 * 
 * 我的作品DAO<br>
 */
public class FunwordDao extends AppDatabases{
	
	/**
	 * Single shared instance, created by the first getInstance call and reused by every later one.
	 */
	private static FunwordDao instance;
	
	/**
	 * Lazily creates the instance on first use and returns that same object on every later call.
	 */
	public static FunwordDao getInstance(){
		if(instance == null){
			instance = new FunwordDao();
		}
		return instance;
	}
	
	/**
	 * 添加收藏
	 * @param funwordModel
	 */
	public void insertCollection(FunwordModel funwordModel) {
		 // Copies twelve model fields into tb_collection columns; getCollections reads these same
		 // names back, with authorhousebg going to the author background field.
		 ContentValues values = new ContentValues();
		 values.put("id", funwordModel.getId());
		 values.put("collectid", funwordModel.getCollectid());
		 values.put("title", funwordModel.getTitle());
		 values.put("content", funwordModel.getContent());
		 values.put("authorid", funwordModel.getAuthorId());
		 values.put("authorname", funwordModel.getAuthorName());
		 values.put("authorface", funwordModel.getAuthorFace());
		 values.put("authorword", funwordModel.getAuthorword());
		 values.put("authorhousebg", funwordModel.getAuthorbackground());
		 values.put("likecount", funwordModel.getLikeCount());
		 values.put("sharecount", funwordModel.getShreCount());
		 values.put("commentcount", funwordModel.getCommentCount());
		 // No isCollected check is made here, so inserting the same id twice leaves two rows;
		 // check isCollected first where one row per id is needed.
		 helperDb.insertOrThrow("tb_collection", null, values);
	}
	
	/**
	 * 根据id，判断是否已经收藏
	 */
	public boolean isCollected(String id) {
		 // The id is bound as a query argument rather than joined into the SQL text, and must
		 // match exactly.
		 String condition = "id=?";
		 Cursor cursor = helperDb.query("tb_collection", null, condition, new String[] {id}, null, null, null);
		 boolean exist = false;
		 if (cursor != null) {
			 // The loop body only runs for matching rows, so exist ends true for one or more
			 // matches and false for none.
			 while (cursor.moveToNext()) {
				 exist = true;
			 }
		 }
		 cursor.close();
		 return exist;
	 }
	
	/**
	 * 取收藏列表
	 */
	public List<FunwordModel> getCollections() {
		List<FunwordModel> modelList = new ArrayList<FunwordModel>();
		 String condition = "";
		 // An empty condition with no arguments is passed to the Android query API as no WHERE
		 // clause, so every collected row is read.
		 Cursor cursor = helperDb.query("tb_collection", null, condition, new String[] {}, null, null, null);
		 if (cursor != null) {
			 while (cursor.moveToNext()) {
				 FunwordModel funwordModel = new FunwordModel();
				 funwordModel.setId(cursor.getString(cursor.getColumnIndex("id")));
				 funwordModel.setCollectid(cursor.getString(cursor.getColumnIndex("collectid")));
				 funwordModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				 funwordModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
				 funwordModel.setAuthorId(cursor.getString(cursor.getColumnIndex("authorid")));
				 funwordModel.setAuthorName(cursor.getString(cursor.getColumnIndex("authorname")));
				 funwordModel.setAuthorFace(cursor.getString(cursor.getColumnIndex("authorface")));
				 funwordModel.setAuthorword(cursor.getString(cursor.getColumnIndex("authorword")));
				 funwordModel.setAuthorbackground(cursor.getString(cursor.getColumnIndex("authorhousebg")));
				 funwordModel.setLikeCount(cursor.getInt(cursor.getColumnIndex("likecount")));
				 funwordModel.setShreCount(cursor.getInt(cursor.getColumnIndex("sharecount")));
				 funwordModel.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentcount")));
				 // Each model goes to the front of the list, so the result reverses the cursor's
				 // order: rows read as A, B, C come back as C, B, A.
				 modelList.add(0, funwordModel);
			 }
		 }
		 cursor.close();
		 return modelList;
	}
	
	/**
	 * 移除收藏
	 * @param id
	 */
	public void removeCollection(String id) {
		 // Deletes every row with this id, so duplicates from repeated insertCollection calls all
		 // go at once.
		 String where = "id = ?";
         helperDb.delete("tb_collection", where, new String[] {id});
	}
	
	/**
	 * 删除所有收藏
	 */
	public void clearCollections(){
		String where = "";
        // An empty where clause with no arguments deletes every row of tb_collection.
        helperDb.delete("tb_collection", where, null);
	}
	

	/**
	 * 保存缓存<br>
	 */
	public void saveCache(List<FunwordModel> funwords) {
		// Appends one row per model in list order; an empty list writes nothing, and older rows
		// stay unless clearCache ran first.
		for (int i = 0; i < funwords.size(); i++) {
			ContentValues values = new ContentValues();
			FunwordModel model = funwords.get(i);
			// Only eleven fields are cached; collectid, authorword and the author background are
			// not stored, so getCache does not set them.
			values.put("id", model.getId());
			values.put("title", model.getTitle());
			values.put("content", model.getContent());
			values.put("authorid", model.getAuthorId());
			values.put("authorname", model.getAuthorName());
			values.put("authorface", model.getAuthorFace());
			values.put("likecount", model.getLikeCount());
			values.put("sharecount", model.getShreCount());
			values.put("commentcount", model.getCommentCount());
			values.put("publishtime", model.getPublishTime());
			values.put("showdate", model.getShowdate());
			// Each row is its own insert with no transaction around the loop, so a failure part
			// way leaves the rows already written in place.
			helperDb.insertOrThrow("tb_cache", null, values);
		}
	}

	/**
	 * 获取缓存数据
	 */
	public List<FunwordModel> getCache() {
		List<FunwordModel> modelList = new ArrayList<FunwordModel>();
		String condition = "";
		// Reads every tb_cache row with no ORDER BY and keeps the cursor's order, unlike
		// getCollections.
		Cursor cursor = helperDb.query("tb_cache", null, condition, new String[] {}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				FunwordModel funwordModel = new FunwordModel();
				funwordModel.setId(cursor.getString(cursor.getColumnIndex("id")));
				funwordModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				funwordModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
				funwordModel.setAuthorId(cursor.getString(cursor.getColumnIndex("authorid")));
				funwordModel.setAuthorName(cursor.getString(cursor.getColumnIndex("authorname")));
				funwordModel.setAuthorFace(cursor.getString(cursor.getColumnIndex("authorface")));
				funwordModel.setLikeCount(cursor.getInt(cursor.getColumnIndex("likecount")));
				funwordModel.setShreCount(cursor.getInt(cursor.getColumnIndex("sharecount")));
				funwordModel.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentcount")));
				funwordModel.setShowdate(cursor.getInt(cursor.getColumnIndex("showdate")));
				funwordModel.setPublishTime(cursor.getString(cursor.getColumnIndex("publishtime")));
				modelList.add(funwordModel);
			}
		}
		cursor.close();
		return modelList;
	}

	/**
	 * 清空缓存数据
	 */
	public void clearCache() {
		// Removes all rows of tb_cache; run it before saveCache to replace rather than extend the
		// cached list.
		helperDb.delete("tb_cache", "", null);
	}
	
	/**
	 * 保存缓存<br>
	 * 用户最新上传的开心一刻缓存<br>
	 */
	public void saveNewestCache(List<FunwordModel> funwords) {
		// Same column mapping as saveCache, but into tb_newestcache, so the two cached lists are
		// stored and cleared apart.
		for (int i = 0; i < funwords.size(); i++) {
			ContentValues values = new ContentValues();
			FunwordModel model = funwords.get(i);
			values.put("id", model.getId());
			values.put("title", model.getTitle());
			values.put("content", model.getContent());
			values.put("authorid", model.getAuthorId());
			values.put("authorname", model.getAuthorName());
			values.put("authorface", model.getAuthorFace());
			values.put("likecount", model.getLikeCount());
			values.put("sharecount", model.getShreCount());
			values.put("commentcount", model.getCommentCount());
			values.put("publishtime", model.getPublishTime());
			values.put("showdate", model.getShowdate());
			helperDb.insertOrThrow("tb_newestcache", null, values);
		}
	}
	
	/**
	 * 获取用户最新上传的开心一刻记录
	 */
	public List<FunwordModel> getNewestCache() {
		List<FunwordModel> modelList = new ArrayList<FunwordModel>();
		String condition = "";
		// Reads all tb_newestcache rows in cursor order, with the same mapping as getCache.
		Cursor cursor = helperDb.query("tb_newestcache", null, condition, new String[] {}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				FunwordModel funwordModel = new FunwordModel();
				funwordModel.setId(cursor.getString(cursor.getColumnIndex("id")));
				funwordModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				funwordModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
				funwordModel.setAuthorId(cursor.getString(cursor.getColumnIndex("authorid")));
				funwordModel.setAuthorName(cursor.getString(cursor.getColumnIndex("authorname")));
				funwordModel.setAuthorFace(cursor.getString(cursor.getColumnIndex("authorface")));
				funwordModel.setLikeCount(cursor.getInt(cursor.getColumnIndex("likecount")));
				funwordModel.setShreCount(cursor.getInt(cursor.getColumnIndex("sharecount")));
				funwordModel.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentcount")));
				funwordModel.setShowdate(cursor.getInt(cursor.getColumnIndex("showdate")));
				funwordModel.setPublishTime(cursor.getString(cursor.getColumnIndex("publishtime")));
				modelList.add(funwordModel);
			}
		}
		cursor.close();
		return modelList;
	}
	
	/**
	 * 清空最新上传的本地缓存数据
	 */
	public void clearNewestCache() {
		// Clears only tb_newestcache; tb_cache is left as it is.
		helperDb.delete("tb_newestcache", "", null);
	}
	
	/**
	 * 进行“添加点赞记录”操作
	 * @param funId
	 */
	public void addLike(String funId){
		 // tb_like holds just the funid column; nothing checks for an existing row, so two calls
		 // for one id leave two rows.
		 ContentValues values = new ContentValues();
		 values.put("funid", funId);
		 helperDb.insertOrThrow("tb_like", null, values);
	}
	
	/**
	 * 进行“删除点赞记录”操作
	 * @param funId
	 */
	public void removeLike(String funId){
		 String where = "funid = ?";
        // Removes every row for this funid, so repeated addLike rows all go together and isLiked
        // then returns false.
        helperDb.delete("tb_like", where, new String[] {funId});
	}
	
	/**
	 * 根据id，判断是否点赞
	 */
	public boolean isLiked(String funId) {
		 String condition = "funid=?";
		 Cursor cursor = helperDb.query("tb_like", null, condition, new String[] {funId}, null, null, null);
		 boolean exist = false;
		 if (cursor != null) {
			 // exist turns true on any matching row, so one or several likes for the id give the
			 // same result.
			 while (cursor.moveToNext()) {
				 exist = true;
			 }
		 }
		 cursor.close();
		 return exist;
	}
	
	/**
	 * 保存我的作品<br>
	 */
	public void saveWorks(List<FunwordModel> funwords) {
		// Works use their own eight columns, including createtime and status, which the other
		// tables lack; rows are appended one per model.
		for (int i = 0; i < funwords.size(); i++) {
			ContentValues values = new ContentValues();
			FunwordModel model = funwords.get(i);
			values.put("id", model.getId());
			values.put("content", model.getContent());
			values.put("createtime", model.getCreateTime());
			values.put("publishtime", model.getPublishTime());
			values.put("likecount", model.getLikeCount());
			values.put("sharecount", model.getShreCount());
			values.put("commentcount", model.getCommentCount());
			values.put("status", model.getStatus());
			helperDb.insertOrThrow("tb_work", null, values);
		}
	}
	
	/**
	 * 获取我的作品信息
	 */
	public List<FunwordModel> getWorks() {
		List<FunwordModel> modelList = new ArrayList<FunwordModel>();
		String condition = "";
		// Reads every tb_work row in cursor order and restores the same eight fields that
		// saveWorks stored.
		Cursor cursor = helperDb.query("tb_work", null, condition, new String[] {}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				FunwordModel funwordModel = new FunwordModel();
				funwordModel.setId(cursor.getString(cursor.getColumnIndex("id")));
				funwordModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
				funwordModel.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
				funwordModel.setPublishTime(cursor.getString(cursor.getColumnIndex("publishtime")));
				funwordModel.setLikeCount(cursor.getInt(cursor.getColumnIndex("likecount")));
				funwordModel.setShreCount(cursor.getInt(cursor.getColumnIndex("sharecount")));
				funwordModel.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentcount")));
				funwordModel.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				modelList.add(funwordModel);
			}
		}
		cursor.close();
		return modelList;
	}
	
	/**
	 * 清空我的作品缓存数据
	 */
	public void clearWorks() {
		// Deletes all rows of tb_work, such as before saveWorks writes a fresh list.
		helperDb.delete("tb_work", "", null);
	}
	
	/**
	 * 删除一条我的作品缓存数据
	 */
	public void removeWork(String id) {
		 // Deletes only the work rows whose id matches and leaves the rest of tb_work.
		 String where = "id = ?";
        helperDb.delete("tb_work", where, new String[] { id });
	}
}

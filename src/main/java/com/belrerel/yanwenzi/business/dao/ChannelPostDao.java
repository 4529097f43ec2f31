/*
 * Reads and writes four tables through the helperDb handle inherited from AppDatabases: tb_channel
 * and tb_post hold copies of channel and post models, tb_post_like records which post ids were
 * liked, and tb_report records id/type pairs. One shared instance is reached through getInstance.
 * Each has-method looks up an id and reports whether any row came back, so callers can test before
 * the matching insert, which uses insertOrThrow. List methods rebuild models from every row using
 * the models' parseFromSqlite readers.
 */
package com.belrerel.yanwenzi.business.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.common.db.AppDatabases;

import java.util.ArrayList;
import java.util.List;

public class ChannelPostDao extends AppDatabases {

	/**
	 * Created on the first getInstance call and returned to every later caller.
	 */
	private static ChannelPostDao instance;
	public static ChannelPostDao getInstance() {
		if (instance==null)
			instance = new ChannelPostDao();
		return instance;
	}
	
	/**
	 * 插入一条主题数据
	 */
	public void insertChannel(final ChannelModel channelModel) {
		// Column names here must match those read back by ChannelModel.parseFromSqlite in
		// getChannels; postnumber starts from getPostNumber.
		ContentValues values = new ContentValues();
		values.put("id", channelModel.getChannelId());
		values.put("name", channelModel.getChannelName());
		values.put("face", channelModel.getChannelFace());
		values.put("tag", channelModel.getChannelTag());
		values.put("summary", channelModel.getChannelSummary());
		values.put("postnumber", channelModel.getPostNumber());
		helperDb.insertOrThrow("tb_channel", null, values);		
	}
	
	/**
	 * 返回所有主题数据
	 */
	public List<ChannelModel> getChannels() {
		// An empty selection with empty arguments matches every row, so the list holds one model
		// per tb_channel row and is empty for an empty table.
		List<ChannelModel> channelList = new ArrayList<ChannelModel>();
		String sql = "";
		String[] args = new String[] {};
		Cursor cursor = helperDb.query("tb_channel", null, sql,
				args, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChannelModel model = new ChannelModel();
				// parseFromSqlite reads the row the cursor currently points at, so it has to run
				// inside the moveToNext loop; the model created on the line above is replaced.
				model = ChannelModel.parseFromSqlite(cursor);
				channelList.add(model);
			}
		}
		cursor.close();
		return channelList;
	}
	
	/***
	 * 更新主题帖子数据
	 */
	public void updateChannelPostNumber(final ChannelModel channelModel) {
		ContentValues values = new ContentValues();
		// The stored count comes from getPostUpdateNumber, not from the getPostNumber used at
		// insert, and only the postnumber column of the row with a matching id changes; for
		// example, channel 12 binds args {"12"}.
		values.put("postnumber", channelModel.getPostUpdateNumber());
		String sql = "id=?";
		String[] args = new String[] { String.valueOf(channelModel.getChannelId()) };
		helperDb.update("tb_channel", values, sql, args);
	}
	
	
	/**
	 * 根据 channelId 判断数据库是否存在该 channelId
	 */
	public boolean hasChannel(int channelId){
		// flag turns true once any row matches the id, so several rows with the same id still just
		// give true.
		boolean flag = false;
		String sql = "id=?";
		String[] args = new String[] { String.valueOf(channelId) };
		Cursor cursor = helperDb.query("tb_channel", null, sql,
				args, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				flag = true;
			}
		}
		cursor.close();
		return flag;
	}

	/**
	 * 根据ID删除一条记录
	 */
	public void deleteChannel(final int channelId) {					 
		String sql = "id = ?";
		String[] args = new String[] { String.valueOf(channelId)};
		helperDb.delete("tb_channel", sql, args);
	}
	
	/**
	 * 删除所有记录数据
	 */
	public  void  deleteAllChannels(){
		String sql = "";
		// An empty where clause applies no filter, so every tb_channel row is removed.
		helperDb.delete("tb_channel", sql, null);
	}
	
	
	/**********************************************************
	 * 关于帖子的独立保存站
	 * *********************************************************/
	/**
	 * 插入一条帖子数据
	 */
	public void insertPost(final PostModel postModel) {
		ContentValues values = new ContentValues();
		values.put("id", postModel.getId());
		values.put("name", postModel.getName());
		values.put("content", postModel.getContent());
		values.put("createtime", postModel.getCreatetime());
		values.put("comments", postModel.comments);
		values.put("likes", postModel.getLikes());
		values.put("tag", postModel.getTag());
		// getUser() must return a non-null user, since its id, nickname and face are copied into
		// the flat userid, username and userface columns.
		values.put("userid", postModel.getUser().getId());
		values.put("username", postModel.getUser().getNickname());
		values.put("userface", postModel.getUser().getUserface());
		helperDb.insertOrThrow("tb_post", null, values);		
	}
	
	/**
	 * 返回所有帖子数据
	 */
	public List<PostModel> getPosts() {
		// Same full-table read as getChannels, with each row parsed by PostModel.parseFromSqlite.
		List<PostModel> postList = new ArrayList<PostModel>();
		String sql = "";
		String[] args = new String[] {};
		Cursor cursor = helperDb.query("tb_post", null, sql,
				args, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PostModel model = new PostModel();
				model = PostModel.parseFromSqlite(cursor);
				postList.add(model);
			}
		}
		cursor.close();
		return postList;
	}
	
	
	/**
	 * 根据 postId 判断数据库是否存在该 postId
	 */
	public boolean hasPost(int postId){
		boolean flag = false;
		String sql = "id=?";
		String[] args = new String[] { String.valueOf(postId) };
		Cursor cursor = helperDb.query("tb_post", null, sql,
				args, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				flag = true;
			}
		}
		cursor.close();
		return flag;
	}

	/**
	 * 根据ID删除一条帖子记录
	 */
	public void deletePost(final int postId) {					 
		String sql = "id = ?";
		String[] args = new String[] { String.valueOf(postId)};
		helperDb.delete("tb_post", sql, args);
	}
	
	/**
	 * 删除所有帖子记录数据
	 */
	public  void  deleteAllPosts(){
		String sql = "";
		// The empty where clause removes all tb_post rows.
		helperDb.delete("tb_post", sql, null);
	}
	
	/**********************************************************
	 *  tb_post_like  数据存储类
	 * *********************************************************/
	/**
	 * 插入记录
	 */
	public void insertPostLike(int postId) {
		// A row holding the post id marks that post as liked; deletePostLike removes the mark and
		// hasPostLike tests for it.
		ContentValues values = new ContentValues();
		values.put("id", postId);
		helperDb.insertOrThrow("tb_post_like", null, values);		
	}
	
	/**
	 * 删除记录
	 */
	public void deletePostLike(final int postId) {					 
		String sql = "id = ?";
		String[] args = new String[] { String.valueOf(postId)};
		helperDb.delete("tb_post_like", sql, args);
	}
	
	/**
	 * 判断帖子是否已经喜欢过 
	 */
	public boolean hasPostLike(int postId) {		
		boolean flag = false;
		String sql = "id=?";
		String[] args = new String[] { String.valueOf(postId) };
		Cursor cursor = helperDb.query("tb_post_like", null, sql,
				args, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				flag = true;
			}
		}
		cursor.close();
		return flag;
	}
	
	
	/***
	 * 插入一条 tb_report 记录（id 与 type）
	 */
	public void  insertReport(int commentId ,int clickType){
		// A report is identified by the id and type together, so the same id can be stored once
		// for each different type.
		ContentValues values = new ContentValues();
		values.put("id", commentId);
		values.put("type", clickType);
		helperDb.insertOrThrow("tb_report", null, values);	
	}
	
	
	/***
	 * 判断 tb_report 中是否已存在该 id 与 type 的记录
	 */
	public boolean hasReport(int commentId,int clickType){
		boolean flag = false;
		// Both columns must match, so hasReport(5, 2) binds {"5", "2"} and does not see a row
		// stored for id 5 with type 1.
		String sql = "id=? and type=?";
		String[] args = new String[] { String.valueOf(commentId) ,String.valueOf(clickType)};
		Cursor cursor = helperDb.query("tb_report", null, sql,
				args, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				flag = true;
			}
		}
		cursor.close();
		return flag;
	}
}

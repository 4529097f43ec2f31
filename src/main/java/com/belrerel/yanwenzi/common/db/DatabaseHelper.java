/*
 * Defines the schema of the helper-managed database at schema version 9. onCreate creates every
 * table with if not exists. onUpgrade drops and rebuilds the cache table, re-runs onCreate to add
 * tables that older installs lack, and adds columns according to the old version.
 */
package com.belrerel.yanwenzi.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库helper
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// The version number passed here must be raised whenever the schema changes, so that
		// onUpgrade runs on existing installs.
		super(context, "miaowu.db", null,9);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses if not exists, which lets onUpgrade call this method on a database
		// that already has most of its tables.
		db.execSQL("create table if not exists tb_download(pid integer primary key,appid varchar(50),serviceid varchar(50),size long,status integer);");
		db.execSQL("create table if not exists tb_user(pid integer primary key,userid varchar(50),adpay integer, email varchar(50),userface varchar(50),nickname varchar(50),sex integer,birthday varchar(50),myword varchar(100),housebg varchar(100),vip_status integer,vip_end_time integer);");
		db.execSQL("create table if not exists tb_collection(pid integer primary key,collectid varchar(50),id varchar(50),title varchar(50),content varchar(50),authorid varchar(50),authorname varchar(50),authorface varchar(100),authorword varchar(100),authorhousebg varchar(100),likecount integer,sharecount integer,commentcount integer)");
		db.execSQL("create table if not exists tb_cache(pid integer primary key,id varchar(50),title varchar(50),content varchar(50),authorid varchar(50),authorname varchar(50),authorface varchar(100),likecount integer,sharecount integer,commentcount integer,publishtime varchar(100),showdate integer)");
		db.execSQL("create table if not exists tb_newestcache(pid integer primary key,id varchar(50),title varchar(50),content varchar(50),authorid varchar(50),authorname varchar(50),authorface varchar(100),likecount integer,sharecount integer,commentcount integer,publishtime varchar(100),showdate integer)");	
		db.execSQL("create table if not exists tb_like(pid integer primary key,funid varchar(50))");	
		db.execSQL("create table if not exists tb_work(pid integer primary key,id varchar(50),content varchar(50),createtime varchar(50),publishtime varchar(50),likecount integer, sharecount integer,commentcount integer,status integer)");	
		db.execSQL("create table if not exists tb_count(pid integer primary key,id long,count long)");	
		db.execSQL("create table if not exists tb_update(pid integer primary key,categoryid integer,parentid integer,count integer)");	
		db.execSQL("create table if not exists tb_channel(pid integer primary key,id integer,name varchar(100),face varchar(100),tag varchar(50),summary varchar(200),postnumber long)");	
		db.execSQL("create table if not exists tb_post(pid integer primary key,id integer,name varchar(100),content varchar(200),createtime varchar(50),comments long,likes long,tag varchar(100),userid varchar(50),username varchar(50),userface varchar(100))");	
		db.execSQL("create table if not exists tb_post_like(pid integer primary key,id integer)");	
		db.execSQL("create table if not exists tb_report(pid integer primary key,id integer,type integer)");
		db.execSQL("create table if not exists tb_sign(pid integer primary key,date varchar(100))");

		// Keys on _id with AUTOINCREMENT, unlike the pid keys of the other tables.
		db.execSQL("create table if not exists tb_task " +
				"( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "app_package text,"//包名
				+ "is_upload text"//是否已经上传
				+") ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cache table is dropped on every upgrade, losing its rows, and onCreate recreates it
		// with the current columns.
		db.execSQL("DROP TABLE IF EXISTS tb_cache");
		// Creates only tables the old version lacked; tables that already exist keep their old
		// columns, which is why the ALTER statements follow.
		onCreate(db);
		// The checks are cumulative, not exclusive: an upgrade from version 3 runs this block and
		// also those for 4, 5 and 8. SQLite rejects adding a column that already exists, so each
		// column added here has to be absent from its table at this point.
		if(oldVersion<=3){
			db.execSQL("ALTER TABLE tb_user add myword varchar(100)");
			db.execSQL("ALTER TABLE tb_user add housebg varchar(100)");
			db.execSQL("ALTER TABLE tb_collection add commentcount integer ");
			db.execSQL("ALTER TABLE tb_work add commentcount integer ");
		}
		if(oldVersion<=4){
			db.execSQL("ALTER TABLE tb_download add size long");
			db.execSQL("ALTER TABLE tb_download add status integer");
		}
		if(oldVersion<=5){
			db.execSQL("ALTER TABLE tb_collection add authorid varchar(50) ");
			db.execSQL("ALTER TABLE tb_collection add authorhousebg varchar(100) ");
			db.execSQL("ALTER TABLE tb_collection add authorword varchar(100) ");	
		}
		// Every upgrade passes this check, because onUpgrade only runs when the old version is
		// below 9.
		if(oldVersion<=8){
			db.execSQL("ALTER TABLE tb_user add vip_status integer");
			db.execSQL("ALTER TABLE tb_user add vip_end_time integer");
		}
	}

}

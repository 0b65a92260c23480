/*
 * Keeps user, family and task records in a SQLite file named user.db under a caller-given
 * directory. The first getDB call builds the single instance, which opens the file and creates the
 * three tables; the handle is static and every other method reads it, so getDB must run first.
 * Lookups hand back positional lists of column values, or null, empty or a default when nothing
 * matches. Updates write only the columns whose arguments are non-null.
 */
package com.obbetia.framework.skysdk.android;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SkyUserDb {

	/**
	 * Column order fixes the cursor indexes the query methods read: u_id 0, location_id 1, u_name
	 * 2, u_pwd 3, u_account 4, u_birthday 5, f_id 6.
	 */
	private static String customColumns =
			"u_id INTEGER PRIMARY KEY " + ", location_id String "
			+ ", u_name String " + ", u_pwd String "  + 
			", u_account INTEGER" + ", u_birthday timestamp" +", f_id INTEGER " +
			", user_icon String"  + ", lastModify timestamp " ;
	
	
	private static String fColumns =
			"f_id INTEGER PRIMARY KEY " + ", f_nickname String"
			+ ",f_password String" + ",f_icon String" +
			",f_mac TEXT" + ",f_date timestamp" +",u_id String" +
			",f_address TEXT";

	private static String tColumns =
			"t_id INTEGER PRIMARY KEY " + ",location_id String " 
			+",task_icon_url String " + ",task_file_size float " 
			+",task_current_size float " + ",task_status int " +
			",task_download_url String " + ",task_download_location String " +
			",task_detail TEXT" ; 
	
	private static String TABLE_NAME = "user";
	private static String TABLE_FAMILY = "family";
	private static String TABLE_TASK = "task";
	/**
	 * IF NOT EXISTS makes reopening harmless, but it also means an existing table keeps its old
	 * columns when these definitions change.
	 */
	private static String usql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + customColumns + " );";
	private static String fsql = "CREATE TABLE IF NOT EXISTS " + TABLE_FAMILY + " (" + fColumns  + " );";
	private static String tsql =  "CREATE TABLE IF NOT EXISTS " + TABLE_TASK + " (" + tColumns  + " );";

	/**
	 * Shared by every method and set only by the constructor.
	 */
	private static SQLiteDatabase db = null;

	private static SkyUserDb instance = null;

	private SkyUserDb(String path) {
		String dbPath = path + "/user.db";
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		db.execSQL(usql);
		db.execSQL(fsql);
		db.execSQL(tsql);
	}

	/**
	 * Later calls return the existing instance and ignore path.
	 */
	public static SkyUserDb getDB(String path) {
		if (instance == null) {
			instance = new SkyUserDb(path);
		}
		return instance;
	}

	/**
	 * Returns a one-element list holding the f_id (column 0) of the first row matching both
	 * values, or null when none match.
	 */
	public List<Object> queryFamily(String nickname , String password){
		String qSQL = "SELECT * FROM " + TABLE_FAMILY + " WHERE f_nickname = "  + "? " + " and f_password = "  + "?" + " ;";
		Cursor c = db.rawQuery(qSQL, new String[]{nickname ,password});
		List<Object> ret = null;
		if (c != null && c.getCount() > 0) {
			ret = new ArrayList<Object>();
			c.moveToFirst();
			int familyId = c.getInt(0);
			ret.add(familyId);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return ret;
	}
	/**
	 * On a match the list holds u_id, location_id, u_account, u_birthday and f_id, in that order.
	 * It is empty when nothing matches, and null only if rawQuery throws.
	 */
	public List<Object> query(String userName,String userPwd) {	
		String qSQL = "SELECT * FROM " + TABLE_NAME + " WHERE u_name = " + "? " + " and u_pwd = " + "?" + " ;";
		System.out.println(qSQL);
		Cursor c = null ;
		List<Object> ret = null;
		try {
			c = db.rawQuery(qSQL, new String[]{String.valueOf(userName), String.valueOf(userPwd)});
			ret = new ArrayList<Object>();
			if (c != null && c.getCount() > 0) {	
				c.moveToFirst();
				int userId = c.getInt(0);
				ret.add(userId);
				String locationId = c.getString(1);
				ret.add(locationId);
				String userAccount = c.getString(4);
				ret.add(userAccount);
				String birthday = c.getString(5);
				ret.add(birthday);
				int familyId = c.getInt(6);
				ret.add(familyId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return ret;
	}
	
	/**
	 * Takes the row with the highest u_id for that name and returns its u_account. The result is 0
	 * when none exists, and parseInt throws if that column is null or not numeric.
	 */
	public int query(String userName){
		String qSQL ="SELECT * FROM " + TABLE_NAME + " WHERE  u_name = " + "?"  + " order by u_id desc" + ";";
		Cursor c = db.rawQuery(qSQL, new String[]{String.valueOf(userName)});
		int userAccount = 0;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			userAccount = Integer.parseInt(c.getString(4));
		}
		if (!c.isClosed()) {
			c.close();
		}
		return userAccount;
	}
	
	/**
	 * Returns the u_id read from the first matching row, or the argument unchanged when no row
	 * matches.
	 */
	public int query(int userId){
		String qSQL = "SELECT u_id FROM " + TABLE_NAME + " WHERE u_id = " + "' " + userId + " '" + " order by u_id desc " + ";";
		Cursor c = db.rawQuery(qSQL, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			userId = c.getInt(0);
			c.close();
		}
		// The isClosed check skips the cursor already closed in the match branch.
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return userId;
	}
	
	/**
	 * Returns u_id, u_name and u_pwd of the row with the highest u_id, or null when the table is
	 * empty.
	 */
	public List<Object> query(){
		String qSQL = "SELECT * FROM " + TABLE_NAME + " order by u_id desc" + ";";
		Cursor c = db.rawQuery(qSQL, null);
		List<Object> ret = null;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			ret = new ArrayList<Object>();
			System.out.println(c.moveToFirst());
			int userId = c.getInt(0);
			ret.add(userId);
			String userName = c.getString(2);
			ret.add(userName);
			String userPwd = c.getString(3);
			ret.add(userPwd);	
			c.close();
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return ret;	
	}
	
	/**
	 * u_id is left out, so SQLite assigns it as the integer primary key; u_birthday and lastModify
	 * stay NULL.
	 */
	public void insert(String location, String name, String pwd, int account ,String icon, int family_id ){
		
		String sql = "INSERT INTO " + TABLE_NAME + " (  location_id ," + "u_name ,"+ "u_pwd , " + "u_account , " + "user_icon ,"+ "f_id ) " +
				"VALUES (?, ?, ?, ?,?, ?);";
		System.out.println(sql);
		// name and pwd go through String.valueOf, so a null becomes the text "null", while a null
		// location or icon is stored as SQL NULL.
		db.execSQL(sql, new Object[]{location, String.valueOf(name), String.valueOf(pwd),
				String.valueOf(account), icon, String.valueOf(family_id)});
	}
	
	/**
	 * Appends one "column=?" per non-null argument, with a comma only after the first. For
	 * example, userName "a" and icon "x" give "UPDATE user set u_name=?, user_icon=? where u_id =
	 * ?;" with args [a, x, userId].
	 */
	public void updateUserTable( String userId, String userName, String account,String icon, String pwd, String  lastModify) {
		String sql = "UPDATE " + TABLE_NAME + " set ";
		List<Object> args = new ArrayList<Object>();
		boolean update = false;
		if (userName != null) {
			sql += "u_name=" + "?";
			args.add(userName);
			update = true;
		}
		if (account != null) {
			sql += (update ? ", " : "") + "u_account=" + "?";
			args.add(account);
			update = true;
		}
		if (icon != null) {
			
			sql += (update ? ", " : "") + "user_icon=" + "?";
			args.add(icon);
			update = true;
		}
		if (pwd != null) {
			sql += (update ? ", " : "") + "u_pwd=" + "?";
			args.add(pwd);
			update = true;
		}
		if (lastModify != null) {
			sql += (update ? ", " : "") + "lastModify=" + "?";
			args.add(lastModify);
			update = true;
		}
		// When every field is null, no statement runs.
		if (update) {
			sql += " where u_id = " + "?;";
			args.add(String.valueOf(userId));
			db.execSQL(sql, args.toArray());
		}
	}
	/**
	 * Uses the same rule as updateUserTable. Only f_mac "m" gives "UPDATE family set f_mac=? where
	 * f_id = ?;".
	 */
	public void updateFamilyTable( String f_id, String f_nickname, String f_password, String f_icon,String f_mac, String f_date, String u_id, String f_address){
		String sql = "UPDATE " + TABLE_FAMILY + " set ";
		List<Object> args = new ArrayList<Object>();
		boolean update = false;
		if (f_nickname != null) {
			sql += "f_nickname=" + "?";
			args.add(f_nickname);
			update = true;
		}
		if (f_password != null) {
			sql += (update ? ", " : "") + "f_password=" + "?";
			args.add(f_password);
			update = true;
		}
		if (f_icon != null) {
			
			sql += (update ? ", " : "") + "f_icon=" + "?";
			args.add(f_icon);
			update = true;
		}
		if (f_mac != null) {
			sql += (update ? ", " : "") + "f_mac=" + "?";
			args.add(f_mac);
			update = true;
		}
		if (f_date != null) {
			sql += (update ? ", " : "") + "f_date= " + "?";
			args.add(f_date);
			update = true;
		}
		if (u_id != null) {
			sql += (update ? ", " : "") + "u_id = " + "?";
			args.add(u_id);
			update = true;
		}
		if (f_address != null) {
			sql += (update ? ", " : "") + "f_address = " + "?";
			args.add(f_address);
			update = true;
		}
		if (update) {
			sql += " where f_id = " + "?;";
			args.add(String.valueOf(f_id));
			db.execSQL(sql, args.toArray());
		}
	}
	/**
	 * f_id is assigned by SQLite. Every argument passes through String.valueOf, so a null is
	 * stored as the text "null" and u_id is stored as its decimal text.
	 */
	public void insertLocationFamily(String f_nickname, String f_password, String f_icon, String f_mac, String f_date ,int u_id ,String f_address)
	{
			String sql =  " INSERT INTO " + TABLE_FAMILY + " (  f_nickname" +  " , f_password" + " , f_icon ,f_mac ,f_date ,u_id , f_address ) " + 
						"VALUES ( ?,?,?,? , ?,?,?);";
			db.execSQL(sql, new Object[]{String.valueOf(f_nickname), String.valueOf(f_password), String.valueOf(f_icon),
					String.valueOf(f_mac), String.valueOf(f_date), String.valueOf(u_id), String.valueOf(f_address)});
	}
}

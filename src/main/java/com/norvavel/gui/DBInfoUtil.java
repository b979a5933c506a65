/*
 * Keeps an in-memory cache of saved database connection entries, loads it from a
 * semicolon-separated text file and writes it back out. The state is static and shared by every
 * caller: a list that keeps the entries in order, and a map keyed by the database type joined to
 * the URL. readDbInfo fills both from the file on the first call, while the map is still empty,
 * and then filters URLs by type. storeDbInfo adds a new entry unless its key is present, then
 * rewrites the whole file from the list. getDbInfoByKey returns null until one of those two
 * methods has populated the map.
 */
package com.norvavel.gui;

import com.norvavel.util.FileOper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库信息配置文件工具,记录或读取配置文件中的数据库信息
 * @ClassName: DBInfoUtil
 */
public class DBInfoUtil {

	/**
	 * Relative path, so it resolves against the process working directory; main prints the
	 * resolved absolute path.
	 */
	private static String DB_INFO_FILE_PATH = "./dbinfo.properties";
	
	private static List<DbInfo> dbInfoList = new ArrayList<DbInfo>();
	
	private static Map<String,DbInfo> dbInfoMap = new HashMap<String, DbInfo>();
	
	private static DBInfoUtil instance = null;

	public static void main(String[] args) {
		try {
			System.out.println(new File(DB_INFO_FILE_PATH).getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DBInfoUtil(){
		
	}
	
	public static DBInfoUtil getInstance(){
		
		if(instance == null){
			
			instance = new DBInfoUtil();
		}
		
		return instance;
	}
	
	/**
	 * 根据数据库类型获取配置文件中的数据库信息
	 * @Title: readDbInfo
	 * @param dbType 数据库类型(DB2、MYSQL)
	 * @return List<String> 数据库列表
	 */
	public List<String> readDbInfo(String dbType){
		
		List<String> dbUrlList = new ArrayList<String>();
		
		// Once the map holds any entry, the file is not read again and results come from the
		// cached list.
		if(!dbInfoMap.isEmpty()){
			for (DbInfo db : dbInfoList) {
				if(db.getDbType().equals(dbType)){
					dbUrlList.add(db.getDbURL());
				}
			}
			return dbUrlList;
		}
		
		try {
			String[] lines = FileOper.getLineArrayFromFile(DB_INFO_FILE_PATH);
			for (String line : lines) {
				String[] dbinfo = line.split(";");
				// Lines with fewer than four fields are reported and skipped; any fields after the
				// fourth are ignored.
				if(dbinfo.length < 4){
					System.out.println("配置文件中对数据库信息定义错误！");
				}else{
					// Field order in the file is type, URL, user, password, matching the DbInfo
					// constructor arguments.
					DbInfo db = new DbInfo(dbinfo[0],dbinfo[1],dbinfo[2],dbinfo[3]);
					dbInfoMap.put(db.getDbType() + db.getDbURL(), db);
					dbInfoList.add(db);
					if(db.getDbType().equals(dbType)){
						dbUrlList.add(db.getDbURL());
					}
				}
			}			
			return dbUrlList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dbUrlList;
	}
	
	/**
	 * 将数据库连接信息记录到配置文件中
	 * @Title: storeDbInfo
	 * @param dbinfo 数据库配置信息对象
	 * @return boolean 数据库信息记录是否成功
	 */
	public boolean storeDbInfo(DbInfo dbinfo){
		
		// A duplicate key is not added again, but the file is still rewritten below.
		if(!dbInfoMap.containsKey(dbinfo.getDbType() + dbinfo.getDbURL())){
			dbInfoList.add(dbinfo);
			dbInfoMap.put(dbinfo.getDbType() + dbinfo.getDbURL(), dbinfo);
		}
		
		StringBuilder sb = new StringBuilder();
		for (DbInfo db: dbInfoList) {
			sb.append(db.toString() + "\n");
		}
		
		try {
			// Replaces the whole file with one toString line per list entry, in list order; an
			// IOException makes the method return false.
			FileOper.writeFile(DB_INFO_FILE_PATH, sb.toString(),"GBK");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return false;
	}
	
	/**
	 * 根据key获取数据库配置信息
	 * @Title: getDbInfoByKey
	 * @return DbInfo
	 */
	public DbInfo getDbInfoByKey(String key){
		
		// The key must be built the same way as in readDbInfo and storeDbInfo, type text followed
		// directly by URL.
		return dbInfoMap.get(key);
	}
}

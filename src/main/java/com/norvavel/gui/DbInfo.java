/*
 * Holds one saved database connection, its type, JDBC URL, user and password, all set only by the
 * constructor. toString joins the four with ';' in that order to form one line of the connection
 * file.
 */
package com.norvavel.gui;

/**
 * 数据库连接信息,一行 "类型;URL;用户;密码" 记录在配置文件中
 * @ClassName: DbInfo
 */
public class DbInfo {

	private String dbType;
	private String dbURL;
	private String user;
	private String pass;

	public DbInfo(String dbType, String dbURL, String user, String pass) {
		this.dbType = dbType;
		this.dbURL = dbURL;
		this.user = user;
		this.pass = pass;
	}

	public String getDbType() {
		return dbType;
	}

	public String getDbURL() {
		return dbURL;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}

	/**
	 * 配置文件中的一行,DBInfoUtil.readDbInfo 按 ';' 拆分
	 */
	@Override
	public String toString() {
		return dbType + ";" + dbURL + ";" + user + ";" + pass;
	}
}

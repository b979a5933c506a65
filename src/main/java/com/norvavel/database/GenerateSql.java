/*
 * Exports the rows of database tables into SQL or CSV text files, one set per encoding, plus a
 * shell script that runs the SQL files through the db2 command line. All database work goes
 * through one static JDBC connection. main, or the private constructor via getInstance, fills that
 * connection, and makeDataStr, getTableList, getSchemaList and isConnected read it, so a
 * connection must be opened before any export or listing call. createSQLFile loops over encodings
 * and then tables and calls makeDataStr, which reads a whole table into memory, builds the text
 * and hands it to writeFile.
 */
package com.norvavel.database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class GenerateSql {

	/** 操作系统回车换行 unix **/
	public static final String UNIX_LINE_END = "\n";
	/** 操作系统回车换行 **/
	public static final String WINDOWS_LINE_END = "\r\n";
	
	public static final String ENCODE_UTF8 = "UTF-8";
	public static final String ENCODE_GBK = "GBK";
	
	public static final String DB_TYP_DB2 = "DB2";
	public static final String DB_TYP_MYSQL = "MYSQL";
	
	public static final String EXPORT_FILE_TYP_CSV = "CSV";
	public static final String EXPORT_FILE_TYP_SQL = "SQL";
	public static final String EXPORT_FILE_TYP_EXCEL = "EXCEL";
	
	private static final String GET_DB2_TABLE_LIST_SQL = "select TABNAME from syscat.tables where tabschema=?";
	private static final String GET_MYSQL_TABLE_LIST_SQL = "select TABLE_NAME from information_schema.tables where table_schema=?";
	
	private static final String GET_DB2_SCHEMA_LIST_SQL = "select SCHEMANAME from syscat.SCHEMATA";
	private static final String GET_MYSQL_SCHEMA_LIST_SQL = "select SCHEMA_NAME from information_schema.SCHEMATA";
	
	private static Connection conn = null;
	private static GenerateSql instance = null;
	
	/**
	 * Appended after every generated DELETE, INSERT and CSV line; it starts as the Unix line end.
	 */
	private static String lineEndFlag = UNIX_LINE_END;	//换行标识

	/**
	 * Exports a fixed table list as GBK CSV only and does not write the import script. On any
	 * failure it closes the connection if one was opened and prints the stack trace.
	 */
	public static void main(String[] args) {
		
		// 统一参数
		String connectionUrl = "jdbc:db2://203.0.113.10:50004/ESB_DB";
		String[] tables = {"CBOD_SUB_SERV_CONTRL","ESB_CHANNEL_LIST","APPS_SYS_LIST","ESB_MESSAGE_CONTROL","ESB_MESSAGE_LIST"
				,"ESB_MESSAGE_STRUCTURE","ESB_SERV_LIST","ESB_SERV_STRUCTURE","META_DATA","SUB_SERV_STRUCTURE","ESB_VIRTUALTELLER","SERV_AUTHORIZATION",
				"TRANS_SEQNO_TYPE","APPS_SYS_QM"};	//需要导出的表名
			
		String user = "esbdb";					//在上述地址下连接数据使用的用户
		String pass = "PASSWORD";							//对应用户的密码
		String schema = "esbdb";
		List<String> fileType = new ArrayList<String>();		//待导出文件类型,目前可支持CSV,SQL
		fileType.add(EXPORT_FILE_TYP_CSV);
		List<String> encodeType = new ArrayList<String>();
		encodeType.add(ENCODE_GBK);//目前支持：UTF-8,GBK
		
		// The encoding list itself is concatenated here, so its toString, for example "[GBK]",
		// becomes part of the directory name.
		String filePath = "C:/Documents and Settings/Administrator/Desktop/ESBESUN/DB/datainit2011-07-01-"
									+ encodeType + "/";//生成的文件存放的路径
		
		try {
			// 赋给静态连接，makeDataStr 使用该连接
			conn = getDBConn(connectionUrl, user, pass, DB_TYP_DB2);			
			createSQLFile(filePath, tables, encodeType, schema, fileType);
			conn.close();
			System.out.println("CREATE SQL FILES SUCCESS!");
		} catch (Exception e) {
			if(conn != null)
				try {
					conn.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
		}
		
	}	
	
	/**
	 * 通过schema和table获取数据库指定表中的数据并生成文件及导入脚本
	 * @param filePath
	 * @param tables
	 * @param encodeType
	 * @param schema
	 * @param fileType
	 * @return 是否成功
	 */
	public boolean createFiles(String filePath, String[] tables, List<String> encodeType, String schema, List<String> fileType){
		// Data files for every encoding are written before any import script. An IOException or
		// SQLException from either step is printed and reported as false, so some files may
		// already exist when false is returned.
		try {
			createSQLFile(filePath, tables, encodeType, schema, fileType);
			createImportScript(tables, filePath, encodeType);
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 获得指定的GenerateSql实例，这里连接数据库，获得数据，只要调此方法一定会释放上次连接，
	 * 然后连接当前指定url
	 */
	public static GenerateSql getInstance(String connectionURL, String user,String pass, String dbType){
		// closeConnection closes the shared static connection, so the old connection is closed
		// before the new one is opened.
		if(instance != null){
			instance.closeConnection();
			instance = null;
		}
		instance = new GenerateSql(connectionURL, user, pass, dbType);
		return instance;
	}
	
	/**
	 * 获得一个已经连接到指定数据库的GenerateSql实例
	 */
	public static GenerateSql getConnectedInstance(){
		// Returns the last instance built by getInstance, or null; it does not check whether the
		// connection is still open, which isConnected does.
		if(instance != null){
			return instance;
		}
		return null;
	}
	
	private GenerateSql(String connectionURL, String user,String pass, String dbType){
		// Only assigns the static connection; if getDBConn fails, conn is null and the instance is
		// still created.
		conn = getDBConn(connectionURL, user, pass, dbType);
	}
	
	/**
	 * 关闭数据库连接
	 */
	public void closeConnection() {
		// conn keeps referring to the closed connection, so isConnected afterwards depends on
		// isClosed to report false.
		if(conn != null)
			try {
				conn.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
	}
	
	/**
	 * 
	 * @param filePath
	 * @param tables
	 * @param encodeTypes 
	 * @param schema 
	 * @param fileTypes 
	 * @throws IOException
	 * @throws SQLException
	 */
	public static void createSQLFile(String filePath,	String[] tables, List<String> encodeTypes, String schema, List<String> fileTypes)
		throws IOException, SQLException {
		// Encoding is the outer loop, so each table is queried once per encoding. The first table
		// whose file write fails stops the rest with an IOException, and query errors propagate as
		// SQLException.
		for(String code : encodeTypes){
			for(String table : tables){
				//生成数据加入语句
				if(!makeDataStr(table, schema, fileTypes, filePath, code)){
					throw new IOException("文件写入失败：" + table);
				}
			}
		}
	}

	/**
	 * 根据表名生成SQL文件内容
	 * @param tableName 表名
	 * @param schema 
	 * @param fileTypes 导出文件类型
	 * @param filePath 导出文件路径
	 * @param encodeType 导出文件编码
	 * @return
	 * @throws SQLException 
	 */
	public static boolean makeDataStr(String tableName, String schema, 
			List<String> fileTypes, String filePath, String encodeType) throws SQLException {
		boolean flag = true;
		// The statement is closed here only if the query fails; on success it is closed after all
		// rows are read.
		Statement stmt = conn.createStatement();
		String sql = "select * from "+ schema + "." + tableName;
		ResultSet rs;
		try {
			rs = stmt.executeQuery(sql);
		} catch (SQLException e) {
			stmt.close();
			throw e;
		}
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		List<Column> columns = new ArrayList<Column>();
		// JDBC column indexes start at 1, so the loop runs from 1 to columnCount inclusive; values
		// are later read by column name.
		for(int i = 1; i<=columnCount;i++){
			columns.add(new Column(rsmd.getColumnName(i), rsmd.getColumnTypeName(i)));
		}
		
		StringBuilder sqls = new StringBuilder();
		StringBuilder csvs = new StringBuilder();
		// The SQL file starts by clearing the target table, so running it replaces the table's
		// rows. The table name has no schema prefix here, so the import targets the session's
		// current schema.
		sqls.append("DELETE FROM "+tableName+" WHERE 1=1;"+lineEndFlag);
		String csvHeader = "";
		
		// For example, columns ID INTEGER and NAME VARCHAR with values 7 and O'Neil give "INSERT
		// INTO T(ID, NAME) VALUES (7, 'O''Neil');" and the CSV line "7, 'O''Neil'".
		while (rs.next()) {
			String insertSql = "INSERT INTO "+tableName+"(";
			String tableColumns = "";
			String valueSql = " VALUES (";
			String columnValues= "";
			for (int i=0;i<columns.size();i++) {
				Column col = columns.get(i);
				//获得表字段列表
				tableColumns += col.getName();
				//获得表字段值
				if(col.getType().equals("VARCHAR") || col.getType().equals("CHAR") || col.getType().equals("CHARACTER")
						|| col.getType().equals("CLOB") || col.getType().equals("BLOB")
						|| col.getType().equals("DATE") || col.getType().equals("TIME")
						|| col.getType().equals("XML") || col.getType().equals("TIMESTAMP")){
					columnValues += quote(rs.getString(col.getName()));
				}
				
				else if(col.getType().equalsIgnoreCase("INTEGER") || col.getType().equals("DECIMAL") 
						|| col.getType().equals("DOUBLE") || col.getType().equals("SMALLINT")
						|| col.getType().equals("BIGINT") || col.getType().equals("INT UNSIGNED")
						|| col.getType().equals("SMALLINT UNSIGNED")){
					// Numeric values are written unquoted; a SQL NULL gives a null String, which
					// string concatenation turns into the text null.
					columnValues += rs.getString(col.getName());
					
				}
				else{
					// Any other type name is quoted like text and reported on standard output.
					columnValues += quote(rs.getString(col.getName()));
					System.out.println("未处理类型：  "+tableName+" : "+col.toString());
				}
				

				// The separator goes only between columns, never after the last one.
				if (i!=columns.size()-1) {
					tableColumns += ", ";
					columnValues += ", ";
				}
			}
			insertSql += tableColumns + ")";
			// The header is taken from each row's column list. For an empty table it stays "", so
			// the CSV file holds only a line end.
			csvHeader = tableColumns;
			
			valueSql += columnValues + ");"+lineEndFlag;

			// The DELETE line is always in the SQL buffer, but INSERT rows are added only when SQL
			// export was requested.
			if(fileTypes.contains(EXPORT_FILE_TYP_SQL)){
				sqls.append(insertSql+valueSql);
			}
			if(fileTypes.contains(EXPORT_FILE_TYP_CSV)){
				csvs.append(columnValues+lineEndFlag);
			}
		}
		rs.close();
		stmt.close();
		
		// The flag is false when any of the files could not be written.
		for(String fileType : fileTypes){
			StringBuilder content = new StringBuilder();
			String detailFilePath = "";
			// Files go to filePath/encoding/SQL/table.SQL or filePath/encoding/CSV/table.CSV, and
			// the encoding is also the charset used to write them.
			if(fileType.equals(EXPORT_FILE_TYP_SQL)){
				content = sqls;
				detailFilePath = filePath + "/"+encodeType+"/SQL/" + tableName + ".SQL";
			}
			else if(fileType.equals(EXPORT_FILE_TYP_CSV)){
				// CSV content is a fresh buffer holding the header line followed by the rows,
				// whereas SQL content reuses the sqls buffer directly.
				content.append(csvHeader + lineEndFlag);
				content.append(csvs);
				detailFilePath = filePath + "/"+encodeType+"/CSV/" + tableName + ".CSV";
			}
			
			try {
				writeFile(detailFilePath, content.toString(), encodeType);
			} catch (IOException e) {
				// A failed write is printed and recorded, but the remaining file types are still
				// written.
				flag = false;
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	
	/**
	 * 创建将导出的SQL文件导入DB2的导入脚本文件
	 * @param tables 表列表
	 * @param filePath 导出文件存放总路径
	 * @param encodeTypes 导出文件编码类型，实际生成脚本文件时需要根据编码生成多个分文件
	 * @throws IOException 
	 */
	private static void createImportScript(String[] tables, String filePath, List<String> encodeTypes) throws IOException {
		// One importAll.sh per encoding is written in that encoding beside the SQL folder, so the
		// relative SQL/ paths resolve when it is run from the encoding directory.
		for(String code : encodeTypes){
			StringBuilder scripts = new StringBuilder();
			for(String table : tables){
				// Each table gets one line "db2 -tvf SQL/TABLE.SQL;", always with a Unix line end.
				scripts.append("db2 -tvf SQL/"+table+".SQL;" +UNIX_LINE_END);
			}
			writeFile(filePath+"/"+code+"/importAll.sh",scripts.toString(),code);
		}
	}


	
	/*
	 * 把字段值写成SQL字符串常量：单引号写两次，NULL写成null
	 */
	private static String quote(String value) {
		// For example, O'Neil becomes 'O''Neil' and a null value becomes the unquoted word null.
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
	
	/*
	 * 获取数据库连接
	 * @return 数据库连接
	 */
	private static Connection getDBConn(String connectionURL, String user,
			String pass, String dbType) {
		Connection conn = null;
		String driverClass = "";
		// An unrecognised dbType leaves driverClass empty, so Class.forName throws, the exception
		// is printed and null is returned.
		if(dbType.equals(DB_TYP_DB2))
			driverClass = "com.ibm.db2.jcc.DB2Driver";
		else if(dbType.equals(DB_TYP_MYSQL))
			driverClass = "org.gjt.mm.mysql.Driver";
		try {
			// Loading the driver class registers it with DriverManager before getConnection is
			// called.
			Class.forName(driverClass).newInstance();
			conn = DriverManager.getConnection(connectionURL, user, pass);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return conn;
	}
	
	/*
	 * 将指数据写入对应的文件
	 * @param filePath 生成文件路径
	 * @param content 写入文件的内容
	 * @param encode 生成文件字符集类型UTF-8(UNIX),GBK(WINDOWS)
	 */
	private static void writeFile(String filePath, String content, String encode) throws IOException {
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
			file.createNewFile();
		}
		// Missing parent directories are created, so a new export path works on the first run.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		FileOutputStream fileOut = new FileOutputStream(file);
		// An unsupported charset name throws UnsupportedEncodingException, which is an
		// IOException.
		OutputStreamWriter outWriter = new OutputStreamWriter(fileOut,
				encode);
		outWriter.write(content);
		// 清除缓存
		outWriter.flush();
		// Closing the writer flushes its encoder before the underlying stream is closed.
		outWriter.close();
		fileOut.close();
	}
	
	/**
	 * 通过schema获得该schema下所有table的表名集合
	 */
	public List<String> getTableList(String schema, String dbType) throws SQLException{
		// Returns null rather than an empty list when no connection exists; the schema is bound as
		// the catalogue query's only parameter.
		List<String> tables = new ArrayList<String>();
		
		if(conn == null){
			System.out.println("数据库连接不存在！");
			return null;
		}
		
		String sql = "";
		
		if(dbType.equals(DB_TYP_DB2)){
			sql = GET_DB2_TABLE_LIST_SQL;
		}else if(dbType.equals(DB_TYP_MYSQL)){
			sql = GET_MYSQL_TABLE_LIST_SQL;
		}
		
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, schema);
		ResultSet rs = stmt.executeQuery();
		while(rs.next()){
			tables.add(rs.getString(1));
		}
		rs.close();
		stmt.close();
		return tables;
	}
	
	/**
	 * 是否成功连接
	 */
	public boolean isConnected() {
		// False when no connection was ever obtained, when it is closed, or when checking its
		// state throws.
		if(conn == null)
			return false;
		try {
			if(!conn.isClosed())
				return true;
			else return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * 获得该数据库下的schema列表
	 */
	public List<String> getSchemaList(String dbType) throws SQLException {
		// Like getTableList, it returns null without a connection; the catalogue query takes no
		// parameters and lists every schema.
		List<String> schemas = new ArrayList<String>();
		
		if(conn == null){
			System.out.println("数据库连接不存在！");
			return null;
		}
		
		String sql = "";
		
		if(dbType.equals(DB_TYP_DB2)){
			sql = GET_DB2_SCHEMA_LIST_SQL;
		}else if(dbType.equals(DB_TYP_MYSQL)){
			sql = GET_MYSQL_SCHEMA_LIST_SQL;
		}
		
		PreparedStatement stmt = conn.prepareStatement(sql);
		ResultSet rs = stmt.executeQuery();
		while(rs.next()){
			schemas.add(rs.getString(1));
		}
		rs.close();
		stmt.close();
		return schemas;
	}
}

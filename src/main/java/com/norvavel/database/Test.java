/*
 * Opens a MySQL connection, prints how many schemas it lists, then closes the connection.
 */
package com.norvavel.database;

import java.sql.SQLException;
import java.util.List;

public class Test {
	/**
	 * @param args
	 * @throws SQLException 
	 */
	public static void main(String[] args) throws SQLException {
		String connectionURL = "jdbc:mysql://localhost:3306/cbod";
		String user = "root";
		String pass = "PASSWORD";
		String dbType = GenerateSql.DB_TYP_MYSQL;
		// getInstance opens the shared static connection that getSchemaList then reads.
		GenerateSql sql = GenerateSql.getInstance(connectionURL, user, pass, dbType);
		List<String> schemas = sql.getSchemaList(dbType);
		
		System.out.println(schemas.size());
		sql.closeConnection();
	}

}

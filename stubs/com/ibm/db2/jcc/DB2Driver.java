/*
 * Stand-in for a DB2 server and its JDBC driver together, since neither can be had here.
 * jdbc:db2://HOST:PORT/NAME opens the H2 database ./NAME (in the working directory) in DB2 mode;
 * host and port are not used. Each connection provides DB2's catalog views SYSCAT.TABLES
 * (TABNAME, TABSCHEMA) and SYSCAT.SCHEMATA (SCHEMANAME) over H2's INFORMATION_SCHEMA.
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver {

	private static final String PREFIX = "jdbc:db2:";

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		Connection conn = org.h2.Driver.load().connect("jdbc:h2:./" + name + ";MODE=DB2;IFEXISTS=TRUE", info);
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE SCHEMA IF NOT EXISTS SYSCAT");
			stmt.execute("CREATE VIEW IF NOT EXISTS SYSCAT.TABLES AS SELECT TABLE_NAME TABNAME, TABLE_SCHEMA TABSCHEMA"
					+ " FROM INFORMATION_SCHEMA.TABLES");
			stmt.execute("CREATE VIEW IF NOT EXISTS SYSCAT.SCHEMATA AS SELECT SCHEMA_NAME SCHEMANAME"
					+ " FROM INFORMATION_SCHEMA.SCHEMATA");
		}
		return conn;
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}

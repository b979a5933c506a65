/*
 * Checks GenerateSql and Test.main against a live MySQL-compatible server with a cbod database.
 * One table is created with signed, unsigned, string, decimal and datetime columns so that the
 * exported text shows how each type is rendered.
 */
package com.norvavel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Needs the local MariaDB that .ci/run prepares. */
public class GenerateSqlMySqlTest {

	private static final String URL = "jdbc:mysql://localhost:3306/cbod";

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(URL, "root", "PASSWORD");
	}

	@BeforeClass
	public static void createTable() throws Exception {
		try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
			// Dropping the table first lets the class run again against the same server.
			stmt.execute("DROP TABLE IF EXISTS ORDERS");
			stmt.execute("CREATE TABLE ORDERS(ID INT UNSIGNED, QTY INT, NAME VARCHAR(20), PRICE DECIMAL(8,2), CREATED DATETIME)");
			stmt.execute("INSERT INTO ORDERS VALUES(7, 5, 'pen', 2.5, '2024-01-02 03:04:05')");
		}
	}

	@Test
	public void testMainPrintsTheNumberOfSchemas() throws Exception {
		// The expected output is read from information_schema, so the test follows whatever
		// schemas the server holds.
		int count;
		try (Connection conn = connect(); Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM information_schema.SCHEMATA")) {
			rs.next();
			count = rs.getInt(1);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Captures stdout as UTF-8 and restores it in finally.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			com.norvavel.database.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(count + "\n", buffer.toString("UTF-8"));
	}

	@Test
	public void exportFollowsTheMysqlTypeRules() throws Exception {
		GenerateSql sql = GenerateSql.getInstance(URL, "root", "PASSWORD", "MYSQL");
		assertTrue(sql.getTableList("cbod", "MYSQL").contains("ORDERS"));
		assertTrue(sql.createFiles("mysqlout", new String[] {"ORDERS"}, Arrays.asList("UTF-8"), "cbod", Arrays.asList("SQL")));
		// Unlike the DB2 output, the unsigned ID 7 is written unquoted while the signed QTY 5 is
		// quoted. The price 2.5 is padded to the scale as 2.50, and the datetime gains a trailing
		// .0.
		assertEquals("DELETE FROM ORDERS WHERE 1=1;\n"
				+ "INSERT INTO ORDERS(ID, QTY, NAME, PRICE, CREATED) VALUES (7, '5', 'pen', 2.50, '2024-01-02 03:04:05.0');\n",
				new String(Files.readAllBytes(Paths.get("mysqlout/UTF-8/SQL/ORDERS.SQL")), StandardCharsets.UTF_8));
	}
}

/*
 * Runs GenerateSql against a DB2 URL that the DB2Driver in this document opens as an H2 file
 * database in DB2 mode. The class first builds the schemas and rows with direct H2 connections,
 * then checks connecting, catalog listing and the exact text of the exported files. These tests
 * share the database file and the db2out directory, so each expects the state that createDatabase
 * leaves.
 */
package com.norvavel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class GenerateSqlDb2Test {

	/**
	 * The driver takes the last path segment as the H2 database name and ignores the host and
	 * port.
	 */
	private static final String URL = "jdbc:db2://localhost:50000/EXPORTDB";

	@BeforeClass
	public static void createDatabase() throws Exception {
		// Deleting the H2 file resets the database, so CREATE SCHEMA S1 does not fail on a second
		// run.
		new File("EXPORTDB.mv.db").delete();
		// Row 2 tests a doubled quote, a NULL and a whole-number price. EMPTY has no rows, and
		// S2.OTHER must not appear in S1's listings.
		run("EXPORTDB", "db2inst1", "secret",
				"CREATE SCHEMA S1", "CREATE SCHEMA S2",
				"CREATE TABLE S1.ITEM(ID INTEGER, NAME VARCHAR(20), CODE CHAR(3), PRICE DECIMAL(8,2), ADDED TIMESTAMP)",
				"INSERT INTO S1.ITEM VALUES(1, '苹果', 'A01', 3.50, '2024-01-02 03:04:05')",
				"INSERT INTO S1.ITEM VALUES(2, 'pear''s', NULL, 12, '2024-02-03 10:00:00')",
				"CREATE TABLE S1.EMPTY(ID INTEGER)", "CREATE TABLE S2.OTHER(ID INTEGER)");
	}

	private static void run(String db, String user, String pass, String... sqls) throws Exception {
		// The database is opened through a plain H2 URL because the db2 driver connects with
		// IFEXISTS=TRUE and cannot create the file.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:./" + db + ";MODE=DB2", user, pass);
				Statement stmt = conn.createStatement()) {
			for (String sql : sqls) {
				stmt.execute(sql);
			}
		}
	}

	private static String read(String path, String encode) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), Charset.forName(encode));
	}

	@Test
	public void wrongPasswordLeavesItUnconnected() {
		// Bad credentials give an unconnected instance rather than an exception.
		assertFalse(GenerateSql.getInstance(URL, "db2inst1", "wrong", "DB2").isConnected());
	}

	@Test
	public void listsSchemasAndTables() throws Exception {
		GenerateSql sql = GenerateSql.getInstance(URL, "db2inst1", "secret", "DB2");
		assertTrue(sql.isConnected());
		// containsAll is used because H2 also reports its own schemas and the SYSCAT schema that
		// the driver adds.
		assertTrue(sql.getSchemaList("DB2").containsAll(Arrays.asList("S1", "S2")));
		// Both sides go into a TreeSet so that order is ignored.
		assertEquals(new TreeSet<String>(Arrays.asList("EMPTY", "ITEM")), new TreeSet<String>(sql.getTableList("S1", "DB2")));
	}

	@Test
	public void createFilesWritesEveryEncodingAndType() throws Exception {
		GenerateSql sql = GenerateSql.getInstance(URL, "db2inst1", "secret", "DB2");
		// Files are expected under db2out/<encoding>/<type>/, one per table and type.
		assertTrue(sql.createFiles("db2out", new String[] {"ITEM", "EMPTY"}, Arrays.asList("GBK", "UTF-8"), "S1",
				Arrays.asList("SQL", "CSV")));
		String values1 = "1, '苹果', 'A01', 3.50, '2024-01-02 03:04:05'";
		// Quotes are doubled, NULL is written as bare null, decimals keep the column scale (12
		// becomes 12.00), and timestamps have no fraction.
		String values2 = "2, 'pear''s', null, 12.00, '2024-02-03 10:00:00'";
		for (String encode : new String[] {"GBK", "UTF-8"}) {
			String dir = "db2out/" + encode + "/";
			assertEquals("DELETE FROM ITEM WHERE 1=1;\n"
					+ "INSERT INTO ITEM(ID, NAME, CODE, PRICE, ADDED) VALUES (" + values1 + ");\n"
					+ "INSERT INTO ITEM(ID, NAME, CODE, PRICE, ADDED) VALUES (" + values2 + ");\n",
					read(dir + "SQL/ITEM.SQL", encode));
			assertEquals("ID, NAME, CODE, PRICE, ADDED\n" + values1 + "\n" + values2 + "\n", read(dir + "CSV/ITEM.CSV", encode));
			assertEquals("DELETE FROM EMPTY WHERE 1=1;\n", read(dir + "SQL/EMPTY.SQL", encode));
			// The CSV for a table with no rows is just a newline, with no header names.
			assertEquals("\n", read(dir + "CSV/EMPTY.CSV", encode));
			// importAll.sh gets one db2 -tvf line per SQL file, in the order the tables were
			// passed.
			assertEquals("db2 -tvf SQL/ITEM.SQL;\ndb2 -tvf SQL/EMPTY.SQL;\n", read(dir + "importAll.sh", encode));
		}
	}

	@Test
	public void createFilesFailsForAMissingTable() {
		GenerateSql sql = GenerateSql.getInstance(URL, "db2inst1", "secret", "DB2");
		// An unknown table makes createFiles return false instead of throwing.
		assertFalse(sql.createFiles("db2out", new String[] {"NOSUCH"}, Arrays.asList("GBK"), "S1", Arrays.asList("SQL")));
	}

	@Test
	public void mainExportsTheEsbTablesAsGbkCsv() throws Exception {
		// The test expects main to export each of these fourteen tables from ESB_DB, so it creates
		// every one with a single row.
		String[] tables = {"CBOD_SUB_SERV_CONTRL", "ESB_CHANNEL_LIST", "APPS_SYS_LIST", "ESB_MESSAGE_CONTROL",
				"ESB_MESSAGE_LIST", "ESB_MESSAGE_STRUCTURE", "ESB_SERV_LIST", "ESB_SERV_STRUCTURE", "META_DATA",
				"SUB_SERV_STRUCTURE", "ESB_VIRTUALTELLER", "SERV_AUTHORIZATION", "TRANS_SEQNO_TYPE", "APPS_SYS_QM"};
		new File("ESB_DB.mv.db").delete();
		run("ESB_DB", "esbdb", "PASSWORD", "CREATE SCHEMA ESBDB");
		for (String table : tables) {
			run("ESB_DB", "esbdb", "PASSWORD", "CREATE TABLE ESBDB." + table + "(ID INTEGER, NAME VARCHAR(10))",
					"INSERT INTO ESBDB." + table + " VALUES(1, '渠道')");
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is captured as UTF-8, and the finally block restores System.out even if main
		// throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			GenerateSql.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("CREATE SQL FILES SUCCESS!\n", buffer.toString("UTF-8"));
		// This is main's fixed output folder, which has a GBK subfolder.
		String dir = "C:/Documents and Settings/Administrator/Desktop/ESBESUN/DB/datainit2011-07-01-[GBK]/GBK/";
		for (String table : tables) {
			assertEquals("ID, NAME\n1, '渠道'\n", read(dir + "CSV/" + table + ".CSV", "GBK"));
		}
		List<String> written = Arrays.asList(new File(dir).list());
		// Only a CSV folder is expected, with no SQL folder and no importAll.sh.
		assertEquals(Arrays.asList("CSV"), written);
	}
}

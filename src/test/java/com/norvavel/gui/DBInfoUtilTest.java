/*
 * Writes dbinfo.properties in GBK and checks that DBInfoUtil reads connections by type and by key,
 * then appends only new entries to the file.
 */
package com.norvavel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class DBInfoUtilTest {

	private static final Charset GBK = Charset.forName("GBK");

	@Test
	public void storedConnectionsAreReadBackByTypeAndKey() throws Exception {
		Path file = Paths.get("dbinfo.properties");
		// The third line has no ';' and must be skipped without an error.
		Files.write(file, ("DB2;jdbc:db2://h:50000/A;u1;p1\nMYSQL;jdbc:mysql://h:3306/b;u2;p2\nbad line\n").getBytes(GBK));
		DBInfoUtil util = DBInfoUtil.getInstance();

		assertEquals(Arrays.asList("jdbc:db2://h:50000/A"), util.readDbInfo("DB2"));
		// The lookup key is the type followed directly by the URL, with no separator.
		assertEquals("p2", util.getDbInfoByKey("MYSQLjdbc:mysql://h:3306/b").getPass());

		assertTrue(util.storeDbInfo(new DbInfo("DB2", "jdbc:db2://h:50000/C", "用户", "p3")));
		// Storing an entry that already exists still returns true but adds no line. The file check
		// below shows that only C is appended, with its Chinese user kept intact through GBK.
		assertTrue(util.storeDbInfo(new DbInfo("DB2", "jdbc:db2://h:50000/A", "u1", "p1")));
		assertEquals(Arrays.asList("jdbc:db2://h:50000/A", "jdbc:db2://h:50000/C"), util.readDbInfo("DB2"));
		assertEquals("用户", util.getDbInfoByKey("DB2jdbc:db2://h:50000/C").getUser());
		assertEquals("DB2;jdbc:db2://h:50000/A;u1;p1\nMYSQL;jdbc:mysql://h:3306/b;u2;p2\nDB2;jdbc:db2://h:50000/C;用户;p3\n",
				new String(Files.readAllBytes(file), GBK));
	}
}

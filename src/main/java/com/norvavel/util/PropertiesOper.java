package com.norvavel.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class PropertiesOper {

	public static void main(String[] args) throws IOException {
		String fileName = "dbinfo.properties";
		// Relative name, so the file is looked up in the process working directory, printed below.
		File file = new File(fileName);
		System.out.println(new File("./").getAbsolutePath());

		InputStream in = new BufferedInputStream(new FileInputStream(file));
		ResourceBundle rb = new PropertyResourceBundle(in);
		in.close();
		// getString throws MissingResourceException when the file lacks a DB2 key.
		System.out.println(rb.getString("DB2"));
	}

}

/*
 * Reads a whole file as GBK lines and writes a string in a caller-chosen encoding, both through
 * java.nio Files.
 */
package com.norvavel.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件读写工具
 */
public class FileOper {

	/** 读取文件所用编码,与 DBInfoUtil 写入配置文件的编码一致 **/
	private static final String READ_ENCODE = "GBK";

	/**
	 * 按行读取文件
	 * @param path 文件路径
	 * @return 文件的各行
	 */
	public static String[] getLineArrayFromFile(String path) throws IOException {
		// Each element has its line terminator removed. Bytes that are not valid GBK make this
		// throw instead of being replaced.
		return Files.readAllLines(Paths.get(path), Charset.forName(READ_ENCODE)).toArray(new String[0]);
	}

	/**
	 * 以指定编码写入文件,已有文件被覆盖
	 */
	public static void writeFile(String path, String content, String encode) throws IOException {
		// An unknown encode name throws UnsupportedEncodingException, and a missing parent
		// directory makes the write fail.
		Files.write(Paths.get(path), content.getBytes(encode));
	}
}

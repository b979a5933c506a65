/*
 * Holds one table column's name and database type name, both fixed at construction; toString
 * prints them as "name (type)".
 */
package com.norvavel.database;

/**
 * 表字段:字段名及其数据库类型名
 */
public class Column {

	private String name;
	private String type;

	public Column(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return name + " (" + type + ")";
	}
}

/*
 * Walks through JdbcExecuter on the database JdbcConfig names: it creates example_user, checks its
 * columns, inserts two rows, changes one, deletes the other, and prints the table after each
 * write. The table is created without a drop, so example_user must not exist before a run.
 */
package com.melnelor.bdf.example;

import com.melnelor.bdf.common.jdbc.FieldMap;
import com.melnelor.bdf.common.jdbc.JdbcConfig;
import com.melnelor.bdf.common.jdbc.JdbcExecuter;

import java.util.Arrays;

/**
 * 说明：调用示例，在jdbc.properties所指的数据库上建表、检查字段、添加、修改、删除，每步之后打印表中数据
 * 
 */
public class JdbcExample {

	static final String DRIVER = JdbcConfig.getDirver(), URL = JdbcConfig.getUrl(), USER = JdbcConfig.getUserName(),
			PASSWORD = JdbcConfig.getPassword();

	public static void main(String[] args) {
		JdbcExecuter.simpleUpdate("create table example_user (id int auto_increment primary key, name varchar(50) not null,"
				+ " remark varchar(100), created timestamp not null)");
		JdbcExecuter.simpleCheck(DRIVER, URL, USER, PASSWORD, "example_user", "name,remark,created");

		// The second row has only a name; it takes created from the first row's @sql expression
		// and gets a null remark.
		JdbcExecuter.batchAdd(DRIVER, URL, USER, PASSWORD, "example_user", new String[] { "name", "remark", "created" },
				Arrays.asList(row("name", "张三", "remark", "first", "created", "@sql(current_timestamp)"), row("name", "李四")));
		print("batchAdd");

		// remark is set on rows whose name matches, so only 李四 changes.
		JdbcExecuter.batchModify(DRIVER, URL, USER, PASSWORD, "example_user", new String[] { "remark" }, new String[] { "name" },
				Arrays.asList(row("name", "李四", "remark", "modified")));
		print("batchModify");

		// After this, only 李四's row should print.
		JdbcExecuter.batchDelete(DRIVER, URL, USER, PASSWORD, "example_user", new String[] { "name" }, Arrays.asList(row("name", "张三")));
		print("batchDelete");
	}

	static void print(String step) {
		System.out.println(step + ": "
				+ JdbcExecuter.simpleQuery(DRIVER, URL, USER, PASSWORD, "example_user", new String[] { "id", "name", "remark", "created" }));
	}

	/**
	 * Pairs arguments as key and value; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static FieldMap row(String... keyValues) {
		FieldMap row = new FieldMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}
}

/*
 * Checks JdbcExecuter's schema checks, batch insert, update and delete, queries, SQL builders and
 * error messages against the database JdbcConfig points to, by reading table contents back after
 * each call. Before every test, createTable rebuilds person with rows a (id 1) and b (id 2), so
 * each test starts from the same two rows, and ordering by id gives a then b. The helper row
 * builds FieldMap rows from key/value pairs, and column reads one column back as list text such as
 * "[a, b]". The overloads that take no connection details are expected to reach the same database
 * as the explicit ones.
 */
package com.melnelor.bdf.common.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnelor.bdf.base.common.exception.BusinessException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 说明：JdbcExecuter在jdbc.properties所指的H2数据库上的测试，每个测试前重建person表，含a、b两行
 * 
 */
class JdbcExecuterTest {

	/**
	 * Read once when the class loads and passed to every call that takes explicit connection
	 * details.
	 */
	static final String D = JdbcConfig.getDirver(), U = JdbcConfig.getUrl(), N = JdbcConfig.getUserName(), P = JdbcConfig.getPassword();

	@BeforeEach
	void createTable() {
		// Dropping first keeps changes from earlier tests out; remark stays null and created is
		// set by the database.
		JdbcExecuter.batchUpdate(Arrays.asList("drop table if exists person",
				"create table person (id int auto_increment primary key, name varchar(20) not null, remark varchar(20),"
						+ " created timestamp not null)",
				"insert into person (name, created) values ('a', current_timestamp), ('b', current_timestamp)"));
	}

	@Test
	void checkReturnsNotNullColumnsThatAreNotAutoIncrement() {
		// No assertion is made here: passing means no exception was thrown for columns that exist.
		JdbcExecuter.simpleCheck(D, U, N, P, "person", "name,created");
		// id is not null but auto-increment, and remark is nullable, so only name and created
		// count; they come back in table order, not input order (created comes before name in the
		// input).
		assertArrayEquals(new String[] { "name", "created" },
				JdbcExecuter.checkRequiredColumns(D, U, N, P, "person", new String[] { "remark", "created", "name" }));
	}

	@Test
	void checkNamesUnknownColumnsAndMissingRequiredOnes() {
		// Unknown names are listed in the order given; id2 is not matched to id.
		assertEquals("[person]表中不存在字段[age, id2]", assertThrows(BusinessException.class,
				() -> JdbcExecuter.simpleCheck(D, U, N, P, "person", "name,age,created,id2")).getMessage());
		assertEquals("字段列表[name, remark]中缺少[person]表中不可为null的字段[created]", assertThrows(BusinessException.class,
				() -> JdbcExecuter.checkRequiredColumns(D, U, N, P, "person", new String[] { "name", "remark" })).getMessage());
	}

	@Test
	void batchAddInsertsEachRowSendingATwiceNamedColumnOnce() {
		// name is listed twice but must be bound once; 2 is the number of rows inserted.
		assertEquals(2, JdbcExecuter.batchAdd(D, U, N, P, "person", new String[] { "name", "remark", "name", "created" },
				Arrays.asList(row("name", "c", "remark", "x", "created", "2021-01-01 00:00:00"), row("name", "d", "created", "2021-01-02 00:00:00"))));
		assertEquals("[a, b, c, d]", column("name"));
		// Row d has no remark key, so it is stored as null.
		assertEquals("[null, null, x, null]", column("remark"));
	}

	@Test
	void batchAddPutsTheFirstRowsSqlExpressionInPlaceOfItsPlaceholderForEveryRow() {
		String[] columns = { "name", "created", "remark" };
		// Row d has no created value but receives the first row's @sql expression, because that
		// expression replaces the placeholder in the shared statement.
		JdbcExecuter.batchAdd(D, U, N, P, "person", columns,
				Arrays.asList(row("name", "c", "created", "@sql(timestamp '2020-01-02 03:04:05')", "remark", "x"), row("name", "d", "remark", "y")));
		// The caller's column array must not be changed by the call.
		assertArrayEquals(new String[] { "name", "created", "remark" }, columns);
		// endsWith is used because rows a and b hold the time they were created.
		assertTrue(column("created").endsWith(", 2020-01-02 03:04:05, 2020-01-02 03:04:05]"));
		assertEquals("[null, null, x, y]", column("remark"));
	}

	@Test
	void batchModifyChangesOnlyTheMatchedRows() {
		// id is bound from the string "2", so only row b matches.
		JdbcExecuter.batchModify(D, U, N, P, "person", new String[] { "name", "remark" }, new String[] { "id" },
				Arrays.asList(row("id", "2", "name", "bb", "remark", "changed")));
		assertEquals("[a, bb]", column("name"));
		assertEquals("[null, changed]", column("remark"));
	}

	@Test
	void batchDeleteRemovesOnlyTheMatchedRows() {
		JdbcExecuter.batchDelete(D, U, N, P, "person", new String[] { "name" }, Arrays.asList(row("name", "a")));
		assertEquals("[b]", column("name"));
	}

	@Test
	void batchUpdateRunsTheStatementsOnJdbcConfigsDatabase() {
		// Update and delete run in order, so only a remains, with remark r.
		JdbcExecuter.batchUpdate(Arrays.asList("update person set remark = 'r' where name = 'a'", "delete from person where name = 'b'"));
		assertEquals("[r]", column("remark"));
	}

	@Test
	void preparedBatchUpdateBindsEachRowsColumnsInOrder() {
		// The column array fixes the bind order (remark, then name), whatever the map's insertion
		// order.
		JdbcExecuter.batchUpdate(D, U, N, P, "update person set remark = ? where name = ?", new String[] { "remark", "name" },
				Arrays.asList(row("name", "a", "remark", "ra"), row("name", "b", "remark", "rb")));
		assertEquals("[ra, rb]", column("remark"));
	}

	@Test
	void simpleQueryKeysRowsByLowerCaseColumnNames() {
		JdbcExecuter.simpleUpdate("update person set remark = 'r' where name = 'a'");
		// The table argument is appended after "from", so "order by id" rides along; mixed-case
		// names come back as lowercase keys.
		assertEquals(Arrays.asList(row("name", "a", "remark", "r"), row("name", "b", "remark", null)),
				JdbcExecuter.simpleQuery(D, U, N, P, "person order by id", new String[] { "NAME", "Remark" }));
	}

	@Test
	void genSqlBuildsTheStatementsForTwoColumns() {
		// Exact text is pinned, including double spaces, so any change to the builders' spacing
		// fails these asserts; delete starts with where 1=1 so that each column adds "and".
		assertEquals("update t set a = ? , b = ?  where c = ? and d = ? ", JdbcExecuter.genModifySql("t", new String[] { "a", "b" }, new String[] { "c", "d" }));
		assertEquals("select a, b from t", JdbcExecuter.genQuerySql("t", new String[] { "a", "b" }));
		assertEquals("delete from t where 1=1 and a = ?  and b = ? ", JdbcExecuter.genDeleteSql("t", new String[] { "a", "b" }));
		assertEquals("insert into t ( a, b ) values ( ?, ? )", JdbcExecuter.genInsertSql("t", new String[] { "a", "b" }));
	}

	@Test
	void errorsNameTheirCause() {
		assertEquals("jdbc驱动类不存在：no.such.Driver",
				assertThrows(BusinessException.class, () -> JdbcExecuter.getConnection("no.such.Driver", U, N, P)).getMessage());
		assertEquals("batchUpdate执行时出错：connection==null",
				assertThrows(BusinessException.class, () -> JdbcExecuter.batchUpdate(null, Arrays.asList("select 1"))).getMessage());
		assertEquals("simpleUpdate执行[select 1]时出错：connection==null",
				assertThrows(BusinessException.class, () -> JdbcExecuter.simpleUpdate(null, "select 1")).getMessage());
		assertTrue(assertThrows(BusinessException.class, () -> JdbcExecuter.simpleUpdate("drop table nowhere")).getMessage()
				.startsWith("simpleUpdate执行[drop table nowhere]时出错：Table \"NOWHERE\" not found"));
		// The braces in the statement must reach the message literally, and the cause must stay
		// the SQLException.
		BusinessException batchError = assertThrows(BusinessException.class, () -> JdbcExecuter.batchUpdate(Arrays.asList("insert into nowhere values ('{0}')")));
		assertTrue(batchError.getMessage().startsWith("batchUpdate执行出错：Table \"NOWHERE\" not found"));
		assertTrue(batchError.getMessage().contains("('{0}')"));
		assertTrue(batchError.getCause() instanceof SQLException);
	}

	/**
	 * Relies on lowercase keys in the query result, so callers pass lowercase column names.
	 */
	static String column(String name) {
		List<String> values = new ArrayList<>();
		for (FieldMap row : JdbcExecuter.simpleQuery(D, U, N, P, "person order by id", new String[] { name })) {
			values.add(row.get(name));
		}
		return values.toString();
	}

	/**
	 * Reads arguments in pairs: ("name", "a") gives {name=a}; an odd count reads past the end and
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static FieldMap row(String... keyValues) {
		FieldMap row = new FieldMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}
}

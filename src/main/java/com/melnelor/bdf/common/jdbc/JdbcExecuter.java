/*
 * Static JDBC helpers that open a connection from a driver class, URL and credentials, or from the
 * values JdbcConfig loaded. They run plain statements, batched statements, or prepared batches
 * whose SQL comes from the gen*Sql methods. Rows travel as FieldMap objects of column name to
 * string value, and parameters are bound with setString in the order of the column array passed
 * in. Methods that open their own connection release it through finallyConnection or
 * try-with-resources, while the batchUpdate and simpleUpdate overloads that take a Connection
 * leave it open. SQLException is rethrown as BusinessException.
 */
package com.melnelor.bdf.common.jdbc;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.DateUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 说明：jdbc通用执行类
 
 */
public class JdbcExecuter {

	protected static final Logger logger = LoggerFactory.getLogger(JdbcExecuter.class);

	/**
	 * Splits on bare commas without trimming, so "id,name" works but "id, name" yields " name",
	 * which matches no column; the returned required-column array is discarded.
	 */
	public static void simpleCheck(String driver, String url, String username, String password, String tableName,
			String columnNames) {
		String[] columns = columnNames.split(",");
		checkRequiredColumns(driver, url, username, password, tableName, columns);
	}

	/**
	 * 对指定表做结构检查，返回必填字段
	 */
	public static String[] checkRequiredColumns(String driver, String url, String username, String password,
			String tableName, String[] columnNames) {
		Long startTime = DateUtil.now().getTime();
		List<String> notNullColumnNames = new ArrayList<>();
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			connection = getConnection(driver, url, username, password);
			statement = connection.createStatement();
			// The always-false where clause returns no rows, so the query serves only to obtain
			// metadata: the table's column names, nullability and auto-increment flags.
			resultSet = statement.executeQuery("select * from " + tableName + " where 0=1");
			ResultSetMetaData rsmd = resultSet.getMetaData();

			StringBuffer sb = new StringBuffer();
			for (String columnName : columnNames) {
				int i = 1;
				for (; i <= rsmd.getColumnCount(); i++) {
					// Metadata names are lower-cased but the given names are not, so callers must
					// pass lower-case names; when nothing matches, the loop leaves i at
					// columnCount + 1.
					if (columnName.equals(rsmd.getColumnName(i).toLowerCase())) {
						break;
					}
				}
				if (i > rsmd.getColumnCount()) {
					sb.append(columnName).append(", ");
				}
			}
			// Trims the trailing ", " and reports every unknown name in one message; for example,
			// unknown age and sex give "age, sex".
			if (sb.length() > 0) {
				sb.delete(sb.length() - 2, sb.length());
				throw new BusinessException("[{0}]表中不存在字段[{1}]", tableName, sb);
			}
			sb.delete(0, sb.length());

			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				// A column counts as required when the driver reports it as never nullable and it
				// is not auto-increment; columns with unknown nullability are treated as optional.
				if (rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls && !rsmd.isAutoIncrement(i)) {
					String columnName = rsmd.getColumnName(i).toLowerCase();
					notNullColumnNames.add(columnName);

					int j = 0;
					for (; j < columnNames.length; j++) {
						if (columnNames[j].equals(columnName)) {
							break;
						}
					}
					// A required column missing from the given list is collected for the second
					// error, so a load through that list could not fill it.
					if (j >= columnNames.length) {
						sb.append(columnName).append(", ");
					}
				}
			}
			if (sb.length() > 0) {
				sb.delete(sb.length() - 2, sb.length());
				throw new BusinessException("字段列表[{0}]中缺少[{1}]表中不可为null的字段[{2}]", String.join(", ", columnNames), tableName, sb);
			}
			// Example: given "id,name" on a table with a non-null auto-increment id, a non-null
			// name and a nullable age, both checks pass and the result is [name], in table column
			// order.
			return notNullColumnNames.toArray(new String[0]);
		} catch (SQLException e) {
			throw new BusinessException("数据库检查出错：" + e.getMessage(), e);
		} finally {
			finallyConnection(connection, statement, resultSet);
			// Runs on success and on failure; elapsed milliseconds divided by 1000 are logged as
			// seconds, so 1500 ms logs 1.5.
			logger.info("simpleCheck() columnCount={}, time={}", columnNames.length, (DateUtil.now().getTime() - startTime) / 1000.0f);
		}
	}

	/**
	 * 获取jdbc连接
	 */
	public static Connection getConnection(String driver, String url, String username, String password) {
		try {
			// Loading the class runs its static initializer, which is how JDBC drivers register
			// with DriverManager; an unknown class name becomes a BusinessException that names the
			// driver.
			Class.forName(driver);
			return DriverManager.getConnection(url, username, password);
		} catch (ClassNotFoundException e) {
			throw new BusinessException("jdbc驱动类不存在：{0}", driver);
		} catch (SQLException e) {
			throw new BusinessException("连接数据库[{0}]时出错：{1}", url, e.getMessage());
		}
	}

	/**
	 * 批量执行sql
	 */
	public static void batchUpdate(List<String> sqls) {
		// Uses the settings JdbcConfig read from jdbc.properties, which stay null if that file
		// failed to load.
		batchUpdate(JdbcConfig.getDirver(), JdbcConfig.getUrl(), JdbcConfig.getUserName(), JdbcConfig.getPassword(), sqls);
	}

	/**
	 * 批量执行sql，指定JDBC连接
	 */
	public static void batchUpdate(Connection connection, List<String> sqls) {
		Long startTime = DateUtil.now().getTime();
		// The caller owns this connection: it is checked for null but never closed here, and only
		// the statement is closed.
		if (connection == null) {
			throw new BusinessException("batchUpdate执行时出错：connection==null");
		}
		try (Statement statement = connection.createStatement();) {

			// The current isolation level is saved first so that the caller's connection gets it
			// back once the batch has run under repeatable read.
			int isolation = connection.getTransactionIsolation();
			connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);

			// All SQL strings go into one batch and are sent by a single executeBatch.
			for (String sql : sqls) {
				statement.addBatch(sql);
			}
			statement.executeBatch();

			connection.setTransactionIsolation(isolation);
		} catch (SQLException e) {
			throw new BusinessException("batchUpdate执行出错：" + e.getMessage(), e);
		}
		logger.debug("batchUpdate() count={}, time={}", sqls.size(), (DateUtil.now().getTime() - startTime) / 1000.0f);
	}

	/**
	 * 批量执行sql，指定JDBC驱动信息
	 */
	public static void batchUpdate(String driver, String url, String username, String password, List<String> sqls) {
		// Opens a connection for this call only and closes it through try-with-resources; an
		// SQLException raised while closing is wrapped the same way as one from the batch.
		try (Connection connection = getConnection(driver, url, username, password);) {
			batchUpdate(connection, sqls);
		} catch (SQLException e) {
			throw new BusinessException("batchUpdate执行出错：" + e.getMessage(), e);
		}
	}

	/**
	 * 批量执行sql，委托预处理的方式执行
	 */
	public static void batchUpdate(String driver, String url, String username, String password, String sql, String[] columnNames,
			List<FieldMap> dataList) {
		Long startTime = DateUtil.now().getTime();
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = getConnection(driver, url, username, password);
			// The isolation level is set on a fresh connection that is closed in finally, so there
			// is no earlier level to save or restore.
			connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			statement = connection.prepareStatement(sql);

			for (FieldMap row : dataList) {
				for (int i = 0; i < columnNames.length; i++) {
					// Binding is by position: columnNames[i] fills placeholder i + 1, so the array
					// order must match the placeholders in sql, and a key absent from the row
					// binds SQL NULL.
					statement.setString(i + 1, row.get(columnNames[i]));
				}
				statement.addBatch();
			}
			statement.executeBatch();
		} catch (SQLException e) {
			throw new BusinessException("batchUpdate执行出错：" + e.getMessage(), e);
		} finally {
			finallyConnection(connection, statement, null);
			logger.info("batchUpdate() count={}, time={}", dataList.size(), (DateUtil.now().getTime() - startTime) / 1000.0f);
		}
	}

	/**
	 * 生成数据库修改语句
	 */
	public static String genModifySql(String tableName, String[] syncColumnNames, String[] matchColumnNames) {
		// Example: table t, sync [a, b] and match [id] build "update t set a = ? , b = ?  where id
		// = ? ". Both arrays need at least one name, because each trailing-separator trim would
		// otherwise cut into the fixed text.
		StringBuffer sb = new StringBuffer("update ").append(tableName).append(" set ");

		for (String columnName : syncColumnNames) {
			sb.append(columnName).append(" = ? , ");
		}
		sb.delete(sb.length() - 2, sb.length());
		sb.append(" where ");

		for (String columnName : matchColumnNames) {
			sb.append(columnName).append(" = ? and ");
		}
		// Removing four characters drops the "and " after the last condition and keeps its " = ?
		// ".
		sb.delete(sb.length() - 4, sb.length());
		System.out.println(sb);

		return sb.toString();
	}

	/**
	 * 生成数据库查询语句
	 */
	public static String genQuerySql(String tableName, String[] columnNames) {
		// Example: t with [a, b] gives "select a, b from t"; an empty array would let the trim cut
		// into "select ".
		StringBuffer sb = new StringBuffer("select ");

		for (String column : columnNames) {
			sb.append(column).append(", ");
		}
		sb.delete(sb.length() - 2, sb.length());
		sb.append(" from ").append(tableName);
		System.out.println(sb);

		return sb.toString();
	}

	/**
	 * 生成数据库删除语句
	 */
	public static String genDeleteSql(String tableName, String[] matchColumnNames) {
		// Starting from "where 1=1" lets each match column be appended as " and col = ? " with no
		// special case for the first one; with no match columns, the statement has no other
		// condition and matches every row.
		StringBuffer sb = new StringBuffer("delete from ").append(tableName).append(" where 1=1");

		for (String columnName : matchColumnNames) {
			sb.append(" and ").append(columnName).append(" = ? ");
		}
		System.out.println(sb);

		return sb.toString();
	}

	/**
	 * 生成数据库添加语句
	 */
	public static String genInsertSql(String tableName, String[] columnNames) {
		// Example: t with [a, b] gives "insert into t ( a, b ) values ( ?, ? )", with one
		// placeholder per column name.
		StringBuffer sb = new StringBuffer("insert into ").append(tableName).append(" ( ");

		for (String columnName : columnNames) {
			sb.append(columnName).append(", ");
		}
		sb.delete(sb.length() - 2, sb.length()).append(" ) values ( ");

		for (int i = 0; i < columnNames.length; i++) {
			sb.append("?, ");
		}
		sb.delete(sb.length() - 2, sb.length()).append(" )");
		System.out.println(sb);

		return sb.toString();
	}

	/**
	 * 批量删除数据
	 */
	public static int batchDelete(String driver, String url, String username, String password, String tableName, String[] matchColumnNames,
			List<FieldMap> dataList) {
		Long startTime = DateUtil.now().getTime();
		// The array returned by ArrayUtil.distinct drives both genDeleteSql and the binding loop,
		// so the placeholders and the bound parameters stay in step.
		matchColumnNames = ArrayUtil.distinct(matchColumnNames);

		Connection connection = null;
		PreparedStatement statement = null;
		String sql = genDeleteSql(tableName, matchColumnNames);

		try {
			connection = getConnection(driver, url, username, password);
			statement = connection.prepareStatement(sql);

			for (FieldMap row : dataList) {
				for (int i = 0; i < matchColumnNames.length; i++) {
					statement.setString(i + 1, row.get(matchColumnNames[i]));
				}
				statement.addBatch();
			}
			statement.executeBatch();
		} catch (SQLException e) {
			throw new BusinessException("batchDelete执行[{0}]时出错：{1}", sql, e.getMessage());
		} finally {
			finallyConnection(connection, statement, null);
			logger.info("batchDelete() count={}, time={}", dataList.size(), (DateUtil.now().getTime() - startTime) / 1000.0f);
		}

		// Returns the number of rows submitted, not the affected-row counts from executeBatch, so
		// rows that matched nothing are still counted.
		return dataList.size();
	}

	/**
	 * 批量更新数据
	 */
	public static int batchModify(String driver, String url, String username, String password, String tableName, String[] modifyColumnNames,
			String[] matchColumnNames, List<FieldMap> dataList) {
		Long startTime = DateUtil.now().getTime();
		Connection connection = null;
		PreparedStatement statement = null;

		modifyColumnNames = ArrayUtil.distinct(modifyColumnNames);
		matchColumnNames = ArrayUtil.distinct(matchColumnNames);
		String sql = genModifySql(tableName, modifyColumnNames, matchColumnNames);

		try {
			connection = getConnection(driver, url, username, password);
			statement = connection.prepareStatement(sql);

			for (FieldMap row : dataList) {
				for (int i = 0; i < modifyColumnNames.length; i++) {
					statement.setString(i + 1, row.get(modifyColumnNames[i]));
				}
				for (int i = 0; i < matchColumnNames.length; i++) {
					// Where-clause placeholders follow the set placeholders: with modify [a, b]
					// and match [id], a and b bind 1 and 2 and id binds 3.
					statement.setString(modifyColumnNames.length + i + 1, row.get(matchColumnNames[i]));
				}
				statement.addBatch();
			}
			statement.executeBatch();
		} catch (SQLException e) {
			throw new BusinessException("batchModify执行[{0}]时出错：{1}", sql, e.getMessage());
		} finally {
			finallyConnection(connection, statement, null);
			logger.info("batchModify() count={}, time={}", dataList.size(), (DateUtil.now().getTime() - startTime) / 1000.0f);
		}

		return dataList.size();
	}

	/**
	 * 批量添加数据
	 */
	public static int batchAdd(String driver, String url, String username, String password, String tableName, String[] columnNames,
			List<FieldMap> dataList) {
		Long startTime = DateUtil.now().getTime();
		columnNames = ArrayUtil.distinct(columnNames);

		Connection connection = null;
		PreparedStatement statement = null;
		String sql = genInsertSql(tableName, columnNames);

		// 首行值为 @sql(...) 的字段直接以其中的sql表达式替换对应占位符
		int index = 0;
		if(dataList.size() > 0) {
			FieldMap row = dataList.get(0);
			for(int i = 0; i < columnNames.length; i++) {
				// index moves to the next "?" after the previous one, pairing placeholders with
				// columns in order; a null value still advances it.
				index = sql.indexOf("?", index + 1);
				String value = row.get(columnNames[i]);
				if (value == null) {
					continue;
				}
				
				int sqlFunctionStart = value.indexOf("@sql(");
				int sqlFunctionEnd = value.lastIndexOf(")");
				if(sqlFunctionStart >= 0 && sqlFunctionEnd > 0) {
					// Example: a first-row value "@sql(now())" keeps the text between "@sql(" and
					// the last ")", so that placeholder becomes now() in the SQL.
					sql = sql.substring(0, index) + value.substring(sqlFunctionStart + 5, sqlFunctionEnd) + sql.substring(index + 1);
					// Nulling the name drops the column from binding below, so in every row that
					// column takes the SQL expression and the row's own value is ignored.
					columnNames[i] = null;
				}
			}
		}

		try {
			connection = getConnection(driver, url, username, password);
			statement = connection.prepareStatement(sql);

			for (FieldMap row : dataList) {
				int j = 0;
				for (int i = 0; i < columnNames.length; i++) {
					if(columnNames[i] != null) {
						// j counts only the columns still bound, so later values shift down to the
						// remaining placeholder numbers; for example, with [a, b, c] and b
						// substituted, a binds 1 and c binds 2.
						statement.setString(++j, row.get(columnNames[i]));
					}
				}
				statement.addBatch();
			}
			statement.executeBatch();
		} catch (SQLException e) {
			throw new BusinessException("batchAdd执行[{0}]时出错：{1}", sql, e.getMessage());
		} finally {
			finallyConnection(connection, statement, null);
			logger.info("batchAdd() count={}, time={}", dataList.size(), (DateUtil.now().getTime() - startTime) / 1000.0f);
		}

		return dataList.size();
	}

	/**
	 * 执行sql
	 */
	public static void simpleUpdate(String sql) {
		// Runs the statement with the JdbcConfig settings on a connection that is opened and
		// closed for this call.
		simpleUpdate(JdbcConfig.getDirver(), JdbcConfig.getUrl(), JdbcConfig.getUserName(), JdbcConfig.getPassword(), sql);
	}

	/**
	 * 执行sql
	 */
	public static void simpleUpdate(String driver, String url, String username, String password, String sql) {
		try (Connection connection = getConnection(driver, url, username, password);) {
			simpleUpdate(connection, sql);
		} catch (SQLException e) {
			throw new BusinessException("simpleUpdate执行[{0}]时出错：{1}", sql, e.getMessage());
		}
	}

	/**
	 * 执行sql
	 */
	public static void simpleUpdate(Connection connection, String sql) {
		if (connection == null) {
			throw new BusinessException("simpleUpdate执行[{0}]时出错：connection==null", sql);
		}
		// The SQL is sent as given through a plain Statement, and the returned update count is
		// dropped.
		try (Statement statement = connection.createStatement();) {
			statement.executeUpdate(sql);
		} catch (SQLException e) {
			throw new BusinessException("simpleUpdate执行[{0}]时出错：{1}", sql, e.getMessage());
		}
	}

	/**
	 * 查找指定字段列表的数据
	 */
	public static List<FieldMap> simpleQuery(String driver, String url, String username, String password, String tableName,
			String[] columnNames) {
		Long startTime = DateUtil.now().getTime();
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		// The generated query has no where clause, so every row of the table is loaded into the
		// returned list.
		String sql = genQuerySql(tableName, columnNames);

		try {
			connection = getConnection(driver, url, username, password);
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);

			ResultSetMetaData rsmd = resultSet.getMetaData();
			int columnCount = rsmd.getColumnCount();
			List<FieldMap> result = new ArrayList<>();

			while (resultSet.next()) {
				FieldMap row = new FieldMap();
				for (int i = 1; i <= columnCount; i++) {
					// Keys are lower-cased column names from the metadata, and each value is read
					// with getString, so SQL NULL becomes a null map value and other types become
					// their string form.
					row.put(rsmd.getColumnName(i).toLowerCase(), resultSet.getString(i));
				}
				result.add(row);
			}
			return result;
		} catch (SQLException e) {
			throw new BusinessException("simpleUpdate执行[{0}]时出错：{1}", sql, e.getMessage());
		} finally {
			finallyConnection(connection, statement, resultSet);
			logger.info("simpleQuery() {}", (DateUtil.now().getTime() - startTime) / 1000.0f);
		}
	}

	/**
	 * 释放数据库资源
	 */
	public static void finallyConnection(Connection connection, Statement statement, ResultSet resultSet) {
		// Closes the result set and statement first, then the connection; any argument may be null
		// and is then skipped.
		finallyStatement(statement, resultSet);
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 释放数据库资源
	 */
	public static void finallyStatement(Statement statement, ResultSet resultSet) {
		// Each close failure is printed and swallowed, so the next resource still gets closed and
		// no exception escapes from the caller's finally block.
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * One row as a map from column name to string value, as JdbcExecuter reads and writes rows, plus
 * an optional parent row reference.
 */
package com.melnelor.bdf.common.jdbc;

import java.util.HashMap;

/**
 * 说明：一行字段
 * 
 */
public class FieldMap extends HashMap<String, String> {

	private static final long serialVersionUID = 6819932778377713565L;

	FieldMap parent = null;

	public FieldMap getParent() {
		return parent;
	}

	public void setParent(FieldMap parent) {
		this.parent = parent;
	}
}

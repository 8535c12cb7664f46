/*
 * HashMap from string keys to FieldMap rows; it adds only two pass-through HashMap constructors.
 */
package com.melnelor.bdf.common.jdbc;

import java.util.HashMap;

/**
 * 说明：一条记录
 * 
 */
public class RecordMap extends HashMap<String, FieldMap> {

	private static final long serialVersionUID = -5115699720945796863L;
	
	public RecordMap () {
		super();
	}
	
	public RecordMap (int initialCapacity) {
		super(initialCapacity);
	}

}

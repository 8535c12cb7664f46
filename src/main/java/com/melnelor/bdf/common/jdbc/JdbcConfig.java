/*
 * Reads jdbc.properties from the classpath once, when the class is first used. It keeps the driver
 * class, URL, user name and password in static fields, which JdbcExecuter's overloads without
 * connection arguments read. Because the fields are static, the setters replace these values for
 * every later caller in the JVM.
 */
package com.melnelor.bdf.common.jdbc;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;

/**
 * 说明：jdbc配置
 
 */
public class JdbcConfig {

	private static Properties properties = new Properties();
	private static String driver;
	private static String url;
	private static String userName;
	private static String password;

	static {
		ClassPathResource cr = new ClassPathResource("jdbc.properties");
		try {
			// If the file is missing or unreadable, the error is only printed, so the four fields
			// and every lookup through get stay null.
			properties.load(cr.getInputStream());

			driver = get("jdbc.driverClassName");
			url = get("jdbc.url");
			userName = get("jdbc.username");
			password = get("jdbc.password");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the raw value for any key in the loaded file, or null when the key is absent.
	 */
	public static String get(String key) {
		return properties.getProperty(key);

	}

	public static String getDirver() {
		return driver;
	}

	public static void setDirver(String driver) {
		JdbcConfig.driver = driver;
	}

	public static String getUrl() {
		return url;
	}

	public static void setUrl(String url) {
		JdbcConfig.url = url;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		JdbcConfig.userName = userName;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		JdbcConfig.password = password;
	}
}

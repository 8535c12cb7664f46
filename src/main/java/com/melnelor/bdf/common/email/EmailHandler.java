package com.melnelor.bdf.common.email;

/**
 * Code Title: 发送邮件处理
 */
public interface EmailHandler {

	/**
	 * 发送邮件
	 */
	public void sendEmail(String recipients, String subject, String content);
}

/*
 * Unchecked exception whose message is either plain text or a MessageFormat pattern filled with
 * the arguments, with an optional cause.
 */
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;

/**
 * 说明：业务异常，消息中的{0}、{1}…依次以参数填充
 * 
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = -3285712296740457614L;

	public BusinessException(String pattern, Object... args) {
		// With no arguments the pattern is kept verbatim, so braces and quotes such as ('{0}') are
		// not parsed as placeholders.
		super(args.length == 0 ? pattern : MessageFormat.format(pattern, args));
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}

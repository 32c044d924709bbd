/*
 * Static logging helpers with two overloads; the numeric one turns status and type into strings
 * and delegates, so both give the same line format.
 */
package com.rensarix.zookeeper;

import org.apache.commons.lang.StringUtils;

/**
 * 日志工具: 每次调用向标准错误输出一行, 包含传入的全部字段, 以 "|" 分隔。
 */
public class MaizuoLogUtil {

	public static void writeLog(String systemId, String moduleId, String detail, String method, String message,
			String path, long status, int type) {
		writeLog(systemId, moduleId, detail, method, message, path, String.valueOf(status), String.valueOf(type));
	}

	public static void writeLog(String systemId, String moduleId, String detail, String method, String message,
			String path, String status, String type) {
		// Field order is fixed, systemId first and type last; commons-lang join writes a null
		// element as an empty string.
		System.err.println(StringUtils.join(new String[] { systemId, moduleId, detail, method, message, path, status,
				type }, "|"));
	}
}

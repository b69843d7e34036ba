/*
 * Unchecked, so parsing code can throw it without declaring it, and the cause is kept.
 */
package com.school.spot.reading.xml;

/**
 * 解析课本配置失败
 */
public class ParserException extends RuntimeException {

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}

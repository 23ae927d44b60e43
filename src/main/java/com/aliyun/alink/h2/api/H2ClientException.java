/*
 * Runtime exception for H2 client failures. Most constructors hand a message and/or cause straight
 * to RuntimeException. The four-argument one builds its message from the message, error code,
 * request id and content. The response-based one pulls those three values from an Http2Response.
 */
package com.aliyun.alink.h2.api;

import com.aliyun.alink.h2.entity.Http2Response;

import app.util3.ViewUtils;

/**
 * H2 客户端异常类型
 */
public class H2ClientException extends RuntimeException {
    private String errorCode;
    private String requestId;
    private String content;

    private final static String FORMAT = "%s, code: %s, request id: %s, content: %s";

    public H2ClientException(String message, String requestId, String errorCode, String content) {
        super(ViewUtils.appendTwoStrings(new StringBuilder().append(message).append(", code: ").append(errorCode)
                .append(", request id: ").append(requestId), ", content: ", content));
    }


    public H2ClientException(String message) {
        super(message);
    }

    public H2ClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public H2ClientException(Throwable cause) {
        super(cause);
    }

    public H2ClientException(String errorMessage, Http2Response httpResponse) {
        // The HTTP status becomes the error code as text, e.g. 404 gives "404". Body bytes are
        // decoded with the platform default charset.
        this(errorMessage, httpResponse.getRequestId(), String.valueOf(httpResponse.getStatus().code()),
                new String(httpResponse.getContent()));
    }
}

/*
 * Common base of the response classes: it carries a status code, message and detail, and derives
 * success from the status code alone.
 */
package com.zalravex.onta.common.networks.responses;

public abstract class BaseResponse {

    private Integer statusCode;
    private String message;
    private String detail;

    public final void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public final Integer getStatusCode() {
        return statusCode;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    public final String getDetail() {
        return detail;
    }

    public final boolean isSuccess() {
        // A missing status code is treated as a failure (400).
        int value = statusCode != null ? statusCode : 400;
        // Success means the code lies in 200..299 inclusive: 204 and 299 give true, while 199 and
        // 300 give false.
        return value >= 200 && value <= 299;
    }
}

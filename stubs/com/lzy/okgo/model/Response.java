// Stand-in for OkGo's model.Response (com.lzy.okgo, not served): the converted body or the failure.
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    /**
     * The exception is stored but never exposed, whereas OkGo's Response offers getException.
     */
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}

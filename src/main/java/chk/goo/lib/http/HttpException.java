/*
 * IOException with a numeric code and a message for HttpClient callbacks: an HTTP status from a
 * non-success reply, or a fixed code chosen by the type of a wrapped exception.
 */
package chk.goo.lib.http;

import java.io.IOException;

import org.json.JSONException;

public class HttpException extends IOException {
    private final int code;
    private final String errorMessage;

    public HttpException(Exception e) {
        super(e);
        // A wrapped IOException, including another HttpException, gets 800100. Either
        // JSONException type gets 800200, and anything else gets 900000.
        if (e instanceof IOException) {
            code = 800100;
        } else if (e instanceof com.alibaba.fastjson.JSONException || e instanceof JSONException) {
            code = 800200;
        } else {
            code = 900000;
        }
        errorMessage = e.getMessage();
    }

    public HttpException(int code, String error) {
        super("Response error, code:" + code + " msg:" + error);
        this.code = code;
        errorMessage = error;
    }

    public final int getCode() {
        return code;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }
}

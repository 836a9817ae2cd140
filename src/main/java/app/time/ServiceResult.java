/*
 * Carries either a payload or an error string from a service call; isSuccess is true exactly when
 * no error has been set, whatever the data. Setters return this for chaining. Error text given as
 * a JSON body is reduced to its error field.
 */
package app.time;

import android.content.Context;

import app.enums.errors.ErrorCode;
import app.client.JsonUtils;

import com.garretor.segurapp.guard.util.ErrorMapper;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResult {
    private Object data;
    private String error;

    /**
     * Example: {"error":"X"} gives X; plain text, or JSON without an error key (get throws
     * JSONException), comes back unchanged.
     */
    private static String parseError(String message) {
        String errorMessage = message;
        try {
            JSONObject json = new JSONObject(message);
            String value = (String) json.get("error");
            if (value != null) {
                errorMessage = value;
            }
        } catch (JSONException ex) {
            // Not a JSON error body, keep the message as it is.
        }
        return errorMessage;
    }

    public ServiceResult setError(ErrorCode error) {
        this.error = error.toString();
        return  this;
    }

    public ServiceResult setData(Object data) {
        this.data = data;
        return  this;
    }

    public ServiceResult setErrorMessage(String message){
        this.error = parseError(message);
        return this;
    }

    public ServiceResult parseResponse(String data, Class resultType) {
        try {
            // If this throws JsonSyntaxException, data stays as it was and the result reports IO_ERROR.
            this.setData(JsonUtils.getGson().fromJson(data, resultType));
        } catch (JsonSyntaxException ex) {
            this.setError(ErrorCode.IO_ERROR);
        }

        return this;
    }

    /**
     * The prefix goes before the parsed text, so "Login: " with {"error":"X"} stores "Login: X".
     */
    public ServiceResult setErrorWithPrefix(String message, String prefixMessage) {
        this.error = prefixMessage + parseError(message);
        return this;
    }

    public String getError() {
        return error;
    }

    public String getErrorMessage(Context context) {
        return ErrorMapper.get(context, error);
    }

    public Object getData() {
        return this.data;
    }

    public Boolean isSuccess() {
        return this.error == null;
    }
}

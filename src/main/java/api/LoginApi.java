/*
 * Logs the guard in and out with blocking POST calls through a single instance that keeps the
 * first context. login sends a LoginDto and parses a LoginResultDto. logout keeps the raw response
 * text without parsing. Both record failures in the returned ServiceResult instead of throwing.
 */
package api;

import android.content.Context;
import android.location.Location;

import com.garretor.commons.dto.LoginDto;
import com.garretor.commons.dto.LoginResultDto;

import com.google.gson.JsonObject;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;
import app.enums.errors.ErrorCode;
import app.net.HttpMethod;
import app.time.ServiceResult;

import java.io.IOException;

public class LoginApi {
    private Context context;

    private static LoginApi instance;

    public static LoginApi getInstance(Context context) {
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    /**
     * A no-op once an instance exists, so a later context is ignored.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new LoginApi(context);
        }
    }

    private LoginApi(Context context) {
        this.context = context;
    }

    public ServiceResult logout() {
        ServiceResult result = new ServiceResult();
        // Posts a freshly constructed JsonObject as the body.
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/logout", new JsonObject());
        try {
            String data = DashboardClient.getInstance(context).executeSync(request);
            // The raw response string is stored as is; no type is parsed.
            result.setData(data);
        } catch (HttpException e) {
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }

    public ServiceResult login(String id, String password, String version, String deviceUUID, Location loc) {
        ServiceResult result = new ServiceResult();
        // LoginDto takes version, password, id and device UUID in that order, which differs from
        // this method's parameter order.
        LoginDto dto = new LoginDto(version, password, id, deviceUUID);
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/dologin", dto);
        try {
            String data = DashboardClient.getInstance(context).executeSync(request);
            // Parsed as a LoginResultDto on success.
            result.parseResponse(data, LoginResultDto.class);
        } catch (HttpException e) {
            // An HTTP failure keeps the server message; an I/O failure becomes IO_ERROR.
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }
}

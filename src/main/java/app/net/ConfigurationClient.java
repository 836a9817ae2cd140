/*
 * Fetches the app configuration list from the dashboard server and wraps the outcome in a
 * ServiceResult.
 */
package app.net;

import android.content.Context;

import com.garretor.commons.dto.ConfigurationListResultDto;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;
import app.data.AppData;
import app.enums.ConfigParam;
import app.enums.errors.ErrorCode;
import app.time.ServiceResult;

import com.google.gson.JsonObject;

import java.io.IOException;

public class ConfigurationClient {

    private Context context;

    public ConfigurationClient(AppData data, Context context) {
            data.getString(ConfigParam.A_SERVER_URL);
            this.context = context;
        }

    /**
     * Sends the request through executeSync with an empty JSON body; an HttpException's message or
     * the IO error code is stored in the result instead of being thrown, while any other exception
     * propagates.
     */
    public ServiceResult fetchConfiguration() {
        ServiceResult serResult = new ServiceResult();

        String path = "/configuration/appConfigurations";
        JsonObject json = new JsonObject();

        DashboardRequest request = new DashboardRequest(HttpMethod.POST, path, json);

        try {
            String response = DashboardClient.getInstance(context).executeSync(request);
            // On success the response text is parsed into a ConfigurationListResultDto held by the
            // result.
            serResult.parseResponse(response, ConfigurationListResultDto.class);
        } catch (HttpException e) {
            serResult.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            serResult.setError(ErrorCode.IO_ERROR);
        }

        return serResult;
    }

}

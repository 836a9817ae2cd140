/*
 * Sends one GPS point to the patrol endpoint with a blocking POST and wraps the parsed
 * GpsPointDto, or the failure, in a ServiceResult. The single instance keeps the first context it
 * was given.
 */
package api;

import android.content.Context;

import com.lansavik.dashboard.dto.patrol.points.GpsPointDto;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;
import app.enums.errors.ErrorCode;
import app.net.HttpMethod;
import app.time.ServiceResult;

import java.io.IOException;

public class GpsApi {
    private Context context;

    private static GpsApi instance;

    public static GpsApi getInstance(Context context) {
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    /**
     * Does nothing once an instance exists, so a later context is ignored.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new GpsApi(context);
        }
    }

    private GpsApi(Context context) {
        this.context = context;
    }


    public ServiceResult sendGpsPoint(GpsPointDto gpsPointDto) {
        ServiceResult result = new ServiceResult();
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/patrol/api/gps", gpsPointDto);
        String data = null;
        try {
            data = DashboardClient.getInstance(context).executeSync(request);
            // Only reached on success; the result holds the response parsed as a GpsPointDto.
            result.parseResponse(data, GpsPointDto.class);
        } catch (HttpException e) {
            // HTTP failures keep the server message, and I/O failures below become the IO_ERROR
            // code; neither is thrown.
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }
}

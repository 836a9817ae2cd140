/*
 * Wraps the guard endpoints as blocking POST calls that share one pattern. Each builds a
 * DashboardRequest, runs it through DashboardClient with the stored context, and parses the reply
 * into that endpoint's result type. An HttpException is mapped to its message and an IOException
 * to IO_ERROR. Every result comes back in a ServiceResult that callers must check, since nothing
 * is thrown. fetchDescriptions is the only call here that turns authentication off.
 */
package api;

import android.content.Context;

import com.garretor.commons.dto.GuardLoginListResultDto;
import com.garretor.commons.dto.GuardResultDto;
import com.garretor.commons.dto.GuardStateResultDto;
import com.garretor.commons.dto.GuardUsernameListResultDto;
import com.garretor.commons.dto.LastSeenResultDto;
import com.garretor.commons.dto.PositionListParamDto;
import com.garretor.commons.dto.RouteResultDto;
import com.garretor.commons.dto.base.BaseResultDTO;
import com.garretor.commons.dto.device.BatteryStateListParmDto;

import com.google.gson.JsonObject;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;
import app.enums.ApiService;
import app.enums.errors.ErrorCode;
import app.net.HttpMethod;
import app.time.ServiceResult;

import java.io.IOException;

public class GuardApi implements ApiService {
    private Context context;

    private static GuardApi instance;

    /**
     * Not synchronized; the first context passed is kept for all later requests.
     */
    public static GuardApi getInstance(Context context) {
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    /**
     * A no-op once an instance exists.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new GuardApi(context);
        }
    }

    private GuardApi(Context context) {
        this.context = context;
    }

    /**
     * No body is sent; the reply is parsed as a RouteResultDto.
     */
    public ServiceResult fetchRoute() {
        ServiceResult result = new ServiceResult();
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/route");
        String data = null;
        try {
            data = DashboardClient.getInstance(context).executeSync(request);
            result.parseResponse(data, RouteResultDto.class);
        } catch (HttpException e) {
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }

    /**
     * Sends the given position list and parses the reply as the guard's state.
     */
    public ServiceResult updatePositions(PositionListParamDto data) {
        ServiceResult result = new ServiceResult();
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/update", data);
        // Named apart from the data parameter, which holds the outgoing positions.
        String serverData = null;
        try {
            serverData = DashboardClient.getInstance(context).executeSync(request);
            result.parseResponse(serverData, GuardStateResultDto.class);
        } catch (HttpException e) {
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }

    /**
     * Only the base result type is parsed, so the caller learns success or error and nothing more.
     */
    public ServiceResult sendBatteryStates(BatteryStateListParmDto batteryStateListParmDto) {

        ServiceResult result = new ServiceResult();
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/battery", batteryStateListParmDto);
        try {
            String data = DashboardClient.getInstance(context).executeSync(request);
            // Parsed as BaseResultDTO; no battery data comes back.
            result.parseResponse(data, BaseResultDTO.class);
        } catch (HttpException e) {
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }
        return result;
    }

    /**
     * Fetches the logged-in guard's own details as a GuardResultDto.
     */
    public ServiceResult fetchGuardDetails() {
        ServiceResult result = new ServiceResult();
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/details");
        try {
            String data = DashboardClient.getInstance(context).executeSync(request);
            result.parseResponse(data, GuardResultDto.class);
        } catch (HttpException e) {
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }

    /**
     * The only request in this class sent without authentication, so it works before login.
     */
    public ServiceResult fetchDescriptions() {
        ServiceResult result = new ServiceResult();
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/descriptions");
        request.setAuthenticationRequired(false);
        try {
            String data = DashboardClient.getInstance(context).executeSync(request);
            // The reply is parsed as a list of guard user names.
            result.parseResponse(data, GuardUsernameListResultDto.class);
        } catch (HttpException e) {
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }

    public ServiceResult fetchLastLogins() {
        ServiceResult result = new ServiceResult();
        // Posts a freshly constructed JsonObject as the body, unlike the other calls with no body.
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/lastlogins", new JsonObject());
        try {
            String data = DashboardClient.getInstance(context).executeSync(request);
            // Parsed as a list of recent logins.
            result.parseResponse(data, GuardLoginListResultDto.class);
        } catch (HttpException e) {
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }

    /**
     * Same pattern with no body; the reply is parsed as a LastSeenResultDto.
     */
    public ServiceResult fetchLastSeen() {
        ServiceResult result = new ServiceResult();
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/lastseen");
        try {
            String data = DashboardClient.getInstance(context).executeSync(request);
            result.parseResponse(data, LastSeenResultDto.class);
        } catch (HttpException e) {
            // As in every method here, an HTTP failure keeps the server message and an I/O failure
            // becomes IO_ERROR.
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }
}

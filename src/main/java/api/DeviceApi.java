/*
 * Makes two blocking calls to the dashboard with authentication turned off. registerDevice builds
 * a RegisteredDeviceDto from the given id and password plus the device UUID, IMEI and SIM serial
 * held in AppData, and returns a ServiceResult that records errors instead of throwing them.
 * fetchDeviceDetails runs through a lazily created singleton and returns the parsed details DTO
 * directly.
 */
package api;

import android.content.Context;

import com.garretor.commons.dto.RegisteredDeviceDto;
import com.garretor.commons.dto.device.DeviceDetailsParamDto;
import com.garretor.commons.dto.device.DeviceDetailsResultDto;
import com.garretor.segurapp.guard.app.GuardApplication;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;
import app.client.JsonUtils;
import app.data.AppData;
import app.enums.DeviceRole;
import app.enums.errors.ErrorCode;
import app.net.HttpMethod;
import app.time.ServiceResult;

import java.io.IOException;

public class DeviceApi {
    private Context context;

    private static DeviceApi instance;

    /**
     * Static and independent of the singleton; it always uses the application context.
     */
    public static ServiceResult registerDevice(String id, String password) {
        Context context = GuardApplication.getInstance();
        AppData session = AppData.getInstance(context);

        RegisteredDeviceDto dto = new RegisteredDeviceDto();
        dto.setDescription(id);
        dto.setCode(password);
        dto.setDevice(session.getDeviceUuid());
        dto.setIdImei(session.getDeviceIdentity().getDeviceId());
        dto.setIdSim(session.getDeviceIdentity().getSimSerial());
        dto.setType(DeviceRole.DEVICE_GUARD.toString());

        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/registerWithCode", dto);
        request.setAuthenticationRequired(false);

        ServiceResult result = new ServiceResult();
        try {
            String data = DashboardClient.getInstance(GuardApplication.getInstance()).executeSync(request);
            // A successful response is parsed as a Boolean result.
            result.parseResponse(data, Boolean.class);
        } catch (HttpException e) {
            // HTTP failures keep the server message; I/O failures become the IO_ERROR code.
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }


    /**
     * Not synchronized; the first context passed is kept and later ones are ignored.
     */
    public static DeviceApi getInstance(Context context) {
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new DeviceApi(context);
        }
    }

    private DeviceApi(Context context) {
        this.context = context;
    }

    public DeviceDetailsResultDto fetchDeviceDetails(String deviceUUID) {
        DeviceDetailsParamDto dto = new DeviceDetailsParamDto();
        dto.setDeviceId(deviceUUID);

        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/devicedetails", dto);
        request.setAuthenticationRequired(false);

        String data = null;
        try {
            data = DashboardClient.getInstance(context).executeSync(request);
        } catch (HttpException e) {
            // Errors are only printed, so data stays null when the call fails.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Gson returns null for a null string, so a failed call yields a null result rather than
        // an exception.
        return JsonUtils.getGson().fromJson(data, DeviceDetailsResultDto.class);
    }
}

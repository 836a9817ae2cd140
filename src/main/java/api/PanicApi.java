/*
 * Fetches all panics with a blocking POST. It uses no singleton and takes the application context
 * on each call. Its error mapping differs from the other API classes: HTTP failures get a prefixed
 * message and I/O failures become a message string rather than an error code.
 */
package api;

import com.garretor.commons.dto.panic.PanicListResultDto;
import com.garretor.segurapp.guard.app.GuardApplication;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;
import app.enums.ApiService;
import app.enums.errors.ErrorCode;
import app.net.HttpMethod;
import app.time.ServiceResult;

import java.io.IOException;

public class PanicApi implements ApiService {
    public ServiceResult fetchPanics() {
        ServiceResult result = new ServiceResult();
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/guards/app/getAllPanics");
        try {
            String data = DashboardClient.getInstance(GuardApplication.getInstance()).executeSync(request);
            result.parseResponse(data, PanicListResultDto.class);
        } catch (HttpException e) {
            // The server message is stored with the "tag_" prefix through setErrorWithPrefix.
            result.setErrorWithPrefix(e.getMessage(), "tag_");
        } catch (IOException e) {
            // An I/O failure is reported as the UNKNOWN_ERROR name set as a message, not as
            // IO_ERROR.
            result.setErrorMessage(ErrorCode.UNKNOWN_ERROR.toString());
        }

        return result;
    }
}

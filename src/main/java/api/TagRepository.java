/*
 * Wraps two blocking dashboard calls for patrol tags behind a lazily created singleton that keeps
 * the first context it is given. Each call builds request params and runs the request through the
 * shared dashboard client. It then folds either the response or the failure into a fresh
 * ServiceResult, so callers inspect the result instead of catching exceptions.
 */
package api;

import android.content.Context;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;
import app.enums.errors.ErrorCode;
import app.net.HttpMethod;
import app.time.ServiceResult;

import com.lansavik.dashboard.dto.patrol.TagDto;

import com.loopj.android.http.RequestParams;

import java.io.IOException;

public class TagRepository {
    private Context context;
    private static TagRepository instance;

    private TagRepository(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument, because once the instance exists it keeps the
     * context from the first call.
     */
    public static TagRepository getInstance(Context context) {
        if (instance == null) {
            init(context);
        }

        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new TagRepository(context);
        }
    }

    /**
     * Sends the value as the uuid parameter. A successful body is parsed as a TagDto, an HTTP
     * failure keeps the server's message, and an I/O failure maps to IO_ERROR.
     */
    public ServiceResult getTag(String data) {
        ServiceResult result = new ServiceResult();
        RequestParams params = new RequestParams();
        params.add("uuid", data);

        DashboardRequest request = new DashboardRequest(HttpMethod.GET, "/patrol/api/gettag", params);

        DashboardClient client = DashboardClient.getInstance(context);

        try {
            String response = client.executeSync(request);
            result.parseResponse(response, TagDto.class);
        } catch (HttpException e) {
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            result.setError(ErrorCode.IO_ERROR);
        }

        return result;
    }

    /**
     * Sends data under the tag key together with the description. The raw body is stored unparsed,
     * HTTP errors get the tag_ prefix, and I/O failures become the UNKNOWN_ERROR text.
     */
    public ServiceResult saveTag(String description, String data) {
        ServiceResult result = new ServiceResult();
        RequestParams params = new RequestParams();
        params.add("tag", data);
        params.add("description", description);

        DashboardRequest request = new DashboardRequest(HttpMethod.GET, "/patrol/api/save", params);

        DashboardClient client = DashboardClient.getInstance(context);

        try {
            String response = client.executeSync(request);
            result.setData(response);
        } catch (HttpException e) {
            result.setErrorWithPrefix(e.getMessage(), "tag_");
        } catch (IOException e) {
            result.setErrorMessage(ErrorCode.UNKNOWN_ERROR.toString());
        }

        return result;
    }
}

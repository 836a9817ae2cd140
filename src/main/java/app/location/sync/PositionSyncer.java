package app.location.sync;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import api.GuardApi;

import app.location.update.SendResult;
import app.location.update.UpdateSender;
import app.time.NtpClock;
import app.time.ServiceResult;

import com.garretor.commons.dto.AlarmDto;
import com.garretor.commons.dto.GuardStateResultDto;
import com.garretor.commons.dto.PositionDto;
import com.garretor.commons.dto.PositionListParamDto;
import com.garretor.segurapp.guard.util.RouteManager;

import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link UpdateSender} used to push location
 * updates to the server.
 * <br>
 *
 *
 */
public class PositionSyncer implements UpdateSender {

    /**
     * Class tag.
     */
    private static final String TAG = "PositionSyncer";

    /**
     * Application context.
     */
    private final Context context;

    /**
     * Creates a new instance of {@link PositionSyncer}.
     * @param application Application.
     */
    public PositionSyncer(Application application) {
        // Only the application context is kept, so this object does not hold on to any activity.
        this.context = application;
    }

    /**
     * Counts the number of entries in the given map.
     * @param entries Map.
     * @param <E> Entry class.
     * @return Number of entries.
     */
    private <E> int countEntries(Map<Long, List<E>> entries) {
        // Sums the list sizes across all keys. For example, {1:[a,b], 2:[c]} gives 3. A null list
        // value would throw.
        int count = 0;

        for (List<E> value : entries.values()) {
            count += value.size();
        }

        return count;
    }

    /**
     * Converts the given guard state dto into a {@link SendResult} instance.
     * @param data Data.
     * @return Result.
     */
    private SendResult toResult(GuardStateResultDto data) {
        // The flag is true when data is null or carries an error, and false only for a result with
        // no error.
        return new SendResult(data == null || data.getError() != null);
    }

    /**
     * Builds the parameters to send the current positions and alarms.
     * @param positions Positions.
     * @param alarms Alarms.
     * @return Params.
     */
    private PositionListParamDto buildParams(Map<Long, List<PositionDto>> positions,
                                             Map<Long, List<AlarmDto>> alarms) {

        // The counts are used only for logging. Null maps count as 0.
        Log.d(
                TAG,
                String.format(
                        "Sending %s alarms and %s positions",
                        (alarms != null ? countEntries(alarms) : 0),
                        (positions != null ? countEntries(positions) : 0))
        );

        PositionListParamDto params = new PositionListParamDto();
        params.setAlarms(alarms);
        params.setPositions(positions);
        // The NTP offset is sent with the batch. send builds params only after hasOffset is true.
        params.setTimeDiff(NtpClock.getInstance(context).getOffset());

        return params;
    }

    @Override
    public SendResult sendPending() {
        // Used when there is nothing to upload. The last-seen fetch still reaches the server, and
        // only its success is reported.
        final ServiceResult response = GuardApi.getInstance(context).fetchLastSeen();

        return new SendResult(!response.isSuccess());
    }

    @Override
    public SendResult send(Map<Long, List<PositionDto>> positions, Map<Long, List<AlarmDto>> alarms) {
        ServiceResult response = null;
        final int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);

        // Sending requires three things: READ_PHONE_STATE is granted, the clock has an offset, and
        // at least one map is non-empty. Both maps must be non-null, because isEmpty is called on
        // them.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED
                && NtpClock.getInstance(context).hasOffset()
                && (!positions.isEmpty() || !alarms.isEmpty())) {
            response = GuardApi.getInstance(context).updatePositions(
                    buildParams(positions, alarms));
        }

        // A skipped send or a failed response leaves result null, and toResult maps null to the
        // error flag.
        GuardStateResultDto result = response == null || !response.isSuccess()
                ? null : (GuardStateResultDto) response.getData();
        SendResult sendResult = toResult(result);

        if (!sendResult.isFailed()) {
            RouteManager.get(context).setActiveRoute(result.getActiveRoute());
        }

        return sendResult;
    }
}

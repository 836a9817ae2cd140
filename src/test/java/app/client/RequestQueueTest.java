/*
 * Tests RequestQueue, and the JSON form of dates, against a DashboardServer that the test case
 * runs. Each queue test logs a guard in and waits until task 301 is RECEIVED on the server. It
 * then queues task-state posts under the key test_queue and reads that queue back from shared
 * preferences, where an emptied queue reads as "[]".
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garretor.segurapp.guard.AppTestCase;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.enums.ConfigParam;
import app.net.HttpMethod;
import standin.DashboardServer;

public class RequestQueueTest extends AppTestCase {

    /** Dates go out as the server's date strings and come back as epoch milliseconds. */
    @Test
    public void datesTravelAsStringsAndReturnAsMillis() {
        // 1700000000123 ms ends in 123, so the string must keep .123 milliseconds and a four-digit
        // zone offset. The date and time digits depend on the device's zone, so only their shape
        // is checked.
        String sent = JsonUtils.getGson().toJson(new Date(1700000000123L));
        assertTrue(sent, sent.matches("\"\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.123[+-]\\d{4}\""));
        assertEquals(new Date(1700000000123L), JsonUtils.getGson().fromJson("1700000000123", Date.class));
    }

    /** A request the server can't take is kept (persisted) and goes once the server answers; an HTTP error drops it. */
    @Test
    public void queuedRequestWaitsForTheServerAndAnHttpErrorDropsIt() throws Exception {
        dashboard().setConfig(ConfigParam.A_CONNECTION_RETRIES.getValue(), "0");
        dashboard().setConfig(ConfigParam.A_CONNECTION_RETRY_INITIAL_DELAY.getValue(), "200");
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        waitFor("task 301 received", () -> "RECEIVED".equals(dashboard().taskState(301)));
        // The client is set up before the server stops, so the queue has a client but no server to
        // reach.
        DashboardClient.init(app);
        server.stop();
        RequestQueue queue = new RequestQueue(app, "test_queue");
        queue.enqueue(new DashboardRequest(HttpMethod.POST, "/task/guard/state", state("VIEWED")));
        queue.enqueue(new DashboardRequest(HttpMethod.POST, "/task/guard/state", state("RECEIVED")));
        // Gives the queue a second to try. Both bodies must still be in the stored queue
        // afterwards, found by their newState values.
        Thread.sleep(1000);
        String kept = app.getSharedPreferences("test_queue", 0).getString("test_queue", "");
        assertTrue(kept, kept.contains("VIEWED") && kept.contains("RECEIVED"));

        // Restarts on the same port with the old server state, so task 301 keeps its state.
        server = DashboardServer.start(server.port(), server.state());
        waitFor("the kept request to arrive and the refused one to leave the queue",
                () -> "[]".equals(app.getSharedPreferences("test_queue", 0).getString("test_queue", null)));
        // Ending at VIEWED shows that the RECEIVED post left the queue without being applied.
        assertEquals("VIEWED", dashboard().taskState(301));
    }

    /** A queue cleared while it sends (as at logout) sends what is queued next; listeners hear only of requests with an id. */
    @Test
    public void queueClearedWhileSendingSendsWhatComesNextAndTellsOnlyOfIds() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        waitFor("task 301 received", () -> "RECEIVED".equals(dashboard().taskState(301)));
        RequestQueue queue = new RequestQueue(app, "test_queue");
        // Uses a concurrent list because the listener may run on a thread other than the test's,
        // which reads the list.
        List<Long> told = new CopyOnWriteArrayList<>();
        listener = new RequestQueue.RequestQueueListener() {
            @Override
            public void onSuccess(RequestQueue instance, long requestId, String result) {
                // Counts success the same way as an error, so told records every id it is told of.
                onError(instance, requestId, null);
            }

            @Override
            public void onError(RequestQueue instance, long requestId, HttpException result) {
                told.add(requestId);
                // Only the first notice clears the queue and enqueues. FINISHED is queued with no
                // id, so no call is expected for it and told stays [1].
                if (requestId == 1) {
                    instance.clearQueue();
                    instance.enqueue(new DashboardRequest(HttpMethod.POST, "/task/guard/state", state("FINISHED")));
                }
            }
        };
        queue.addListener(listener);
        // The second argument is the id the listener receives. Here 1 is matched against told at
        // the end.
        queue.enqueueDelayed(new DashboardRequest(HttpMethod.POST, "/task/guard/state", state("VIEWED")), 1);
        waitFor("the request queued after the clear", () -> "FINISHED".equals(dashboard().taskState(301)));
        waitFor("an empty queue", () -> "[]".equals(app.getSharedPreferences("test_queue", 0).getString("test_queue", null)));
        assertEquals(List.of(1L), told);
    }

    /** Once a refused refresh has ended the session, a queued request with no token to send is told as failed. */
    @Test
    public void requestsAfterARefusedRefreshFail() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        dashboard().revokeTokens();
        RequestQueue queue = new RequestQueue(app, "test_queue");
        List<Long> failed = new CopyOnWriteArrayList<>();
        listener = new RequestQueue.RequestQueueListener() {
            @Override
            public void onSuccess(RequestQueue instance, long requestId, String result) {
            }

            @Override
            public void onError(RequestQueue instance, long requestId, HttpException result) {
                failed.add(requestId);
            }
        };
        queue.addListener(listener);
        // Ids 1 and 2 must both reach onError in that order, and both requests must still leave
        // the queue.
        queue.enqueueDelayed(new DashboardRequest(HttpMethod.POST, "/task/guard/state", state("VIEWED")), 1);
        queue.enqueueDelayed(new DashboardRequest(HttpMethod.POST, "/task/guard/state", state("VIEWED")), 2);
        waitFor("an empty queue", () -> "[]".equals(app.getSharedPreferences("test_queue", 0).getString("test_queue", null)));
        assertEquals(List.of(1L, 2L), failed);
    }

    /**
     * Kept in a field so the listener stays reachable for the whole test. If it were held only in
     * a local variable, it could be collected before it is called.
     */
    private RequestQueue.RequestQueueListener listener;   // listeners are held weakly

    /**
     * Builds the body of each /task/guard/state post, always for task 301, the task every test
     * waits for.
     */
    private static JsonObject state(String newState) {
        JsonObject body = new JsonObject();
        body.addProperty("taskId", 301);
        body.addProperty("newState", newState);
        return body;
    }
}

/*
 * Checks that ApiClient requests against a local StubServer reach the right callbacks of
 * ObjectCallback and ResultCallback, in order and on the right thread. The recorder subclasses log
 * each callback name into a shared list, marking any call that does not arrive on the main looper,
 * and keep the last payload in result. await pumps the main looper until onFinish is logged.
 * expect compares the log with a given sequence and then clears it for the next request.
 */
package cn.eltelio.zqb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.eltelio.zqb.tools.MyUser;
import server.StubServer;
import unnamed.ServerMessage;

/** Requests through ApiClient to the stub server, and which callbacks each outcome fires. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static final String PHONE = "13800000001";
    /**
     * Written from worker threads and from the main looper while await reads it, hence a
     * copy-on-write list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private StubServer server;
    /**
     * Holds whatever the last callback received: a parsed user, a server message or an
     * HttpFailureException.
     */
    private Object result;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0, Paths.get("stubs/server/seed.txt"));
        // The server's port is read back after it starts, so the client points at wherever the
        // server is listening.
        ApiClient.setHost("http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records every callback; onResult on a worker, the others on the main thread. */
    private final class Recorder extends ObjectCallback<Object> {
        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onResult(Object obj) {
            // The successful login expects onResult to be logged off the main looper. Calling
            // super keeps the base handling, which that same test expects to end in onSuccess on
            // the main thread.
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? "onResult on main" : "onResult");
            super.onResult(obj);
        }

        @Override
        public void onSuccess(Object data) {
            result = data;
            main("onSuccess");
        }

        @Override
        public void onError(ServerMessage msg) {
            result = msg;
            main("onError");
            // The base handling is kept because the refused login then checks the latest toast
            // text.
            super.onError(msg);
        }

        @Override
        public void onFailure(HttpFailureException e) {
            result = e;
            main("onFailure");
        }

        @Override
        public void onFinish() {
            main("onFinish");
        }
    }

    private final class MessageRecorder extends ResultCallback {
        MessageRecorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(ServerMessage msg) {
            result = msg;
            main("onSuccess");
        }

        @Override
        public void onError(ServerMessage msg) {
            result = msg;
            main("onError");
            super.onError(msg);
        }

        @Override
        public void onFailure(HttpFailureException e) {
            result = e;
            main("onFailure");
        }

        @Override
        public void onFinish() {
            main("onFinish");
        }
    }

    private void main(String call) {
        // A callback that arrives on another thread is logged with an " off main" suffix, which
        // makes expect fail.
        calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off main");
    }

    /** Runs the main looper until onFinish has come, then a little longer for strays. */
    private void await() throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds, idling the main looper each round
        // so that posted callbacks run.
        for (int i = 0; i < 500 && !calls.contains("onFinish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 50 ms and idle give a duplicate or late callback time to land, so expect would
        // catch it.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void expect(String... sequence) {
        assertEquals(List.of(sequence), calls);
        // Cleared so the next request in the same test starts from an empty log.
        calls.clear();
    }

    @Test
    public void anAnswerAndARefusalFireTheirCallbacksOnceInOrder() throws Exception {
        ApiClient.login(PHONE, "123456", new Recorder());
        await();
        expect("onResult", "onSuccess", "onFinish");
        assertEquals("1001", ((MyUser) result).getUserId());

        ApiClient.login(PHONE, "wrong", new Recorder());
        await();
        // A refusal goes to onError and then onFinish, and no onResult is logged.
        expect("onError", "onFinish");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedPortReachesOnFailure() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket yields a port with nothing listening on it,
        // so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ApiClient.setHost("http://127.0.0.1:" + closed + "/");
        ApiClient.login(PHONE, "123456", new Recorder());
        await();
        expect("onFailure", "onFinish");
        // With no HTTP response at all, the status code is 0.
        assertEquals(0, ((HttpFailureException) result).getStatusCode());

        // The message-style callback takes the same failure path.
        ApiClient.sendAuthCode(PHONE, new MessageRecorder());
        await();
        expect("onFailure", "onFinish");
        assertTrue(result instanceof HttpFailureException);
    }
}

/*
 * Tests HttpManager and HttpTask against a local JDK HttpServer that serve() starts on a free
 * port, answering every path with one fixed status and body; the server is stopped after each
 * test. They check that a reply that is not JSON reaches handleException as an IOException with no
 * response delivered. They also check that an unreachable port throws IOException, and that an
 * error status with a JSON body still returns the parsed body.
 */
package com.solbevex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HttpManager never returns null: a failure reaches HttpTask's handlers as an IOException. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {

	private HttpServer server;

	private HttpHost serve(final int status, final String body) throws IOException {
		// Port 0 lets the OS choose a free port, so parallel runs cannot clash.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			// The declared length is the UTF-8 byte count, which matches what is written next.
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
			os.close();
		});
		server.start();
		// The host uses the port actually bound, read back from the running server.
		return new HttpHost("localhost", server.getAddress().getPort(), "http");
	}

	@After
	public void stop() {
		// The unreachable-server test never calls serve(), so the field can still be null here.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void replyThatIsNotJsonReachesTheHandlerAsAnException() throws Exception {
		HttpHost host = serve(502, "<html>Bad Gateway</html>");
		// One-element arrays let the anonymous handler store results while the references stay
		// final.
		final Exception[] failure = new Exception[1];
		final JSONObject[] reply = new JSONObject[1];
		HttpTask task = new HttpTask(host, new HttpResponseHandler() {
			@Override
			public void handleResponse(JSONObject response) {
				reply[0] = response;
			}

			@Override
			public void handleException(Exception e) {
				failure[0] = e;
			}
		});
		// get() blocks up to ten seconds for the background request; idling then runs the handler
		// callback delivered on the main thread.
		task.execute(new HttpGet("/api/goals?user_id=1")).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(failure[0] instanceof IOException);
		assertNull(reply[0]);
	}

	@Test
	public void unreachableServerThrowsIOException() throws Exception {
		// Binding and then closing a socket yields a port that is very likely free, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		try {
			HttpManager.execute(new HttpHost("localhost", port, "http"), new HttpGet("/api/goals"));
			fail("expected an IOException");
		} catch (IOException expected) {
		}
	}

	@Test
	public void errorStatusStillGivesTheServersMessage() throws Exception {
		HttpHost host = serve(401, "{\"status\":\"401\",\"message\":\"Access token has expired\"}");
		// A 401 status does not throw; the body is parsed and returned like any other reply.
		JSONObject reply = HttpManager.execute(host, new HttpGet("/api/friends?user_id=1"));
		assertEquals("Access token has expired", reply.getString("message"));
	}
}

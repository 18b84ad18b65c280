package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

	@Test
	public void postsEachPictureAsAFilePartAndReportsProgressThenTheAnswer() throws Exception {
		final String[] request = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				request[0] = exchange.getRequestHeaders().getFirst("Content-Type");
				request[1] = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
				byte[] answer = "{\"code\":1,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.start();
		final CountDownLatch done = new CountDownLatch(1);
		final String[] answer = new String[1];
		final long[] lastProgress = new long[4];
		try {
			Bitmap[] images = { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
					Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888) };
			ImageUploader.upload(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", images,
					new ImageUploader.UploadListener() {
						@Override
						public void onSuccess(String response) {
							answer[0] = response;
							done.countDown();
						}

						@Override
						public void onProgress(int index, int total, long current, long count) {
							lastProgress[0] = index;
							lastProgress[1] = total;
							lastProgress[2] = current;
							lastProgress[3] = count;
						}

						@Override
						public void onError(String message) {
							answer[0] = "error " + message;
							done.countDown();
						}
					});
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
		assertEquals("{\"code\":1,\"msg\":\"ok\"}", answer[0]);
		assertTrue(request[0].startsWith("multipart/form-data; boundary="));
		String boundary = request[0].substring(request[0].indexOf('=') + 1);
		assertTrue(request[1].endsWith("--" + boundary + "--\r\n"));
		assertEquals(2, request[1].split("name=\"file\"").length - 1);
		assertEquals(1, lastProgress[0]);
		assertEquals(2, lastProgress[1]);
		assertEquals(lastProgress[3], lastProgress[2]);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}

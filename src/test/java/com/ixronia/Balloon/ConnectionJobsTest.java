package com.ixronia.Balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixronia.Balloon.thread.UploadConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
	private HttpServer server;
	/**
	 * The pool is cached so that a held or slow handler never blocks the next request. shutdownNow
	 * in stopServer interrupts any handler still waiting.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** Raw path and query of each request, and its body, as the server received them. */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<byte[]>());
	/** When set, a request waits for it before its body is read, after counting down arrived. */
	private CountDownLatch hold;
	/**
	 * Has a count of one, so the first held request is the one that releases a test waiting on it.
	 */
	private final CountDownLatch arrived = new CountDownLatch(1);

	/**
	 * One test's answer to a request. It runs after the body and URI have been recorded.
	 */
	private interface Reply {
		void send(HttpExchange ex) throws Exception;
	}

	private String serve(final Reply reply) throws IOException {
		// Port 0 lets the system pick a free port, which is read back for the base URL. The URL
		// has no trailing slash, so callers append a path.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				if (hold != null) {
					arrived.countDown();
					hold.await(10, TimeUnit.SECONDS);
				}
				bodies.add(ex.getRequestBody().readAllBytes());
				// A request without a query is recorded with the text null after the "?", because
				// getRawQuery returns null then.
				requests.add(ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery());
				reply.send(ex);
			} catch (Exception e) {
			}
			// The exchange is closed even when the reply threw, so the client sees the connection
			// end instead of waiting.
			ex.close();
		});
		server.setExecutor(pool);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		// HttpServer reads -1 as no body and 0 as chunked with no length. An empty body is
		// therefore sent as -1 to give a plain empty reply.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/**
	 * Returns an absolute path under the activity's files directory. The name may include a
	 * subfolder.
	 */
	private static String path(StartActivity activity, String name) {
		return new File(activity.getFilesDir(), name).getPath();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
		pool.shutdownNow();
	}

	@Test
	public void addConnectionHandsTheReplyToLuaWithBothKeys() throws Exception {
		Game.start();
		Game.clear();
		String url = serve(ex -> send(ex, 200, "hello".getBytes()));

		// The reply body comes back as the first argument, followed by both keys. An empty last
		// argument leaves the body undecoded.
		StartActivity.AddConnection(url + "/get", 10, "t", "t4get", "k1", "k2", 0, 1, "");

		assertEquals("lua: t4get(hello, k1, k2)", Game.lua("t4get"));
	}

	@Test
	public void addConnectionDecodesXorMapsStatusesAndRetries() throws Exception {
		Game.start();
		Game.clear();
		String url = serve(ex -> {
			String p = ex.getRequestURI().getPath();
			if (p.equals("/xor")) {
				// The body is XOR-encoded with Key, so the callback should see the decoded plain
				// text.
				send(ex, 200, AppUtils.xorString("plain text", "Key").getBytes());
			} else {
				// Any other path names the status to answer with, sent with an empty body. For
				// example, /304 answers 304.
				send(ex, Integer.parseInt(p.substring(1)), new byte[0]);
			}
		});

		StartActivity.AddConnection(url + "/xor", 10, "t", "t4xor", "a", "7", 0, 1, "Key");
		assertEquals("lua: t4xor(plain text, a, 7)", Game.lua("t4xor"));
		// 304 and 409 are not treated as failures. Each yields a small JSON with its own c value,
		// and the second key comes back as tid: 7 or 8 here.
		StartActivity.AddConnection(url + "/304", 10, "t", "t4s304", "a", "7", 0, 1, "");
		assertEquals("lua: t4s304({\"c\":2,\"tid\":7}, a, 7)", Game.lua("t4s304"));
		StartActivity.AddConnection(url + "/409", 10, "t", "t4s409", "a", "8", 0, 1, "");
		assertEquals("lua: t4s409({\"c\":5,\"tid\":8}, a, 8)", Game.lua("t4s409"));
		// A status other than 200/304/409/410 is no answer: retryTimes 1 makes two attempts, then "".
		requests.clear();
		StartActivity.AddConnection(url + "/204", 10, "t", "t4s204", "a", "1", 1, 1, "");
		assertEquals("lua: t4s204(, a, 1)", Game.lua("t4s204"));
		assertEquals(2, requests.size());

		// A port nobody listens on any more.
		server.stop(0);
		server = null;
		// A refused connection also ends, after its retries, in a callback with an empty reply
		// rather than no callback.
		StartActivity.AddConnection(url + "/gone", 10, "t", "t4gone", "a", "1", 1, 1, "");
		assertEquals("lua: t4gone(, a, 1)", Game.lua("t4gone"));
	}

	@Test
	public void addEncodeConnectionSendsEachValueUrlEncoded() throws Exception {
		Game.start();
		Game.clear();
		String url = serve(ex -> send(ex, 200, "ok".getBytes()));

		// Each value is form-encoded: space becomes +, + becomes %2B, / becomes %2F and = becomes
		// %3D. Names and the & between pieces stay as they are, and requests stores the raw query,
		// so the check sees what was sent.
		StartActivity.AddEncodeConnection(url + "/p?a=x y&b=1+1/2&c=YQ==", 10, "t", "t4enc", "k", "k2", 0, 1, "");
		assertEquals("lua: t4enc(ok, k, k2)", Game.lua("t4enc"));
		assertEquals("/p?a=x+y&b=1%2B1%2F2&c=YQ%3D%3D", requests.get(0));

		// A piece without "=" leaves the whole URL as it was.
		StartActivity.AddEncodeConnection(url + "/q?a=1%2F&flag", 10, "t", "t4raw", "k", "k2", 0, 1, "");
		assertEquals("lua: t4raw(ok, k, k2)", Game.lua("t4raw"));
		assertEquals("/q?a=1%2F&flag", requests.get(1));
	}

	@Test
	public void cancelConnectionBlanksTheCallbackOfARequestInFlight() throws Exception {
		Game.start();
		Game.clear();
		// release keeps the first attempt at each query open until the test ends, so that request
		// is still in flight when it is cancelled.
		final CountDownLatch release = new CountDownLatch(1);
		final Set<String> seen = ConcurrentHashMap.newKeySet();
		// The first request for each query waits; a re-sent one is answered at once.
		String url = serve(ex -> {
			// String.valueOf turns the missing query of /slow into "null", so that request still
			// gets a key in seen.
			if (seen.add(String.valueOf(ex.getRequestURI().getRawQuery()))) {
				release.await(10, TimeUnit.SECONDS);
			}
			send(ex, 200, "late".getBytes());
		}) + "/slow";
		try {
			StartActivity.AddConnection(url, 10, "t", "t4cancel", "c1", "c2", 0, 1, "");
			// A request is recorded before its handler blocks, so one entry means it has reached
			// the server.
			Game.waitFor(() -> requests.size() == 1);

			// Game.lua("") matches lines starting "lua: (", which is the callback with a blank
			// function name. The keys c1 and c2 still come through.
			StartActivity.CancelConnection(url);

			// The function name is blanked; the client may re-send the aborted GET, so the reply varies.
			assertTrue(Game.lua("").endsWith(", c1, c2)"));

			// A request added through AddEncodeConnection is cancelled by the URL it was given.
			Game.clear();
			StartActivity.AddEncodeConnection(url + "?v=a b", 10, "t", "t4cancel2", "e1", "e2", 0, 1, "");
			// The server sees the encoded query a+b, yet cancelling with the unencoded URL below
			// still finds the request.
			Game.waitFor(() -> requests.contains("/slow?v=a+b"));
			StartActivity.CancelConnection(url + "?v=a b");
			assertTrue(Game.lua("").endsWith(", e1, e2)"));
		} finally {
			// Frees every handler still waiting, even when an assertion failed, so none outlives
			// the test.
			release.countDown();
		}
	}

	@Test
	public void downloadfileSavesTheFileAndReportsFinish() throws Exception {
		StartActivity activity = Game.start().get();
		Game.clear();
		String url = serve(ex -> send(ex, 200, "file data".getBytes())) + "/f.txt";
		String path = path(activity, "t4dl/f.txt");

		// On success the callback gets the URL, the path and Finish. The test does not create the
		// t4dl folder beforehand.
		StartActivity.Downloadfile(url, path, "t4dlok", "t4dlfail");

		assertEquals("lua: t4dlok(" + url + ", " + path + ", Finish)", Game.lua("t4dlok"));
		assertEquals("file data", new String(Files.readAllBytes(new File(path).toPath())));
	}

	@Test
	public void downloadfileWithoutContentLengthFails() throws Exception {
		StartActivity activity = Game.start().get();
		Game.clear();
		String url = serve(ex -> {
			// A length of 0 makes HttpServer send a chunked reply without Content-Length.
			// Downloadfile reports that through the fail callback and leaves no file.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("chunked".getBytes());
		}) + "/c.txt";
		String path = path(activity, "t4dl/c.txt");

		StartActivity.Downloadfile(url, path, "t4chok", "t4chfail");

		assertEquals("lua: t4chfail(getContentLength size =0, " + url + ", Failed)", Game.lua("t4chfail"));
		assertFalse(new File(path).exists());
	}

	@Test
	public void uploadfileSendsTheFileAndReportsTheReply() throws Exception {
		StartActivity activity = Game.start().get();
		Game.clear();
		String url = serve(ex -> send(ex, 200, "stored".getBytes())) + "/up";
		File file = new File(path(activity, "t4up.bin"));
		Files.write(file.toPath(), "upload body".getBytes());

		// The raw file bytes arrive as the request body, and the server's reply reaches the
		// success callback together with the key.
		StartActivity.uploadfile(url, file.getPath(), "key1", "t4upok", "t4upfail");

		assertEquals("lua: t4upok(stored, key1, Finish)", Game.lua("t4upok"));
		assertEquals("upload body", new String(bodies.get(0)));
	}

	@Test
	public void cancelUploadStopsTheUploadInFlight() throws Exception {
		StartActivity activity = Game.start().get();
		Game.clear();
		// Setting hold before serve makes the handler count down arrived and then wait without
		// reading the body.
		hold = new CountDownLatch(1);
		String url = serve(ex -> send(ex, 200, "stored".getBytes())) + "/up";
		// Larger than the socket buffers, so the upload waits while the server holds the body.
		File file = new File(path(activity, "t4big.bin"));
		// 64 << 20 bytes is 64 MiB of zeros.
		Files.write(file.toPath(), new byte[64 << 20]);
		UploadConnection upload = new UploadConnection();

		// UploadConnection is used directly so that CancelUpload acts on this one upload.
		upload.UploadConnect(url, file.getPath(), "key3", "t4bigok", "t4bigfail");
		arrived.await(10, TimeUnit.SECONDS);
		// The upload is cancelled while still blocked, and only then is the server released. The
		// fail report that follows has a blank function name, which Game.lua("") matches.
		upload.CancelUpload();
		hold.countDown();

		assertEquals("lua: (upload_err, key3, Failed)", Game.lua(""));
	}

	@Test
	public void uploadfileOfAMissingFileFails() throws Exception {
		StartActivity activity = Game.start().get();
		Game.clear();
		String url = serve(ex -> send(ex, 200, "stored".getBytes())) + "/up";

		// No file exists at this path, so the upload reports upload_err and the key through the
		// fail callback.
		StartActivity.uploadfile(url, path(activity, "t4none.bin"), "key2", "t4mok", "t4mfail");

		assertEquals("lua: t4mfail(upload_err, key2, Failed)", Game.lua("t4mfail"));
	}

	@Test
	public void postSendsTheDataAndCallsBackWithTheKey() throws Exception {
		Game.start();
		Game.clear();
		String url = serve(ex -> send(ex, 200, "ignored".getBytes())) + "/post";

		// The reply body is not passed on: the callback gets the key followed by two empty
		// arguments. The last argument is the retry count.
		StartActivity.stringFromUrlConnectionByPost(url, "a=1&b=2", 5, "t4post", "pk", 1);

		assertEquals("lua: t4post(pk, , )", Game.lua("t4post"));
		assertEquals("a=1&b=2", new String(bodies.get(0)));
	}

	@Test
	public void postRetriesAFailingServerRetryTimes() throws Exception {
		Game.start();
		Game.clear();
		String url = serve(ex -> send(ex, 500, "no".getBytes())) + "/post";

		// With a 500 answer and retry count 2, the server sees exactly two requests, not three.
		// The callback still arrives with the key, so Lua sees a failure the same way as a
		// success.
		StartActivity.stringFromUrlConnectionByPost(url, "x", 5, "t4retry", "rk", 2);

		assertEquals("lua: t4retry(rk, , )", Game.lua("t4retry"));
		assertEquals(2, requests.size());
	}

	@Test
	public void postRSASendsRsaBlocksAndHandsOnTheReply() throws Exception {
		Game.start();
		Game.clear();
		String url = serve(ex -> send(ex, 200, "rsa reply".getBytes())) + "/rsa";
		// 150 bytes: two 117-byte plain blocks, so two 128-byte cipher blocks.
		String json = "{\"v\":\"" + "x".repeat(142) + "\"}";

		// Unlike the plain post, the reply body is passed on here, followed by the key and an
		// empty argument.
		StartActivity.stringFromUrlConnectionByPostRSA(url, json, "t4rsa", "rk");

		assertEquals("lua: t4rsa(rsa reply, rk, )", Game.lua("t4rsa"));
		assertEquals(256, bodies.get(0).length);
	}

	@Test
	public void uploadLogFileSendsAZipHoldingLogTxt() throws Exception {
		StartActivity activity = Game.start().get();
		String url = serve(ex -> send(ex, 200, "ok".getBytes())) + "/log";
		File log = new File(path(activity, "t4log.txt"));
		Files.write(log.toPath(), "first line\nsecond line\n".getBytes());

		// The log is sent as a zip whose first entry is named log.txt rather than t4log.txt and
		// holds the file's text unchanged. The body arrives asynchronously, so the test waits for
		// it.
		StartActivity.uploadLogFile(url, log.getPath());

		Game.waitFor(() -> bodies.size() == 1);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bodies.get(0)));
		ZipEntry entry = zip.getNextEntry();
		assertEquals("log.txt", entry.getName());
		assertEquals("first line\nsecond line\n", new String(zip.readAllBytes()));
	}
}

/*
 * Performs GET requests through one lazily created DefaultHttpClient, with retries, optional XOR
 * decoding of the body, and a mapping of some status codes to small JSON replies. httpget builds
 * the URL from a Bundle, executes the request, and reads a 200 body through read, getBytesByStream
 * and copy. The three private marker strings let it tell a failure it should retry from a final
 * result. Cancel shuts the client's connection manager down and drops the client, so the next
 * getHttpClient call builds a new one.
 */
package com.ixronia.Balloon.util;

import android.os.Bundle;
import android.util.Log;

import com.ixronia.Balloon.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientManage {
	private static final int IO_BUFFER_SIZE = 1024;
	/**
	 * Markers held in result inside httpget; any of them at the end of an attempt means retry, and
	 * the method returns an empty string instead of a marker.
	 */
	private final String Balloon_NoResponse = "Balloon_NoResponse";
	private final String Balloon_IOException = "Balloon_IOException";
	private final String Balloon_SocketTimeoutException = "Balloon_SocketTimeoutException";
	private DefaultHttpClient httpClient = null;

	/**
	 * Creates the client on first use with a 30 s socket read timeout and a 15 s connect timeout,
	 * then returns the same instance until Cancel clears it.
	 */
	public HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);
			httpClient = new DefaultHttpClient(httpParameters);
		}
		return httpClient;
	}

	public void Cancel() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Same encoding as ConnectionUtil.encodeUrl: an empty string for a null Bundle, & between
	 * pairs, undefine for null values; httpget appends it straight after url.
	 */
	public String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : parameters.keySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			String sValue = parameters.getString(key);
			if (sValue == null) {
				sValue = "undefine";
			}
			sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(sValue));
		}
		return sb.toString();
	}

	/**
	 * Holds the whole entity in memory as a default-charset string, closes the stream in every
	 * case, and rethrows read or close errors as a bare IOException, which httpget turns into
	 * Balloon_IOException.
	 */
	private String getBytesByStream(InputStream inputStream) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			in = new BufferedInputStream(inputStream, IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			out.flush();
			return dataStream.toString();
		} catch (IOException e) {
			throw new IOException();
		} finally {
			try {
				inputStream.close();
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				throw new IOException();
			}
		}
	}

	private String read(InputStream in) throws IOException {
		return getBytesByStream(in);
	}

	/**
	 * Makes up to retryTimes + 1 attempts and stops at the first result that is not a marker. A
	 * 200 gives the body, XOR-decoded when xorKey is non-empty; xorKey must not be null, so pass
	 * an empty string to skip decoding. A 304 gives {"c":2,"tid":funkey2} and a 409 or 410 gives
	 * {"c":5,...}, with funkey2 inserted unquoted, so it must already be valid JSON such as a
	 * number. Any other status and the caught host, socket, EOF and timeout errors are retried;
	 * other IOExceptions from execute reach the caller. Example: retryTimes 2 gives three
	 * attempts.
	 */
	public String httpget(String url, Bundle dataparams, Boolean keepalive,
			int timeout, String funkey2, int retryTimes, String xorKey)
			throws IOException {

		String result = "";
		String s = url;
		s += encodeUrl(dataparams);

		Log.i("HttpRequest", "GET URL: " + s);
		int errorCount = 0;
		HttpGet httpRequest = null;
		HttpResponse httpResponse = null;
		int responsecode;

		do {
			httpRequest = new HttpGet(s);
			httpResponse = null;
			// Reset on each attempt so a status or marker from an earlier attempt cannot carry
			// into this one.
			responsecode = 0;
			result = Balloon_NoResponse;
			try {
				httpResponse = getHttpClient().execute(httpRequest);
				responsecode = httpResponse.getStatusLine().getStatusCode();
				// Only a 200 body is read; any other is released so the connection can be reused.
				if (responsecode != HttpURLConnection.HTTP_OK) {
					EntityUtils.consumeQuietly(httpResponse.getEntity());
				}
			} catch (UnknownHostException e) {
				result = Balloon_SocketTimeoutException;
				e.printStackTrace();
			} catch (SocketException e) {
				result = Balloon_SocketTimeoutException;
				e.printStackTrace();
			} catch (EOFException e) {
				result = Balloon_SocketTimeoutException;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				result = Balloon_SocketTimeoutException;
				e.printStackTrace();
			} catch (AssertionError ex) {
				result = Balloon_SocketTimeoutException;
				ex.printStackTrace();
			}

			if (responsecode == HttpURLConnection.HTTP_OK) {
				try {
					Logx.d("TaskHandler read(conn.getInputStream()",
							"response begin");
					result = read(httpResponse.getEntity().getContent());
					if (xorKey.length() > 0) {
						result = AppUtils.xorString(result, xorKey);
					}
					Logx.d("TaskHandler read(conn.getInputStream()",
							"response end");
				} catch (UnknownHostException e) {
					result = Balloon_SocketTimeoutException;
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					result = Balloon_SocketTimeoutException;
					e.printStackTrace();
				} catch (SocketException e) {
					result = Balloon_SocketTimeoutException;
					e.printStackTrace();
				} catch (IOException e) {
					Log.i("HttpRequest open over", "IOException");
					result = Balloon_IOException;
					e.printStackTrace();
				}

				if (result.length() > 0) {
					Log.i("HttpRequest openUrl", result);
				} else {
					Log.i("HttpRequest openUrl", "response.length=0");
				}
			} else if (responsecode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				result = String.format("{\"c\":2,\"tid\":%s}", funkey2);
			} else if (responsecode == HttpURLConnection.HTTP_GONE
					|| responsecode == HttpURLConnection.HTTP_CONFLICT) {
				result = String.format("{\"c\":5,\"tid\":%s}", funkey2);
			}

			// A 200 whose body read fails leaves a marker and is retried, while a 200 with an
			// empty body ends the loop and returns an empty string.
			if (result.equals(Balloon_IOException)
					|| result.equals(Balloon_NoResponse)
					|| result.equals(Balloon_SocketTimeoutException)) {
				result = "";
			} else {
				break;
			}

			errorCount += 1;

		} while (errorCount <= retryTimes);

		return result;
	}

}

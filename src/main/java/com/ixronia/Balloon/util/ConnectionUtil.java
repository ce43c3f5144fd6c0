/*
 * Small HTTP helper built on HttpURLConnection: a GET that returns the body as a string, a POST
 * with retries that never reads the reply, a POST whose body is RSA-encrypted first, and a file
 * download that can be cancelled. A download is written to a file named by the current time under
 * the app's temp folder and only then copied to its target path. Download state lives in the
 * public fields: canceldown sets canceldownload, the read loop polls it, and downloadstate holds
 * the reason for the last failure. Response bodies go read, then getBytesByStream, then copy, and
 * are held fully in memory.
 */
package com.ixronia.Balloon.util;

import android.os.Bundle;

import com.ixronia.Balloon.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

public class ConnectionUtil {

	private static final int IO_BUFFER_SIZE = 1024;
	public String userAgent;
	public String clientName = "BalloonAndroid";

	public String clientVersion = "1";
	public String deviceId;
	/**
	 * Empty after a successful download, otherwise a short reason for the last failure; only
	 * _download writes it.
	 */
	public String downloadstate;
	/**
	 * Polled after each chunk by _download and reset to false when each download starts, so a
	 * canceldown call made before a download starts has no effect on it.
	 */
	public Boolean canceldownload = false;

	private HashMap<String, String> httpHeaders = new HashMap<String, String>();

	public void initUserAgent(String userAgent1) {
		userAgent = userAgent1;
		httpHeaders.put("User-Agent", userAgent1);
	}

	/**
	 * Encrypts the default-charset bytes of sourceString with the embedded public key via
	 * RSAUtils; on any exception it prints the trace and returns null.
	 */
	public byte[] GetRSAString(String sourceString) {
		String sPublik = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMU2NA7LriaLj790viR8MogZrjTZ3tG9yk515/9KukLzJ1OhlDukh9X1p3t7Dc9jA6L5lYxSzTvoHwK5HYxWbCD5+zMEkAERkmDat9OqfjxCYE7veTMeUYqv3dTpwZ2NeihyuuPAbxorWdDu4fv4nAxV/LVYH9x3PS7fH0K04e4wIDAQAB";

		byte[] bsource = null, bReturn = null;
		bsource = sourceString.getBytes();
		try {
			bReturn = RSAUtils.encryptByPublicKey(bsource, sPublik);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}

	/**
	 * Sends the encrypted body and returns the response body as a string, with 15-second connect
	 * and read timeouts; any exception is printed and yields an empty string.
	 */
	public String postRSA(String strURL, String strBody) {
		String sRet = "";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(strURL);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);

			connection.setConnectTimeout(1000 * 15);
			connection.setReadTimeout(1000 * 15);

			OutputStream out = connection.getOutputStream();
			out.write(GetRSAString(strBody));
			out.flush();
			out.close();
			sRet = read(connection.getInputStream());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return sRet;
	}

	/**
	 * Posts strBody, repeating until one attempt gets as far as opening the response stream or
	 * dretry attempts have failed. Timeouts are dtimeout seconds, e.g. 2.5 gives 2500 ms. With
	 * dretry 3, at most three attempts run (derrcount 1, 2, 3, and 3 < 3 stops it); with dretry 0
	 * or less one attempt still runs, because the test follows the first try.
	 */
	public void post(String strURL, String strBody, double dtimeout,
			double dretry) {
		double derrcount = 0;
		boolean bCont = true;
		while (bCont) {
			HttpURLConnection connection = null;
			try {
				URL url = new URL(strURL);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");

				connection.setConnectTimeout((int) (1000 * dtimeout));
				connection.setReadTimeout((int) (1000 * dtimeout));

				OutputStream out = connection.getOutputStream();
				out.write(strBody.getBytes());
				out.flush();
				out.close();
				// Opening the input stream waits for the reply; a status of 400 or more throws
				// here and counts as a failed attempt.
				connection.getInputStream();

				break;

			} catch (Exception e) {
				derrcount += 1;
				e.printStackTrace();

			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			bCont = (derrcount < dretry);
		}

	}

	/**
	 * Copies until end of stream in IO_BUFFER_SIZE chunks and closes neither stream.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Decodes the whole body with the platform default charset; the input stream is closed in
	 * every case, and any IOException is rethrown as a new IOException with no message or cause.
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
	 * Joins key=value pairs with &, URL-encoding each side with the default-charset encoder; a
	 * null value becomes the text undefine. Example: a="x y", b=null gives a=x+y&b=undefine, in
	 * the Bundle's key order. openUrl appends this straight after url, so that url must already
	 * end in ? or &.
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

	public void canceldown() {
		canceldownload = true;
	}

	/**
	 * The target path is only written by copying a finished temp file, so it never holds a partial
	 * download; a failed copy or delete is ignored and the result reflects only the download.
	 */
	public Boolean download(String strURL, String path) {
		String strFolder = AppUtils.instance().getAppFilesPath() + "/temp";
		File file = new File(strFolder);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		Date now = new Date();
		String stempfile = strFolder + "/" + now.getTime();
		Boolean bsuc = _download(strURL, stempfile);
		if (bsuc) {
			try {
				FileUtil.copyFile(stempfile, path);
				FileUtil.DeleteFile(new File(stempfile));
			} catch (Exception e) {

			}
		}

		return bsuc;
	}

	/**
	 * Streams strURL into path chunk by chunk and returns false with downloadstate set when the
	 * connection cannot be opened, the length is unknown or zero, the download is cancelled, or
	 * reading fails. getContentLength returns -1 when the server sends no length, so such
	 * responses are rejected.
	 */
	private Boolean _download(String strURL, String path) {
		downloadstate = "";
		HttpURLConnection conn = null;
		canceldownload = false;
		try {
			conn = (HttpURLConnection) new URL(strURL).openConnection();
		} catch (IOException ex) {
			downloadstate = "openConnection IOException";
			return false;
		}
		conn.setConnectTimeout(1500000);
		conn.setReadTimeout(3000000);
		int fileSize = conn.getContentLength();
		if (fileSize <= 0) {
			downloadstate = "getContentLength size =0";
			conn.disconnect();
			return false;
		}

		InputStream input = null;
		RandomAccessFile oSavedFile = null;
		try {
			input = conn.getInputStream();
			long nPos = 0;

			// Creates the parent folder only when getPathLastIndex gives a position above 0.
			int pos = StringUtil.getPathLastIndex(path);
			if (pos > 0) {
				String strFolder = path.substring(0, pos);
				File file1 = new File(strFolder);
				if (!file1.isDirectory()) {
					file1.mkdirs();
				}
			}

			File file = new File(path);
			// An old file is removed first because RandomAccessFile in rw mode does not truncate,
			// so a longer earlier file would keep its stale tail.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			oSavedFile = new RandomAccessFile(file, "rw");
			oSavedFile.seek(nPos);
			byte b[] = new byte[IO_BUFFER_SIZE];
			int nRead;
			Boolean bcanel = false;
			// The flag is checked after each read, so one more chunk is fetched after canceldown
			// before the partial file is deleted.
			while ((nRead = input.read(b, 0, IO_BUFFER_SIZE)) > 0) {
				if (canceldownload) {
					file.delete();
					bcanel = true;
					conn.disconnect();
					break;
				}
				oSavedFile.write(b, 0, nRead);
			}
			if (bcanel) {
				downloadstate = "canceldownload";
				return false;
			}
		} catch (IOException ex) {
			downloadstate = "InputStream read IOException";
			return false;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (oSavedFile != null) {
					oSavedFile.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception ex) {
			}
		}
		return true;
	}

	/**
	 * Plain GET using timeout seconds for both connect and read; it returns the response body, and
	 * any exception, including one from a status of 400 or more, yields an empty string.
	 */
	public String openUrl(String url, Bundle dataparams, int timeout,
			int retryTimes) {

		String result = "";
		String s = url;
		s += encodeUrl(dataparams);
		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) new URL(s).openConnection();
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			conn.connect();
			conn.getResponseCode();
			result = read(conn.getInputStream());
		} catch (Exception ex) {
		} finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception ex) {
			}
		}

		return result;
	}
}

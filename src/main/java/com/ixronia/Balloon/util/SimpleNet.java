/*
 * Wraps an HttpURLConnection to POST a stream and return the response body as a string. A caller
 * opens a connection with Open, either from the constructor URL or a new one, may set request
 * properties or a header map, and then calls upload. upload sets POST, applies the headers and
 * 15-second timeouts, and copies the input in 512 KB chunks through OnPost. It reads the reply
 * only if that copy finished without a cancel or an error. cancelUpload sets a flag that OnPost
 * checks before each chunk, and Close drops the URL, the connection and the headers.
 */
package com.ixronia.Balloon.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class SimpleNet
{
	private URL url;
	/**
	 * 15 000 ms, used for both the connect and the read timeout in upload.
	 */
	private int nConnTimeOut = 1000 * 15;
	private int nReadTimeOut = 1000 * 15;
	/**
	 * Applied to the request by fillHeaders inside upload, so a map set after Open still takes
	 * effect.
	 */
	private HashMap<String, String> headers = null;
	private HttpURLConnection conn;
	public SimpleNet()
	{
		url = null;
	}

	/**
	 * A malformed URL leaves url null, so the no-argument Open then returns false.
	 */
	public SimpleNet(String strUrl)
	{
		try
		{
			url = new URL(strUrl);
		}
		catch (Exception e)
		{
			url = null;
			Logx.d("dm.error",
					"SimpleNet.SimpleNet(String strUrl)");
		}
	}

	/**
	 * Returns true only when url is set and openConnection succeeds; any exception is swallowed
	 * and yields false.
	 */
	public boolean Open()
	{
		boolean bRet = false;
		if (url == null)
		{
			bRet = false;
		}
		else
		{

			try
			{

				conn = (HttpURLConnection) url.openConnection();
				bRet = true;

			}
			catch (Exception e)
			{

				;
			}
		}

		return bRet;
	}

	public boolean Open(String strUrl)
	{
		boolean bRet = false;
		try
		{

			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			bRet = true;

		}
		catch (Exception e)
		{
			Logx.d("dm.error",
					"SimpleNet.Connect()");
		}
		return bRet;
	}

	/**
	 * conn is only assigned by a successful Open, so call this and the other conn setters after
	 * it.
	 */
	public void SetRequestProperty(String key, String value)
	{
		conn.setRequestProperty(key, value);
	}
	
	public void SetDefaultUseCaches(boolean b){
		conn.setDefaultUseCaches(b); 
		
	}
	
	
	
	public void SetUseCaches(boolean b){
		conn.setUseCaches(b); 
	}
		

	public void SetHeaders(HashMap<String, String> headers)
	{
		this.headers = headers;
	}

	public void setFixedLengthStreamingMode(int contentLength) {
		conn.setFixedLengthStreamingMode(contentLength);
	}
	
	private Boolean mStop=false;
	
	public boolean IsStopUpload(){
		return mStop;
	}
	
	
	/**
	 * Example: if each read fills the buffer, a 1,100,000-byte stream goes out as 524,288, 524,288
	 * and 51,424 bytes. The next read returns -1, the loop ends with bRet false, and true is
	 * returned.
	 */
	public boolean OnPost(InputStream data,OutputStream out){
		boolean bRet=false;
		try{
			final int bs=1024*512;
			byte[] buf=new byte[bs];
			
			
			// The stop flag is checked before each chunk, so a cancel takes effect between chunks.
			// Once set, it stays true for this instance, so later calls send no body.
			while(!(bRet=IsStopUpload())){
				int nRet=data.read(buf);
				if(nRet<=0)
					break;
				
				out.write(buf,0,nRet);
				
				
				out.flush();
			}
			
			
		}catch(java.lang.OutOfMemoryError e){
			Logx.d("balloon.error", "OutOfMemoryError");
			bRet=true;
		}catch(Exception e){
			Logx.d("balloon.error", "SimpleNet.upload()");
			bRet=true;

		}
		
		// bRet holds the stop flag as last checked, or true after an error, so a cancelled or
		// failed loop returns false.
		return !bRet;
	}
	
	public void cancelUpload(){
		this.mStop=true;
	}
	
	/**
	 * FileNotFoundException propagates to the caller; any other failure comes back as the
	 * upload_err string.
	 */
	public String upload(File file)
			throws FileNotFoundException
	{

		FileInputStream input = new FileInputStream(file);

		String result = upload(input);
		try
		{
			input.close();
		}
		catch (IOException e)
		{
		}
		return result;
	}

	public String upload(InputStream data)
	{
		// Returned when an exception occurs or when OnPost reports a cancel or a failure.
		String result = "upload_err";

		try
		{
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			fillHeaders();
			conn.setConnectTimeout(nConnTimeOut);
			conn.setReadTimeout(nReadTimeOut);			
			// Method, headers and timeouts are set before getOutputStream, because
			// HttpURLConnection rejects such changes once it is connected.
			OutputStream out = conn.getOutputStream();
			boolean bRet=OnPost(data,out);
			out.close();
			if(bRet){
				conn.connect();
				result = read(conn.getInputStream());
			}
		}
		catch (Exception e)
		{
			;
		}

		return result;
	}

	private String read(InputStream in)
			throws IOException
	{

		StringBuilder sb = new StringBuilder();
		// readLine strips line terminators, so a multi-line response is joined with no separators.
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine())
		{
			sb.append(line);
		}
		try
		{
			in.close();
		}
		catch (IOException e)
		{
		}

		return sb.toString();
	}

	/**
	 * Can be called more than once; after it, Open is needed again before any setter or upload.
	 */
	public void Close()
	{
		url = null;
		if (conn != null)
		{
			conn.disconnect();
			conn = null;
		}
		if (headers != null)
		{
			headers = null;
		}
	}

	private void fillHeaders()
	{
		if (headers != null)
		{
			for (String key : headers.keySet())
			{
				conn.setRequestProperty(key, headers.get(key));
			}
		}
	}

}

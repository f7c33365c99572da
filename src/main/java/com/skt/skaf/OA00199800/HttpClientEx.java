/*
 * A small HTTP client built on HttpURLConnection. The setters store the URL, method, headers and
 * body, then excute opens the connection, writes the body, and parseResponseMsg fills in the
 * status code and the body text. The URL must be set before excute. Fields persist between calls,
 * so headers added once are sent on every later request from the same object.
 */
package com.skt.skaf.OA00199800;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpClientEx {
	private static final String LOGTAG = "AOMC";   
	private static final String SUBTAG = " - [AAS] ";

	/**
	 * A key that is set twice keeps only its latest value. HashMap does not keep insertion order,
	 * so headers are not sent in the order they were added.
	 */
	Map<String, String> m_headers = new HashMap<String, String>();
	private String		m_ResponseBody;
	private String 		m_url;
	private String 		m_method;
	private String		m_body;
	private int			m_ResponseCode;
	
	public void setUrl(String url){
		m_url = url;
	}
	
	public void setRequestMethod(String method) {
		m_method = method;
	}
	
	public void setRequestProperty(String key, String value){
		m_headers.put(key, value);
	}
	
	public void setBody(String body){
		m_body = body;
	}
	
	public String getResponseBody() {
		return	m_ResponseBody;
	}

	/**
	 * Always returns 0, and errors are only printed. Callers read getResponseCode and
	 * getResponseBody, which are 0 and null if no response is parsed.
	 */
	public int excute() {
		
		HttpURLConnection connection = null;
		// These are reset on each call so a previous response cannot be read after this one fails.
		m_ResponseCode = 0;
		m_ResponseBody = null;
		try {
			// A null or malformed URL is caught below and connection stays null. parseResponseMsg
			// then throws and catches internally, so the result is code 0 with a null body.
			URL url = new URL(m_url);
			
			String protocol = url.getProtocol();
			
			AOMLog.d(LOGTAG, SUBTAG + "url.getProtocol()= " + url.getProtocol());
			if(protocol.equalsIgnoreCase("https")){
				// default certificate and hostname verification
				connection = (HttpsURLConnection) url.openConnection();
				
			}else{
				connection = (HttpURLConnection) url.openConnection();
			}

			if (m_method != null) {
				connection.setRequestMethod(m_method);				
			}

			for (Map.Entry<String,String> e : m_headers.entrySet())
				connection.setRequestProperty(e.getKey(), e.getValue());
			
			// Connecting and each read are limited to 3 seconds.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.setDoOutput(true); 

			// The body is written with the platform default charset.
			if(m_body != null){
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
				bw.write(m_body);
				bw.flush();
				bw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		parseResponseMsg(connection);
		return 0;
	}
	
	public int getResponseCode() {
		return m_ResponseCode;
	}

	private  int parseResponseMsg(HttpURLConnection httpConn) {
		try {
			// This call sends the request if it has not already been sent, and it blocks until the
			// status arrives.
			m_ResponseCode = httpConn.getResponseCode();
			Map<String, List<String>> map = httpConn.getHeaderFields();
			String strParseString = "";
			for ( Map.Entry<String, List<String>> mapEntry : map.entrySet() ) {			 
				String strLine = "";
				if ( mapEntry.getKey() != null )  strLine = mapEntry.getKey() + " : "; 		  
				// Entries with a null key (the status line) print without a prefix. getHeaderField
				// returns only the last value of a repeated header.
				strLine += httpConn.getHeaderField(mapEntry.getKey());
				strParseString += strLine + "\n" ;
			}
 
			m_ResponseBody = "";
			// An error status has its content on the error stream.
			BufferedReader in = new BufferedReader(new InputStreamReader(m_ResponseCode >= 400 ? httpConn.getErrorStream() : httpConn.getInputStream()));
			for (String inputLine; (inputLine = in.readLine()) != null;) {				
				// Each line is prefixed with a newline, so the body starts with one and line
				// endings become \n. For example, "a\r\nb" becomes "\na\nb".
				m_ResponseBody += "\n" + inputLine;
			}
			in.close();
			AOMLog.d(LOGTAG, SUBTAG + "========================");
			AOMLog.d(LOGTAG, SUBTAG + strParseString + "\n " + m_ResponseBody);
			AOMLog.d(LOGTAG, SUBTAG + "========================");

		} catch (MalformedURLException e) {  
			e.printStackTrace();  
		} catch (IOException e) {
			
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is disconnected on every path, even after a failure.
			if (httpConn != null) httpConn.disconnect();
		}

		return 0;
	}

	final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

}

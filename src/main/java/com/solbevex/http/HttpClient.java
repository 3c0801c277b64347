package com.solbevex.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * multipart/form-data POST over HttpURLConnection: connectForMultipart, then form and file parts,
 * then finishMultipart and getResponse for the reply body.
 */
public class HttpClient {

	private static final String CRLF = "\r\n";
	private static final String TWO_HYPHENS = "--";

	private final String url;
	/**
	 * Made from the current time in milliseconds between "SwA" markers. If this text ever appeared
	 * inside a part's data, the server would split the body at that point.
	 */
	private final String boundary = "SwA" + Long.toString(System.currentTimeMillis()) + "SwA";
	private HttpURLConnection con;
	private OutputStream os;

	public HttpClient(String url) {
		this.url = url;
	}

	public void connectForMultipart() throws IOException {
		con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		con.connect();
		// os stays null until this line, so calling any add or finish method before
		// connectForMultipart throws a NullPointerException.
		os = con.getOutputStream();
	}

	/** A null value is sent as an empty field. */
	public void addFormPart(String paramName, String value) throws IOException {
		writeString(TWO_HYPHENS + boundary + CRLF);
		writeString("Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF);
		writeString("Content-Type: text/plain; charset=UTF-8" + CRLF);
		writeString(CRLF);
		// Each part ends with CRLF before the next boundary line. A null value is written as "",
		// so the field is still sent.
		writeString((value == null ? "" : value) + CRLF);
	}

	public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
		writeString(TWO_HYPHENS + boundary + CRLF);
		writeString("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + CRLF);
		writeString("Content-Type: application/octet-stream" + CRLF);
		writeString("Content-Transfer-Encoding: binary" + CRLF);
		writeString(CRLF);
		// The bytes are written unchanged between the part headers and the closing CRLF.
		os.write(data);
		writeString(CRLF);
	}

	public void finishMultipart() throws IOException {
		// The closing delimiter is the boundary with "--" added after it. Once the stream is
		// closed, no more parts can be written.
		writeString(TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF);
		os.flush();
		os.close();
	}

	/** The reply body; an error status still gives its body, since it carries the message. */
	public String getResponse() throws IOException {
		// Codes of 400 and above are read from getErrorStream, which can be null. In that case the
		// loop is skipped and "" is returned.
		InputStream is = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		StringBuilder sb = new StringBuilder();
		if (is != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		}
		con.disconnect();
		return sb.toString();
	}

	private void writeString(String s) throws IOException {
		os.write(s.getBytes("UTF-8"));
	}
}

/*
 * Sends one HttpEntity as an HTTP POST and reads the whole reply into a string, releasing the
 * connection in every case.
 */
package jp.evvolin.migime.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

public class ServiceHelper {

	/**
	 * Posts the entity to the address, with timeout in milliseconds for connecting and for
	 * reading, and returns the response body. A failed connection or an error status throws.
	 */
	public static String postInfo(String url, HttpEntity entity, int timeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// Output must be enabled before getOutputStream is called, or that call throws.
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// Copies the entity's own content type; for multipart forms this carries the boundary
			// the server needs to split the parts.
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();
			// For an error status this throws an IOException, which postInfo passes on to its
			// caller.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}

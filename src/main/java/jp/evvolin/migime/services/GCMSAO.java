/*
 * Posts a registration ID and a device ID as multipart form fields, named by MyPreferenceManager's
 * keys, through ServiceHelper.postInfo, and returns the response text. Any IOException, including
 * one from building a StringBody, is printed and yields an empty string.
 */
package jp.evvolin.migime.services;

import com.ad_stir.common.Log;

import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class GCMSAO {
	private static final String URL_GCM = "";
	
	public static String registGCM(String registerid, String deviceid) {
		MultipartEntity entity = new MultipartEntity();
		String respond = "";
		try {
			entity.addPart(MyPreferenceManager.KEY_REGI_ID, new StringBody(
					registerid));
			entity.addPart(MyPreferenceManager.KEY_DEVICE_ID, new StringBody(
					deviceid));
			Log.e("registerid=" + registerid);

			respond = ServiceHelper.postInfo(URL_GCM, entity, 15000);
			Log.e("respond=" + respond);
		} catch (IOException e) {
			e.printStackTrace();
			// An empty return value therefore stands for both a failed request and an empty
			// response, and callers cannot tell them apart.
			respond = "";
		}
		return respond;
	}
}

/*
 * Asks a remote file feed for this plugin's releases and reports whether the newest one is above
 * the running version. needUpdate downloads the feed and keeps the last entry's version digits and
 * download link in static fields. It then compares that version with the plugin description's
 * version. getVersion and getLink only return what the last needUpdate call stored, so both are
 * null before any call. A network, cast, parse or number error is printed and yields false.
 */
package com.gmail.andret2344.atsHelp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class UpdateChecker {
	private static URL	filefeed;
	private static String	version;
	private static String	link;

	public static boolean needUpdate() {
		try {
			filefeed = new URL(
					"https://api.curseforge.com/servermods/files?projectIds=75635");
			URLConnection con = filefeed.openConnection();
			InputStream st = con.getInputStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(st));

			// Only the first line is read, so the feed's JSON must arrive on a single line.
			String responseJSON = in.readLine();
			in.close();

			JSONArray array = (JSONArray) JSONValue.parse(responseJSON);
			JSONObject latest = (JSONObject) array.get(array.size() - 1);

			version = ((String) latest.get("name")).replaceAll("[a-zA-Z ]", "");
			link = (String) latest.get("downloadUrl");

			// The versions are compared number by number, a missing number counting as 0. For
			// example, "1.10" is newer than "1.9", and "1.2" equals "1.2.0".
			String[] update = version.split("\\.");
			String[] current = atsHelp.getInstance().getDescription()
					.getVersion().split("\\.");

			for (int i = 0; i < Math.max(update.length, current.length); i++) {
				int u = i < update.length ? Integer.parseInt(update[i]) : 0;
				int c = i < current.length ? Integer.parseInt(current[i]) : 0;
				if (u != c) return u > c;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static String getVersion() {
		return version;
	}

	public static String getLink() {
		return link;
	}

	public static void Sop(String s) {
		atsHelp.Sop(s);
	}
}

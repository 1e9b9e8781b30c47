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

	/**
	 * Takes the last entry of the CurseForge file list as the latest release. Any failure prints
	 * the stack trace and returns false.
	 */
	public static boolean needUpdate() {
		try {
			filefeed = new URL(
					"https://api.curseforge.com/servermods/files?projectIds=75635");
			URLConnection con = filefeed.openConnection();
			InputStream st = con.getInputStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(st));

			String responseJSON = in.readLine();

			JSONArray array = (JSONArray) JSONValue.parse(responseJSON);
			JSONObject latest = (JSONObject) array.get(array.size() - 1);

			// Letters and spaces are stripped from the file name, leaving the version.
			version = ((String) latest.get("name")).replaceAll("[a-zA-Z ]", "");
			link = (String) latest.get("downloadUrl");

			// Dots are removed and both versions are scaled to equal string length. For example,
			// "1.2" gives 12.0 and "1.2.1" gives 121.0; 12.0 becomes 120.0, and 121 > 120 means
			// the current version is newer.
			double update = Double.parseDouble(version.replace(".", ""));
			double current = Double
					.parseDouble(atsHelp.getInstance().getDescription()
							.getVersion().replace(".", ""));

			// scale the shorter number by 10 until both have the same length
			while (String.valueOf(update).length() != String.valueOf(current)
					.length()) {
				if (String.valueOf(update).length() > String.valueOf(current)
						.length()) {
					current *= 10;
				} else if (String.valueOf(update).length() < String
						.valueOf(current).length()) {
					update *= 10;
				}
			}

			if (update > current) return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static String getVesion() {
		return version;
	}

	public static String getLink() {
		return link;
	}

	public static void Sop(String s) {
		atsHelp.Sop(s);
	}
}

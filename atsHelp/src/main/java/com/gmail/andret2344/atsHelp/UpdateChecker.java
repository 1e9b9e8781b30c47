/*
 * Checks a file feed for a newer plugin release and can download it into the plugin's update
 * folder. needUpdate fetches the feed, keeps the newest entry's version and download link in
 * static fields, and compares versions. getFile, getVersion and getLink read those fields, so
 * needUpdate must run first. Any failure is printed and treated as no update.
 */
package com.gmail.andret2344.atsHelp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class UpdateChecker {

	private static URL fileFeed;
	private static String version;
	private static String link;

	public static boolean needUpdate() {

		try {

			// The feed URL can be overridden with the atsHelp.updateFeed system property; only the
			// first line of the response is read, parsed as a JSON array, and its last element
			// taken as the newest file.
			fileFeed = new URL(System.getProperty("atsHelp.updateFeed", "https://api.curseforge.com/servermods/files?projectIds=75635"));
			InputStream input = fileFeed.openConnection().getInputStream();
			String response = new BufferedReader(new InputStreamReader(input)).readLine();
			input.close();
			JSONArray array = (JSONArray) JSONValue.parse(response);
			JSONObject latest = (JSONObject) array.get(array.size() - 1);
			// Letters and spaces are stripped from the name, so "atsHelp v1.10" becomes "1.10".
			version = ((String) latest.get("name")).replaceAll("[a-zA-Z ]", "");
			link = (String) latest.get("downloadUrl");
			
			String[] updateVersion = version.split("\\.");
			String[] currentVersion = atsHelp.getInstance().getDescription().getVersion().split("\\.");

			// Compares numeric parts left to right, with missing parts counting as 0: 1.10 against
			// 1.9 returns true at the second part, while 1.2 against 1.2.0 finishes the loop and
			// returns false.
			for (int i = 0; i < Math.max(updateVersion.length, currentVersion.length); i++) {
				int update = i < updateVersion.length ? Integer.parseInt(updateVersion[i]) : 0;
				int current = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
				if (update != current) {
					return update > current;
				}
			}
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static void getFile(String link) {

		try {
			URL url = new URL(link);
			BufferedInputStream in = new BufferedInputStream(url.openStream());

			File file = new File(atsHelp.getInstance().getDataFolder().getAbsolutePath() + "/update");
			if (!file.exists()) {
				file.mkdirs();
			}

			File download = new File(file + "/atsHelp v" + version + ".jar");

			// A jar for the same version that already exists is not downloaded again.
			if (!download.exists()) {
				FileOutputStream fileOutputStream = new FileOutputStream(download);
				Sop("[atsHelp] A " + atsHelp.getVersion() + " of atsHelp is outdated, atsHelp v" + version + " is downloaded to: " + atsHelp.getInstance().getDataFolder().getAbsolutePath());
				BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream, 1024);
				byte[] data = new byte[1024];
				int count;
				// read returns -1 at end of stream, which ends the copy; each pass writes only the
				// count bytes actually read.
				while ((count = in.read(data, 0, 1024)) >= 0) {
					outputStream.write(data, 0, count);
				}
				outputStream.close();
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getVersion() {
		return version;
	}

	public static String getLink() {
		return link;
	}
	
	public static void Sop(Object o){
		atsHelp.Sop(o);
	}
	
	
	
}

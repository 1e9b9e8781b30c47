/*
 * Tests the update check of atsHelp against a local HTTP feed. Before each test two jars go into a
 * temporary folder, and FileFeed serves that folder. The atsHelp.updateFeed system property is
 * pointed at that feed, and after each test the feed is stopped and the property set back.
 * Runnable steps passed to Console.run change the folder or stop the feed between console
 * commands, so one run sees several feed states.
 */
package com.gmail.andret2344.atsHelp;

import static com.gmail.andret2344.atsHelp.Console.edit;
import static com.gmail.andret2344.atsHelp.Console.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.FileFeed;

class UpdateCheckerTest {
	/**
	 * Body of the v1.3 jar, compared byte for byte with the file the plugin downloads at start.
	 */
	static final byte[] NEW_JAR = "atsHelp 1.3".getBytes(StandardCharsets.UTF_8);

	@TempDir
	File dir;
	@TempDir
	File feedFolder;
	HttpServer feed;
	/**
	 * Read when the test instance is built, before startFeed overrides the property, so stopFeed
	 * can put the earlier value back.
	 */
	String unreachable = System.getProperty("atsHelp.updateFeed");
	String link;

	@BeforeEach
	void startFeed() throws Exception {
		Files.writeString(new File(feedFolder, "atsHelp v1.0.jar").toPath(), "atsHelp 1.0");
		Files.write(new File(feedFolder, "atsHelp v1.3.jar").toPath(), NEW_JAR);
		// Gives v1.0 an earlier modification time than v1.3, which was written just now.
		new File(feedFolder, "atsHelp v1.0.jar").setLastModified(1_000_000_000_000L);
		// Port 0 lets the system choose a free port, which is then read back from the server's
		// address to build the feed and download links.
		feed = FileFeed.start(0, feedFolder);
		String address = "http://127.0.0.1:" + feed.getAddress().getPort();
		System.setProperty("atsHelp.updateFeed", address + "/servermods/files?projectIds=75635");
		link = address + "/files/atsHelp%20v1.3.jar";
	}

	@AfterEach
	void stopFeed() {
		feed.stop(0);
		System.setProperty("atsHelp.updateFeed", unreachable);
	}

	@Test
	void helpupdateTellsWhetherTheFeedHasANewerVersion() throws Exception {
		String checking = "§7Checking for updates...\n";
		String none = checking + "§2atsHelp is up to date.\n";
		// Feed states in order: v1.0 and v1.3, then v1.0 only, then v0.11 only, then the feed
		// stopped, then check-updates off after a reload. Each of the three middle checks prints
		// the up-to-date line, so an older version and an unreachable feed are both reported as up
		// to date.
		String out = run(dir, "join Alex", "Alex: /helpupdate", "helpupdate", (Runnable) () -> new File(feedFolder, "atsHelp v1.3.jar").delete(),
				"helpupdate", (Runnable) () -> new File(feedFolder, "atsHelp v1.0.jar").renameTo(new File(feedFolder, "atsHelp v0.11.jar")),
				"helpupdate",
				(Runnable) () -> feed.stop(0), "helpupdate", edit(new File(dir, "plugins/atsHelp/config.yml"), "check-updates: true",
						"check-updates: false"), "helpreload", "helpupdate");
		assertTrue(out.contains("[to Alex] §4Error: §cYou have no permission to do that!\n" + checking
				+ "§2atsHelp 1.0 is outdated, version 1.3 is available.\n§2Get it from: " + link + "\n" + none + none + none));
		assertTrue(out.contains(checking + "§cUpdate checking is turned off.\n"));
	}

	@Test
	void startDownloadsOrNamesANewerVersion() throws Exception {
		File dataFolder = new File(dir, "plugins/atsHelp");
		// With no steps the console ends at once, since readLine gives null, so only the start-up
		// check runs. With auto-download-update on by default, the jar is saved under update/ in
		// the data folder.
		assertTrue(run(dir).contains("[atsHelp] A 1.0 of atsHelp is outdated, atsHelp v1.3 is downloaded to: " + dataFolder.getAbsolutePath()));
		assertArrayEquals(NEW_JAR, Files.readAllBytes(new File(dataFolder, "update/atsHelp v1.3.jar").toPath()));
		File config = new File(dataFolder, "config.yml");
		// The config written by the first run stays in dir, so this edit takes effect at the next
		// start.
		edit(config, "auto-download-update: true", "auto-download-update: false").run();
		assertTrue(run(dir).contains("[atsHelp] The version 1.0 of atsHelp is outdated, an update to vesrion 1.3 is available.\n[atsHelp] Get it from: "
				+ link));
		edit(config, "auto-download-update: false", "auto-download-update: true").run();
		edit(config, "check-updates: true", "check-updates: false").run();
		// With check-updates off, auto-download-update being on only produces this warning.
		assertTrue(run(dir).contains("[atsHelp] To download an update You must turn on the update checking!"));
	}
}

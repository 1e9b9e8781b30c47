/*
 * Checks that atsLoginLogs appends a timestamped line to plugins/atsLoginLogs/logs.log for each
 * join and quit. The server is started twice on the same folder, so the second run's lines must
 * follow the first's rather than replace them.
 */
package com.gmail.andret2344.atsLoginLogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

class atsLoginLogsTest {
	@TempDir
	File dir;

	@Test
	void logsEachJoinAndQuitBelowTheEarlierLines() throws Exception {
		for (int start = 0; start < 2; start++) {
			ConsoleServer.start(dir, new BufferedReader(new StringReader("join Steve\njoin Alex\nquit Steve\nstop")),
					"target/classes");
		}
		List<String> lines = Files.readAllLines(new File(dir, "plugins/atsLoginLogs/logs.log").toPath());
		assertEquals(6, lines.size());
		String date = "\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] ";
		// Blocks of three lines, one block per start: Steve joined, Alex joined, Steve quit.
		for (int i = 0; i < 6; i += 3) {
			assertTrue(lines.get(i).matches(date + "Steve joined"), lines.get(i));
			assertTrue(lines.get(i + 1).matches(date + "Alex joined"), lines.get(i + 1));
			assertTrue(lines.get(i + 2).matches(date + "Steve quit"), lines.get(i + 2));
		}
	}
}

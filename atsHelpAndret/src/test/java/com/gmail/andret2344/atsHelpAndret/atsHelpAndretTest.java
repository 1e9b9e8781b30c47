/*
 * Checks atsHelpAndret through the console server: the /helpme request, the paged helplist,
 * helpstatus, helpinfo and helpdone. It also checks config.yml, list.tmp and archive.log in
 * plugins/atsHelpAndret. Each test starts the server in a fresh temporary folder. run joins its
 * lines into one input, so they are read in order and no file can change between them.
 */
package com.gmail.andret2344.atsHelpAndret;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import standin.ConsoleServer;

class atsHelpAndretTest {
	static final String SENT = "§2Request sent! §7Keep calm.\n";
	static final String NO_PERMS = "§4Error: §cYou have no perms!\n";

	@TempDir
	File dir;

	/**
	 * Starts the stand-in server with atsHelpAndret, types the lines into its console and returns what it printed.
	 */
	String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// System.out is swapped for a UTF-8 buffer so the § colour codes compare as typed; finally
		// restores it even if start throws.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			ConsoleServer.start(dir, new BufferedReader(new StringReader(String.join("\n", lines))), "target/classes");
		} finally {
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	File file(String name) {
		return new File(dir, "plugins/atsHelpAndret/" + name);
	}

	@Test
	void startWritesEveryMessageToConfigAndKeepsEditedOnes() throws Exception {
		run();
		Map<String, Object> config = new Yaml().load(Files.readString(file("config.yml").toPath()));
		assertEquals(new Yaml().load(getClass().getResourceAsStream("/messages.yml")), config.get("messages"));
		Files.writeString(file("config.yml").toPath(), Files.readString(file("config.yml").toPath()).replace("Write the request!", "Type it!"));
		// The edited message must not be reset to its default on the next start.
		assertTrue(run("join Steve", "Steve: /helpme").contains("[to Steve] §4Error: §cType it!\n"));
	}

	@Test
	void helpmeFilesOneRequestAPlayer() throws Exception {
		// A second request and an empty one are refused, and the console may not file a request.
		String out = run("join Steve", "Steve: /helpme my house", "Steve: /helpme again", "Steve: /helpme", "helpme from the console", "helplist");
		assertTrue(out.contains("[to Steve] " + SENT + "[to Steve] §4Error: §cYou have already sent one request, wait until administration will fix it!\n"
				+ "[to Steve] §4Error: §cWrite the request!\n" + NO_PERMS));
		assertTrue(out.contains("§bSteve: my house§o [WAITING]\n"));
	}

	@Test
	void helplistShowsFiveRequestsAPageColouredByStatus() throws Exception {
		// Six requests make two pages of five. Pages 3, 0 and -1 are rejected, and 'x' prints the
		// NumberFormatException message and then page 1. A player without permission cannot list.
		String out = run("join P1", "join P2", "join P3", "join P4", "join P5", "join P6", "P1: /helpme one", "P2: /helpme two",
				"P3: /helpme three", "P4: /helpme four", "P5: /helpme five", "P6: /helpme six", "helpstatus P2 fixing", "helpstatus P3 done",
				"helpstatus P4 problem", "helplist", "helplist 2", "helplist 3", "helplist 0", "helplist -1", "helplist x", "P1: /helplist");
		String page1 = "====[§2REQUESTS§r]====\n§6Count: §56\n§cDisplaying §51§c of §52§c pages.\n§bP1: one§o [WAITING]\n"
				+ "§6P2: two§o [FIXING]\n§aP3: three§o [DONE]\n§cP4: four§o [PROBLEM]\n§bP5: five§o [WAITING]\n";
		assertTrue(out.contains(page1 + "====[§2REQUESTS§r]====\n§6Count: §56\n§cDisplaying §52§c of §52§c pages.\n§bP6: six§o [WAITING]\n"
				+ "§4Error: §cThere are no 3 pages!\n§4Error: §cThere are no 0 pages!\n§4Error: §cThere are no -1 pages!\n"
				+ "§4For input string: \"x\"\n" + page1 + "[to P1] " + NO_PERMS));
	}

	@Test
	void helpdoneArchivesARequestAndTellsItsOnlinePlayer() throws Exception {
		// Alex quits before the requests are closed, so only Steve gets the notice. Both requests
		// are still archived, in the order of the helpdone calls.
		String out = run("join Steve", "join Alex", "Steve: /helpme my house", "Alex: /helpme lost", "quit Alex", "helpdone Steve",
				"helpdone Alex", "helpdone Steve", "helpdone", "helplist");
		assertTrue(out.contains("§2Request archivized!\n[to Steve] §3Your request has been just fixed.\n§2Request archivized!\n"
				+ "§4Error: §cPleyer with specified nich doesn't requests anything!\n§4Error: §cSpecify the players nick!\n"));
		assertTrue(out.contains("§6Count: §50\n"));
		List<String> archive = Files.readAllLines(file("archive.log").toPath());
		assertEquals(2, archive.size());
		String date = "\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] ";
		assertTrue(archive.get(0).matches(date + "Steve: my house"), archive.get(0));
		assertTrue(archive.get(1).matches(date + "Alex: lost"), archive.get(1));
	}

	@Test
	void helpinfoTellsWhetherTheSenderHasARequest() throws Exception {
		// The console has no request of its own and is refused.
		String out = run("join Steve", "join Alex", "Steve: /helpme my house", "Steve: /helpinfo", "Alex: /helpinfo", "helpinfo");
		assertTrue(out.contains("[to Steve] §1Your request is still waiting, keep calm.\n[to Alex] §1You have no requested problems without fix.\n"
				+ NO_PERMS));
	}

	@Test
	void helpstatusSetsAStatusInAnyLetterCase() throws Exception {
		// Status names match in any letter case. An unknown status and an unknown player share one
		// error, and exactly two arguments are accepted.
		String out = run("join Steve", "Steve: /helpme my house", "helpstatus Steve fIxInG", "helpstatus Steve broken", "helpstatus Nobody done",
				"helpstatus Steve done now", "helpstatus Steve", "helplist");
		String wrong = "§4Error: §cWrong status or nick!\n";
		assertTrue(out.contains("§2Status changed to FIXING!\n" + wrong + wrong + "§4Error: §cToo many arguments!\n§4Error: §cToo few arguments!\n"));
		assertTrue(out.contains("§6Steve: my house§o [FIXING]\n"));
	}

	@Test
	void restartKeepsTheRequestsInListTmp() throws Exception {
		run("join Steve", "join Alex", "Steve: /helpme help: now", "Alex: /helpme lost", "helpstatus Alex problem");
		// This plugin writes 'STATUS: name: text' with a space after each colon, and the text
		// keeps its own ': '.
		List<String> saved = List.of("WAITING: Steve: help: now", "PROBLEM: Alex: lost");
		assertEquals(saved, Files.readAllLines(file("list.tmp").toPath()));
		String out = run("helplist");
		assertTrue(out.contains("§6Count: §52\n§cDisplaying §51§c of §51§c pages.\n§bSteve: help: now§o [WAITING]\n§cAlex: lost§o [PROBLEM]\n"));
		// Loading on restart leaves list.tmp exactly as it was.
		assertEquals(saved, Files.readAllLines(file("list.tmp").toPath()));
	}
}

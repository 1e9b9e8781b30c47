/*
 * Drives atsHelp through the console server and checks its replies, the request list and its
 * five-per-page listing. It also checks the files the plugin keeps in plugins/atsHelp: config.yml,
 * list.tmp, archive.log and conflicts.err. Each test gets a new temporary server folder. run hands
 * console lines and Runnable edits to Console.run, so a config edit can land between commands and
 * take effect after helpreload. Lines such as 'Steve: /gethelp' act as that joined player, as the
 * [to Steve] replies show; the other lines come from the console.
 */
package com.gmail.andret2344.atsHelp;

import static com.gmail.andret2344.atsHelp.Console.edit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class atsHelpTest {
	static final String SENT = "§2Request sent! §7Keep calm.\n";
	static final String NO_PERMS = "§4Error: §cYou have no permission to do that!\n";
	/**
	 * Regex for the bracketed date and time prefix that begins each archive.log line: a four-digit
	 * year down to seconds, then a space.
	 */
	static final String DATE = "\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] ";

	@TempDir
	File dir;

	String run(Object... steps) throws Exception {
		return Console.run(dir, steps);
	}

	File file(String name) {
		return new File(dir, "plugins/atsHelp/" + name);
	}

	@Test
	void startWritesEveryMessageAndSettingToConfigAndKeepsEditedMessages() throws Exception {
		// A run with no steps only starts the plugin, which writes config.yml. Its messages
		// section must equal the test resource messages.yml key for key.
		run();
		Map<String, Object> config = new Yaml().load(Files.readString(file("config.yml").toPath()));
		assertEquals(new Yaml().load(getClass().getResourceAsStream("/messages.yml")), config.get("messages"));
		assertTrue(config.keySet().containsAll(List.of("commands-info-color", "check-updates", "auto-download-update", "chat-prefix")));
		// An edited message must survive the next start rather than be reset to its default.
		edit(file("config.yml"), "Write the request!", "Type your problem!").run();
		assertTrue(run("join Steve", "Steve: /gethelp").contains("[to Steve] §4Error: §cType your problem!\n"));
	}

	@Test
	void helpmeListsTheCommandsInTheConfiguredColour() throws Exception {
		String out = run("join Steve", "Steve: /helpme", edit(file("config.yml"), "commands-info-color: '2'", "commands-info-color: e"),
				"helpreload", "Steve: /helpme");
		assertTrue(out.contains("[to Steve] §2/gethelp§r - sends a help request to the staff\n"
				+ "[to Steve] §2?<message>§r - sends a help request to the staff\n"));
		// Splitting gives one more piece than there are matches, so this counts 13 command lines
		// in colour 2. All of them come from the first /helpme, since the second uses colour e.
		assertEquals(13, out.split("\\[to Steve\\] §2").length - 1);
		assertTrue(out.contains("[to Steve] §e/helpas§r - sends a request in another player's name\n"));
	}

	@Test
	void gethelpAndQuestionMarkChatFileOneRequestAPlayer() throws Exception {
		// Steve's second request is refused. Alex's empty /gethelp is refused for its missing text
		// even though Alex already has a request, and the console may not file one. '? hello' with
		// a space passes through as chat, and after chat-prefix is turned off even '?hello' does.
		String out = run("join Steve", "join Alex", "Steve: /gethelp my house burns", "Steve: ?again", "Alex: ?lost", "Alex: /gethelp",
				"gethelp from the console", "Alex: ? hello", "helplist", edit(file("config.yml"), "chat-prefix: true", "chat-prefix: false"),
				"helpreload", "Alex: ?hello");
		assertTrue(out.contains("[to Steve] " + SENT + "[to Steve] §4Error: §cYou have already sent a request, wait until the staff fix it!\n"
				+ "[to Alex] " + SENT + "[to Alex] §4Error: §cWrite the request!\n" + NO_PERMS + "<Alex> ? hello\n"));
		assertTrue(out.contains("§6Count: §52\n§cDisplaying page §51§c of §51§c.\n§bSteve: my house burns§o [WAITING]\n§bAlex: lost§o [WAITING]\n"));
		assertTrue(out.contains("<Alex> ?hello\n"));
	}

	@Test
	void helpasFilesARequestForAnotherPlayer() throws Exception {
		// Alex already has a request when the empty third call arrives, yet the error asks for
		// text, so the text check comes first.
		String out = run("helpas Alex the door is stuck", "helpas Alex again", "helpas Alex", "helplist");
		assertTrue(out.contains("§2Request sent as Alex!\n§4Error: §cThat player has already sent a request!\n§4Error: §cWrite the request!\n"));
		assertTrue(out.contains("§bAlex: the door is stuck§o [WAITING]\n"));
	}

	@Test
	void helplistShowsFiveRequestsAPageColouredByStatus() throws Exception {
		// Six requests make two pages of five. Pages 3 and 0 are rejected, while 'x' prints the
		// NumberFormatException message and then page 1. Colours by status: WAITING aqua, FIXING
		// gold, DONE green, PROBLEM red.
		String out = run("helpas P1 one", "helpas P2 two", "helpas P3 three", "helpas P4 four", "helpas P5 five", "helpas P6 six",
				"helpstatus P2 fixing", "helpstatus P3 done", "helpstatus P4 problem", "helplist", "helplist 2", "helplist 3", "helplist 0",
				"helplist x");
		String page1 = "====[§2REQUESTS§r]====\n§6Count: §56\n§cDisplaying page §51§c of §52§c.\n§bP1: one§o [WAITING]\n"
				+ "§6P2: two§o [FIXING]\n§aP3: three§o [DONE]\n§cP4: four§o [PROBLEM]\n§bP5: five§o [WAITING]\n";
		assertTrue(out.contains(page1 + "====[§2REQUESTS§r]====\n§6Count: §56\n§cDisplaying page §52§c of §52§c.\n§bP6: six§o [WAITING]\n"
				+ "§4Error: §cThere is no page 3!\n§4Error: §cThere is no page 0!\n§4For input string: \"x\"\n" + page1));
	}

	@Test
	void helpstatusSetsAStatusInAnyLetterCase() throws Exception {
		// Status names match in any letter case. An unknown status and an unknown player give the
		// same error. A name, a status and an extra word are too many arguments; a name alone is
		// too few. The failed calls leave FIXING in place.
		String out = run("helpas Steve my house", "helpstatus Steve fIxInG", "helpstatus Steve broken", "helpstatus Nobody done",
				"helpstatus Steve done now", "helpstatus Steve", "helplist");
		String wrong = "§4Error: §cUnknown status or player!\n";
		assertTrue(out.contains("§2Status set to FIXING.\n" + wrong + wrong + "§4Error: §cToo many arguments!\n§4Error: §cToo few arguments!\n"));
		assertTrue(out.contains("§6Steve: my house§o [FIXING]\n"));
	}

	@Test
	void helpinfoAndDoubleQuestionMarkTellTheSendersStatus() throws Exception {
		// ?? is the chat form of /helpinfo. The console has no request of its own and is refused.
		String out = run("join Steve", "join Alex", "Steve: ?my house", "helpstatus Steve problem", "Steve: /helpinfo", "Steve: ??",
				"Alex: /helpinfo", "Alex: ??", "helpinfo");
		String waiting = "[to Steve] §1Your request is still there, its status: PROBLEM.\n";
		String none = "[to Alex] §1You have no request waiting.\n";
		assertTrue(out.contains(waiting + waiting + none + none + NO_PERMS));
	}

	@Test
	void helpremoveAndQuestionMarkBangWithdrawAWaitingRequest() throws Exception {
		// Alex's request is FIXING, so it cannot be withdrawn, and Steve's second try finds
		// nothing. Only Steve's withdrawal reaches archive.log, tagged [SELF], and one request
		// stays listed.
		String out = run("join Steve", "join Alex", "Steve: ?my house", "Alex: ?lost", "helpstatus Alex fixing", "Steve: /helpremove",
				"Alex: ?!", "Steve: ?!", "helplist");
		assertTrue(out.contains("[to Steve] §2Your request has been withdrawn.\n[to Alex] §4Error: §cOnly a waiting request can be withdrawn.\n"
				+ "[to Steve] §4Error: §cYou have no request to withdraw!\n"));
		assertTrue(out.contains("§6Count: §51\n"));
		List<String> archive = Files.readAllLines(file("archive.log").toPath());
		assertEquals(1, archive.size());
		assertTrue(archive.get(0).matches(DATE + "\\[SELF\\] Steve: my house"), archive.get(0));
	}

	@Test
	void helpdoneArchivesARequestAndTellsItsOnlinePlayer() throws Exception {
		// Alex's request was filed by helpas and Alex never joined, so only Steve is told. A
		// second helpdone for Steve finds nothing, and helpdone with no name asks for one.
		// archive.log keeps the order in which requests were closed.
		String out = run("join Steve", "Steve: ?my house", "helpas Alex lost", "helpdone Steve", "helpdone Alex", "helpdone Steve", "helpdone",
				"helplist");
		assertTrue(out.contains("§2Request archived!\n[to Steve] §3Your request has just been fixed.\n§2Request archived!\n"
				+ "§4Error: §cThat player has no request!\n§4Error: §cGive the player's name!\n"));
		assertTrue(out.contains("§6Count: §50\n"));
		List<String> archive = Files.readAllLines(file("archive.log").toPath());
		assertEquals(2, archive.size());
		assertTrue(archive.get(0).matches(DATE + "Steve: my house"), archive.get(0));
		assertTrue(archive.get(1).matches(DATE + "Alex: lost"), archive.get(1));
	}

	@Test
	void helpreloadKeepsTheRequestsAndOneListenerAnswers() throws Exception {
		// op gives Steve the right to reload, and helprl reloads from the console. [to Alex]
		// occurs once in the whole output. So Alex's /helpreload sends Alex nothing, and after two
		// reloads Alex's ? request is still answered by one listener only.
		String out = run("join Steve", "join Alex", "op Steve", "Steve: ?my house", "Alex: /helpreload", "Steve: /helpreload", "helprl",
				"Alex: ?lost", "helplist");
		assertTrue(out.contains("[to Steve] §2atsHelp reloaded.\n§2atsHelp reloaded.\n[to Alex] " + SENT));
		assertEquals(1, out.split("\\[to Alex\\]").length - 1);
		assertTrue(out.contains("§bSteve: my house§o [WAITING]\n§bAlex: lost§o [WAITING]\n"));
		// The reloads keep both requests and create no conflicts file.
		assertFalse(file("conflicts.err").exists());
	}

	@Test
	void restartKeepsTheRequestsInListTmp() throws Exception {
		// list.tmp holds one STATUS:name:text line per request, and a colon inside the text
		// survives the round trip.
		run("join Steve", "Steve: ?my house: now", "helpstatus Steve done");
		assertEquals(List.of("DONE:Steve:my house: now"), Files.readAllLines(file("list.tmp").toPath()));
		// Appends an unknown status, a line with no colon, and a second request for Steve.
		Files.writeString(file("list.tmp").toPath(), "BROKEN:Alex:lost\nno colon\nWAITING:Steve:again\n", StandardOpenOption.APPEND);
		String out = run("helplist");
		// On restart the unknown status loads as WAITING, and the line with no colon is dropped.
		assertTrue(out.contains("§6Count: §52\n§cDisplaying page §51§c of §51§c.\n§aSteve: my house: now§o [DONE]\n§bAlex: lost§o [WAITING]\n"));
		// The duplicate for Steve goes to conflicts.err instead of the list.
		assertEquals(List.of("WAITING:Steve:again"), Files.readAllLines(file("conflicts.err").toPath()));
		// list.tmp is then rewritten with only the two requests that were kept.
		assertEquals(List.of("DONE:Steve:my house: now", "WAITING:Alex:lost"), Files.readAllLines(file("list.tmp").toPath()));
	}
}

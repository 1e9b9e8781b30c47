package com.gmail.andret2344.atsHelp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import standin.ConsoleServer;

/**
 * Starts the stand-in server with atsHelp in a folder, types the steps into its console and returns all that was
 * printed. A step is a console line, or a Runnable that runs when the server reads that far.
 */
class Console {
	static String run(File dir, Object... steps) throws Exception {
		Iterator<Object> next = Arrays.asList(steps).iterator();
		BufferedReader in = new BufferedReader(Reader.nullReader()) {
			@Override
			public String readLine() {
				while (next.hasNext()) {
					Object step = next.next();
					if (step instanceof String) {
						return (String) step;
					}
					((Runnable) step).run();
				}
				return null;
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			ConsoleServer.start(dir, in, "target/classes");
		} finally {
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static Runnable edit(File file, String from, String to) {
		return () -> {
			try {
				Files.writeString(file.toPath(), Files.readString(file.toPath()).replace(from, to));
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		};
	}
}

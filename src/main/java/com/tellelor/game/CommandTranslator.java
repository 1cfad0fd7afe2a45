package com.tellelor.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.Gdx;

/**
 * Maps command codes to the 2-byte ids sent on the wire. The table is text, one "CODE=id" per
 * line with id in 0..32767; blank lines and lines starting with '#' are skipped.
 */
public class CommandTranslator {
	private final Map<String, Integer> idByCode = new HashMap<>();
	private final Map<Integer, String> codeById = new HashMap<>();

	public CommandTranslator(String fileName) throws Exception {
		this(Gdx.files.internal(fileName).read());
	}

	/** Reads the table and closes the stream. */
	public CommandTranslator(InputStream in) throws IOException {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				int eq = line.indexOf('=');
				int id = eq < 0 ? -1 : Integer.parseInt(line.substring(eq + 1).trim());
				// Ids above 32767 would make the first frame byte negative, the mark of a text code.
				if (id < 0 || id > 32767) throw new IOException("Bad command line: " + line);
				String code = line.substring(0, eq).trim();
				idByCode.put(code, id);
				codeById.put(id, code);
			}
		}
	}

	/** The id of a code, or null when the table does not know it (the code is then sent as text). */
	public Integer getCommandId(String code) {
		return idByCode.get(code);
	}

	/** The code of an id, or null. */
	public String getCommandCode(int id) {
		return codeById.get(id);
	}
}

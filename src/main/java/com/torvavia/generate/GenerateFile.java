/*
 * Helpers for file-system work and key lists: they create a folder tree, write or read a whole
 * file as UTF-8 text, and copy the keys of a map or a raw set into a new list of strings.
 */
package com.torvavia.generate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenerateFile {

	public void createFolder(String path) {

		File folder = new File(path);

		// mkdirs also creates any missing parent folders, and an existing folder is left as it is.
		if (!folder.exists())
			folder.mkdirs();
	}

	public void writefile(String content, String path) throws IOException {

		Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
	}

	public String readFileToString(String path) {

		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("cannot read " + path + " : " + e);
			// On a read failure the error goes to standard error and an empty string is returned,
			// so callers see the same result as for an empty file.
			return "";
		}
	}

	public List<String> getKeyFromMap(Map<String, Object> map) {

		return new LinkedList<String>(map.keySet());
	}

	public List<String> getKeyFromJSONArray(Set keys) {

		List<String> result = new LinkedList<String>();

		// Each key becomes text through toString, so a null key in the set throws.
		for (Object key : keys)
			result.add(key.toString());

		return result;
	}
}

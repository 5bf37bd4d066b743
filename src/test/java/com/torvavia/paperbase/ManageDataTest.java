/*
 * Tests ManageData against a table T stored as T.json in a fresh temporary folder. Before each
 * test, setup opens the store and creates T empty. Each test then changes the table through
 * insert, update, delete, merge or clean, and checks the result by reading rows back through
 * select or by reading the raw file. Other tests cover JSON parsing, a missing table and the
 * output of main.
 */
package com.torvavia.paperbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ParseException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManageDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File folder;
	private ManageData db;

	@Before
	public void open() throws Exception {
		// The db subfolder does not exist yet, so openCreateAndClean can check that opening and
		// creating the table made it.
		folder = new File(tmp.getRoot(), "db");
		db = new ManageData(folder.getPath());
		db.Create("T");
	}

	/**
	 * Builds a row from alternating keys and values, so row("name","Ann","age",30) gives
	 * {name=Ann, age=30}. An odd count of arguments throws on the missing value.
	 */
	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private String file() throws Exception {
		return new String(Files.readAllBytes(new File(folder, "T.json").toPath()), "UTF-8");
	}

	@Test
	public void openCreateAndClean() throws Exception {
		assertTrue(folder.isDirectory());
		// A new table is stored as an object that holds an empty data array.
		assertEquals("{\"data\":[]}", file());
		new ManageData(new File(tmp.getRoot(), "other").getPath());
		db.insert("T", row("name", "Ann"));
		// Creating a table that already exists keeps its rows, as the count of 1 shows.
		db.Create("T");
		assertEquals(1, db.select("T", null, "AND").size());
		db.CleanTable("T");
		assertEquals("{\"data\":[]}", file());
	}

	@Test
	public void insertThenSelectEveryRow() throws Exception {
		db.insert("T", row("name", "Ann", "age", 30));
		db.insert("T", row("name", "Bob"));
		List<Map<String, Object>> all = db.select("T", null, "OR");
		assertEquals(2, all.size());
		assertEquals("Ann", all.get(0).get("name"));
		// Integers come back as Long, so 30 is compared as 30L.
		assertEquals(30L, all.get(0).get("age"));
		// An empty filter selects the same rows as a null filter.
		assertEquals(all, db.select("T", row(), "AND"));
	}

	@Test
	public void filterMatchesOnAndOr() throws Exception {
		db.insert("T", row("name", "Ann", "age", 30));
		db.insert("T", row("name", "Bob", "age", 40));
		// Matching ignores case and compares values as text, so "ANN" and "30" match the row with
		// name Ann and age 30.
		assertEquals(1, db.select("T", row("name", "ANN", "age", "30"), "AND").size());
		assertEquals(0, db.select("T", row("name", "Ann", "age", 40), "AND").size());
		// With OR one matching field is enough: name Ann hits the first row and age 40 hits the
		// second.
		assertEquals(2, db.select("T", row("name", "Ann", "age", 40), "OR").size());
		assertEquals(0, db.select("T", row("name", "Eve", "age", 50), "OR").size());
	}

	@Test
	public void updateAndDeleteOnlyMatchingRows() throws Exception {
		db.insert("T", row("name", "Ann", "age", 30));
		db.insert("T", row("name", "Bob", "age", 40));
		db.update("T", row("name", "Ann"), row("age", 31), "AND");
		assertEquals(31L, db.select("T", row("name", "Ann"), "AND").get(0).get("age"));
		assertEquals(40L, db.select("T", row("name", "Bob"), "AND").get(0).get("age"));
		db.delete("T", row("name", "Bob"), "AND");
		List<Map<String, Object>> left = db.select("T", null, "AND");
		assertEquals(1, left.size());
		assertEquals("Ann", left.get(0).get("name"));
	}

	@Test
	public void mergeAddsOnlyNewRows() throws Exception {
		// The second merge of an equal row adds nothing, so only Ann and Bob remain.
		db.merge("T", row("name", "Ann"));
		db.merge("T", row("name", "Ann"));
		db.merge("T", row("name", "Bob"));
		assertEquals(2, db.select("T", null, "AND").size());
	}

	@Test(expected = ParseException.class)
	public void selectOnMissingTableFails() throws Exception {
		// select reports a table with no file as a ParseException.
		db.select("NONE", null, "AND");
	}

	@Test
	public void parsesJsonObject() throws Exception {
		assertEquals(2L, db.getJsonFromString("{\"a\":2}").get("a"));
	}

	@Test
	public void mainPrintsRowCountOfTest() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			ManageData.main(new String[0]);
		} finally {
			// Restores standard output even if main throws, so later tests still print normally.
			System.setOut(old);
		}
		// main's second output line must be 0, the row count; \R splits on any line break, so the
		// check holds whatever line separator is used.
		assertEquals("0", out.toString().split("\\R")[1]);
	}
}

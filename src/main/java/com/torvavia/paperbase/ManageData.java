/*
 * Stores each table as a JSON file named after the table, inside a folder chosen at construction,
 * holding an object whose "data" array lists the records. Every operation reads the whole file
 * through GenerateFile, parses it with json-simple, changes the array in memory and writes the
 * whole file back. select, update, delete and merge pick records through MappingRecordAndKey.
 * Create writes a table's file with an empty array, and the other operations read that file, so
 * they depend on it being there.
 */
package com.torvavia.paperbase;

import com.torvavia.generate.GenerateFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ManageData {

	/**
	 * Folder prefix for every table file path, set by initTable.
	 */
	private String PATH_FILE = "";
	private static String PROPERTIES_PATH = "";
	public GenerateFile g = new GenerateFile();

	public ManageData(String TablePath) {
		this.initTable(TablePath);
	}

	public static void main(String[] args) throws ParseException, IOException {

		// A null filter matches every record, so this prints all rows of TEST.
		ManageData p = new ManageData("DB");

		List<Map<String, Object>> output = p.select("TEST", null, "OR");
		System.out.println(output.size());
		for (int i = 0; i < output.size(); i++) {
			System.out.println(output.get(i));
		}

	}

	public JSONObject getJsonFromString(String input) throws ParseException {
		return (JSONObject) new JSONParser().parse(input);
	}

	public void initTable(String path) {

		PATH_FILE = path;
		g.createFolder(PATH_FILE);
	}

	public void Create(String Tablename) throws IOException {

		File data = new File(PATH_FILE + File.separator + Tablename + ".json");

		// Writes only when the file is absent, so existing rows survive, unlike CleanTable, which
		// always overwrites.
		if (!data.exists()) {
			g.writefile("{\"data\":[]}", PATH_FILE + File.separator + Tablename + ".json");
		}
	}
	
	public void CleanTable(String Tablename) throws IOException {
		
		g.writefile("{\"data\":[]}", PATH_FILE + File.separator + Tablename + ".json");
	}

	public void merge(String tablename, Map<String, Object> value) throws IOException, ParseException {

		// Inserts only when no record matches all of value's fields. Matching compares values as
		// strings, ignoring case, so {"id":1} counts as present if a record has "id":"1". An empty
		// map matches every record, so it is inserted only into an empty table.
		if (this.select(tablename, value, "AND").isEmpty())
			this.insert(tablename, value);
	}

	public void insert(String Tablename, Map<String, Object> value) throws IOException, ParseException {

		String data = g.readFileToString(PATH_FILE + File.separator + Tablename + ".json");
		JSONObject table = new JSONObject();
		JSONObject field = new JSONObject();
		JSONArray record = new JSONArray();
		List<String> keySet = g.getKeyFromMap(value);

		// This shortcut matches only the exact text Create writes. An empty table saved with other
		// spacing goes through the parse branch, which gives the same result.
		if (data.equalsIgnoreCase("{\"data\":[]}")) {

			for (int i = 0; i < keySet.size(); i++)
				field.put(keySet.get(i), value.get(keySet.get(i)));

			record.add(field);
			table.put("data", record);

			g.writefile(table.toJSONString(), PATH_FILE + File.separator + Tablename + ".json");

		} else {

			JSONObject json = (JSONObject) new JSONParser().parse(data);
			JSONArray OldValue = (JSONArray) json.get("data");

			for (int i = 0; i < keySet.size(); i++)
				field.put(keySet.get(i), value.get(keySet.get(i)));

			OldValue.add(field);
			json.put("data", OldValue);

			g.writefile(json.toJSONString(), PATH_FILE + File.separator + Tablename + ".json");
		}

	}

	public void update(String Tablename, Map<String, Object> value, Map<String, Object> update, String FilterType)
			throws IOException, ParseException {

		String data = g.readFileToString(PATH_FILE + File.separator + Tablename + ".json");
		JSONObject json = (JSONObject) new JSONParser().parse(data);
		List<String> keySet = g.getKeyFromMap(update);

		if (!data.equalsIgnoreCase("{\"data\":[]}")) {

			JSONArray newValue = new JSONArray();
			JSONArray OldValue = (JSONArray) json.get("data");

			for (int s = 0; s < OldValue.size(); s++) {
				JSONObject record = (JSONObject) OldValue.get(s);

				// JSONObject is a HashMap, so replace changes only keys the record already has.
				// Update keys the record lacks are not added.
				if (this.MappingRecordAndKey(value, record, FilterType)) {

					for (int i = 0; i < keySet.size(); i++) {

						System.out.println("replace : " + keySet.get(i) + "  to " + update.get(keySet.get(i)));
						record.replace(keySet.get(i), update.get(keySet.get(i)));
					}
				}

				newValue.add(record);
			}

			json.put("data", newValue);
			System.out.println(json.toJSONString());
			g.writefile(json.toJSONString(), PATH_FILE + File.separator + Tablename + ".json");

		} else
			g.writefile(data, PATH_FILE + File.separator + Tablename + ".json");

	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> select(String Tablename, Map<String, Object> value, String FilterType)
			throws ParseException {

		String data = g.readFileToString(PATH_FILE + File.separator + Tablename + ".json");
		System.out.println(PATH_FILE + File.separator + Tablename + ".json");
		JSONArray OldValue = new JSONArray();
		JSONObject json = (JSONObject) new JSONParser().parse(data);
		List<Map<String, Object>> result = new LinkedList<Map<String, Object>>();
		Map<String, Object> Maprecord;

		// An empty table yields an empty list. The text is still parsed above, so the file must
		// hold valid JSON.
		if (!data.equalsIgnoreCase("{\"data\":[]}")) {
			
			OldValue = (JSONArray) json.get("data");

			for (int s = 0; s < OldValue.size(); s++) {

				JSONObject record = (JSONObject) OldValue.get(s);

				if (this.MappingRecordAndKey(value, record, FilterType)) {

					// Each match is copied key by key into a new HashMap, so callers get maps
					// rather than the parsed JSONObjects.
					List<String> Listkey = g.getKeyFromJSONArray(record.keySet());
					Maprecord = new HashMap<String, Object>();

					for (int i = 0; i < Listkey.size(); i++) {

						System.out.println(Listkey.get(i) + "," + record.get(Listkey.get(i)));
						Maprecord.put(Listkey.get(i), record.get(Listkey.get(i)));
					}

					result.add(Maprecord);
				}
			}
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public void delete(String Tablename, Map<String, Object> value, String FilterType)
			throws ParseException, IOException {

		String data = g.readFileToString(PATH_FILE + File.separator + Tablename + ".json");
		JSONArray OldValue = new JSONArray();
		List<Integer> ListDelete = new LinkedList<Integer>();

		if (!data.equalsIgnoreCase("{\"data\":[]}")) {
			JSONObject json = (JSONObject) new JSONParser().parse(data);
			OldValue = (JSONArray) json.get("data");

			for (int s = 0; s < OldValue.size(); s++) {

				JSONObject record = (JSONObject) OldValue.get(s);

				if (this.MappingRecordAndKey(value, record, FilterType)) {

					ListDelete.add(s);
				}
			}

			// Removal runs from the highest index down, so earlier removals don't shift later
			// ones. With matches at 1 and 3, removing 3 first and then 1 takes both. The int cast
			// selects remove by index rather than remove by object.
			for (int i = ListDelete.size() - 1; i >= 0; i--) {
				System.out.print(ListDelete.get(i) + " ");
				OldValue.remove((int) ListDelete.get(i));
			}

			// The file is rewritten as an object holding only "data".
			JSONObject table = new JSONObject();
			table.put("data", OldValue);

			g.writefile(table.toJSONString(), PATH_FILE + File.separator + Tablename + ".json");
		}

	}

	/**
	 * A null or empty filter matches every record. Otherwise each filter key is compared with the
	 * record's value of the same key as strings, ignoring case, and a key the record lacks counts
	 * as no match.
	 */
	public boolean MappingRecordAndKey(Map<String, Object> value, JSONObject record, String FilterType) {

		List<String> keySet = new LinkedList<String>();
		int CheckEqual = 0;

		if (value == null)
			return true;

		if (value.isEmpty())
			return true;

		keySet = g.getKeyFromMap(value);

		// AND needs every filter key to match, OR needs any one of them
		for (int i = 0; i < keySet.size(); i++) {

			// AND counts matches. OR sets the count to the key total on the first match. For
			// filter {a:1,b:2} and record {a:1,b:3}, AND reaches 1 of 2 and fails, while OR
			// succeeds.
			if (record.get(keySet.get(i)) != null)
				if (record.get(keySet.get(i)).toString().equalsIgnoreCase(value.get(keySet.get(i)).toString()))
					if (FilterType.equalsIgnoreCase("AND"))
						CheckEqual += 1;
					else if (FilterType.equalsIgnoreCase("OR")) {

						CheckEqual = keySet.size();
						break;
					}
		}

		// Any FilterType other than AND or OR leaves the count at 0, so a non-empty filter never
		// matches.
		if (CheckEqual == keySet.size())
			return true;
		else
			return false;

	}
}

/*
 * Checks that GsonJavaJsonUtil turns a small owner-with-pets bean graph into JSON text and back,
 * through both its Gson methods and its json-lib methods. A shared factory builds the same
 * one-owner, one-pet graph for each test, so the expected text can be written out literally. The
 * last test fixes that the text-only jsonToBean yields json-lib JSONObject or JSONArray values and
 * throws JSONException on text that is neither.
 */
package com.ralmetia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.junit.Test;

/** GsonJavaJsonUtil's Gson and json-lib conversions. */
public class GsonJavaJsonUtilTest {

	/**
	 * Plain bean with getter and setter, so it can be read and filled by Gson through its field
	 * and by json-lib through its properties.
	 */
	public static class Pet {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class Owner {
		private String name;
		/**
		 * Starts as an empty list so owner() can add a pet without calling setPets.
		 */
		private List<Pet> pets = new ArrayList<Pet>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Pet> getPets() {
			return pets;
		}

		public void setPets(List<Pet> pets) {
			this.pets = pets;
		}
	}

	/**
	 * Each call builds a fresh graph, so no test sees changes made by another.
	 */
	private static Owner owner() {
		Owner owner = new Owner();
		owner.setName("ann");
		Pet pet = new Pet();
		pet.setName("rex");
		owner.getPets().add(pet);
		return owner;
	}

	@Test
	public void gsonConversions() {
		// The expected string fixes Gson's compact output and its field order, name before pets.
		assertEquals("{\"name\":\"ann\",\"pets\":[{\"name\":\"rex\"}]}", GsonJavaJsonUtil.toJson(owner()));
		assertEquals("ann", GsonJavaJsonUtil.toJsonObject(owner()).get("name").getAsString());
		Owner back = GsonJavaJsonUtil.fromJson("{\"name\":\"bo\",\"pets\":[{\"name\":\"kit\"}]}", Owner.class);
		assertEquals("kit", back.getPets().get(0).getName());
	}

	@Test
	public void jsonLibConversions() {
		// Both sides are parsed into JSONObject and compared as maps, so key order in beanToJson's
		// text does not matter.
		assertEquals(JSONObject.fromObject("{\"name\":\"ann\",\"pets\":[{\"name\":\"rex\"}]}"), JSONObject.fromObject(GsonJavaJsonUtil.beanToJson(owner())));
		assertEquals("[1,2]", GsonJavaJsonUtil.arrayToJson(new int[] { 1, 2 }));
		assertEquals("kit", GsonJavaJsonUtil.jsonToArray("[{\"name\":\"kit\"}]", Pet.class).get(0).getName());
		assertEquals("bo", ((Owner) GsonJavaJsonUtil.jsonToBean("{\"name\":\"bo\"}", Owner.class)).getName());
		assertEquals("bo", GsonJavaJsonUtil.jsonToBeanNew("{\"name\":\"bo\"}", Owner.class).getName());

		String json = "{\"name\":\"bo\",\"pets\":[{\"name\":\"kit\"}]}";
		// Tells json-lib which class to build for each element of the pets array, so get(0) can be
		// read as a Pet.
		Map<String, Class> classMap = new HashMap<String, Class>();
		classMap.put("pets", Pet.class);
		assertEquals("kit", ((Owner) GsonJavaJsonUtil.jsonToBean(json, Owner.class, classMap)).getPets().get(0).getName());
		// The same mapping, given as one property name and its element class.
		assertEquals("kit", ((Owner) GsonJavaJsonUtil.jsonToBeanWithCollection(json, Owner.class, "pets", Pet.class)).getPets().get(0).getName());
		assertEquals("kit", GsonJavaJsonUtil.jsonToBeanWithCollectionNew(json, Owner.class, classMap).getPets().get(0).getName());
	}

	@Test
	public void jsonToBeanGivesJsonLibObjectsAndRefusesOtherText() {
		assertEquals(1, ((JSONObject) GsonJavaJsonUtil.jsonToBean("{\"a\":1}")).getInt("a"));
		assertEquals(Arrays.asList(1, 2), new ArrayList<Object>((JSONArray) GsonJavaJsonUtil.jsonToBean("[1,2]")));
		// Text that is neither an object nor an array must raise JSONException with a non-empty
		// message.
		try {
			GsonJavaJsonUtil.jsonToBean("not json");
			fail();
		} catch (JSONException e) {
			assertTrue(e.getMessage(), e.getMessage().length() > 0);
		}
	}
}

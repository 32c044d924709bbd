/*
 * Tests PropertiesUtils on a fresh temporary file through one ordered sequence of writes,
 * replaces, typed reads with defaults, a single delete and a full clear. Each step relies on the
 * file state the previous step left.
 */
package com.rensarix.zookeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class PropertiesUtilsTest {

	@Test
	public void writeReplaceDeleteAndClear() throws Exception {
		File file = File.createTempFile("props", ".properties");
		file.deleteOnExit();
		PropertiesUtils props = new PropertiesUtils(file.getPath());

		// Replace fails while the key is still absent; a blank value or an empty key is rejected
		// on write.
		assertFalse(props.replaceKeyValue("a", "1"));
		assertFalse(props.writeKeyValue("a", " ", null));
		assertFalse(props.writeKeyValue("", "1", null));
		assertTrue(props.writeKeyValue("a", "1", null));
		assertTrue(props.writeKeyValue("b", 2.5, null));
		// Non-string values are accepted and read back typed, so 7 comes back as an int.
		assertTrue(props.replaceKeyValue("a", 7));
		assertEquals(7, props.getIntValue("a"));
		assertEquals(2.5, props.getDoubleValue("b"), 0);
		// Absent keys yield the given default.
		assertEquals(3, props.getIntValue("none", 3));
		assertEquals("d", props.getStrValue("none", "d"));

		assertTrue(props.deleteKey("a"));
		assertNull(props.getStrValue("a"));
		assertEquals("2.5", props.getStrValue("b"));
		// Clearing drops every remaining key, including b.
		assertTrue(props.clearProperties());
		assertNull(props.getStrValue("b"));
	}
}

/*
 * Tests how Dic reads key=value lines into a tree of dotted paths. It covers lookups by full path
 * and by child, file order of children, comment, blank and missing lines, null and empty values,
 * escapes in UTF-8 input, and <%pN> placeholders.
 */
package com.tellelor.dic;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class DicTest {

	private static Dic dic(String text) throws Exception {
		return new Dic(new StringReader(text));
	}

	@Test
	public void pathsOrderAndMissingNodes() throws Exception {
		// TOP.VIP holds a value of its own and also the children 1 and 2.
		Dic d = dic("# comment\n\nTOP.VIP.2=Week\nTOP.VIP.1=Day\nTOP.VIP=label\nLeftButton.HOME=vh://home\nLeftButton.HOME.Icon=ic_home\n");
		assertEquals("Week", d.getString("TOP.VIP.2"));
		assertEquals("label", d.getChild("TOP").getString("VIP"));
		List<DicNode> list = d.getChild("TOP.VIP").getChildList();
		assertEquals(2, list.size());
		// Children keep file order, so "2", which is written first, comes before "1".
		assertEquals("2", list.get(0).getNodeName());
		assertEquals("Day", list.get(1).getValue());
		DicNode home = d.getChild("LeftButton").getChildList().get(0);
		assertEquals("vh://home", home.getValue());
		assertEquals("ic_home", home.getString("Icon"));
		assertNull(d.getString("TOP.MISSING"));
		assertNull(d.getChild("NOPE.X"));
		// Comment lines are skipped, so they create no key.
		assertNull(d.getString("# comment"));
	}

	@Test
	public void emptyAndNullValues() throws Exception {
		// A line without "=" gives a node whose value is null, while "Policy=" gives an empty
		// string.
		Dic d = dic("AllowAnonymousPlay\nPolicy=\n");
		assertNotNull(d.getChild("AllowAnonymousPlay"));
		assertNull(d.getChild("AllowAnonymousPlay").getValue());
		assertEquals("", d.getString("Policy"));
	}

	@Test
	public void escapesUtf8AndPlaceholders() throws Exception {
		Dic d = new Dic(new ByteArrayInputStream("A=dòng 1\\ndòng 2 \\\\ \\t\nL=Độ dài <%p0> - <%p1>, $x$\n".getBytes(StandardCharsets.UTF_8)));
		// \n becomes a newline and \\ becomes one backslash, but \t stays as the two characters.
		assertEquals("dòng 1\ndòng 2 \\ \\t", d.getString("A"));
		// <%p0> and <%p1> take the arguments in order, and $x$ is left alone.
		assertEquals("Độ dài 3 - 30, $x$", d.getString("L", "3", "30"));
		// With one argument, <%p1> stays in the text.
		assertEquals("Độ dài 3 - <%p1>, $x$", d.getString("L", "3"));
		assertNull(d.getString("MISSING", "3", "30"));
	}
}

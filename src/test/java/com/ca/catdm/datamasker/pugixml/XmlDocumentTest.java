/*
 * Exercises an XML document class whose main entry point reads a file, selects nodes with an XPath
 * and writes a copy named after the input plus ".scramble.xml". In that copy, each selected
 * element text or attribute value has the mask string put in front. The in-process tests go
 * through load, which parses a file with load_file and, for namespace-aware documents, installs
 * the prefix map. They then go through values, which runs select_nodes and keeps each node's value
 * in the order returned. The child-process tests check exit codes and the handling of the default
 * charset.
 */
package com.ca.catdm.datamasker.pugixml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlDocumentTest {

	/**
	 * Two persons whose id, type and phone kind differ, so each predicate below picks a known
	 * subset; the ordered expected lists rely on the document order here.
	 */
	private static final String PEOPLE = "<people>\n"
			+ "  <person id=\"1\" type=\"staff\"><name>Alice</name><phone kind=\"home\">111</phone></person>\n"
			+ "  <person id=\"2\" type=\"guest\"><name>Bob</name><phone kind=\"work\">222</phone></person>\n"
			+ "</people>\n";

	/**
	 * The default namespace and the c prefix are declared on root, so item lies in urn:def though
	 * it has no prefix, and xml:lang lies in the built-in xml namespace.
	 */
	private static final String NS = "<root xmlns:c=\"urn:cust\" xmlns=\"urn:def\">\n"
			+ "  <c:customer c:code=\"X1\"><c:name>Carol</c:name></c:customer>\n"
			+ "  <item xml:lang=\"de\">Plain</item>\n"
			+ "</root>\n";

	/**
	 * Binds prefixes other than the document's to the same two URIs, so a match must come from the
	 * URI, not the prefix text; the format is prefix=uri pairs joined by semicolons.
	 */
	private static final String NSMAP = "x=urn:cust;d=urn:def";

	@TempDir
	Path dir;

	private Path write(String name, String bom, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.write(file, (bom + text).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String scrambled(Path xml) throws Exception {
		return new String(Files.readAllBytes(Path.of(xml + ".scramble.xml")), StandardCharsets.UTF_8);
	}

	/**
	 * As the expected lists show, an element's value here is its text and an attribute's value is
	 * the attribute text.
	 */
	private static List<String> values(xml_document doc, String xpath) {
		return doc.select_nodes(xpath).stream().map(n -> n.value).collect(Collectors.toList());
	}

	/**
	 * Every call writes doc.xml, replacing the previous one. The parse status is checked before
	 * the document is returned, and the namespace map is installed only for a namespace-aware
	 * document and must be accepted.
	 */
	private xml_document load(String text, boolean namespaces) throws Exception {
		xml_document doc = new xml_document(namespaces);
		assertEquals(xml_document.xml_parse_status.pugi_status_ok, doc.load_file(write("doc.xml", "", text).toString()).status);
		if (namespaces) {
			assertTrue(doc.setXPathNamespaceMap(NSMAP));
		}
		return doc;
	}

	@Test
	void mainPrependsTheMaskToSelectedElementsAndAttributes() throws Exception {
		Path xml = write("people.xml", "\uFEFF", PEOPLE);
		// Only the guest person passes the predicate, so one name gets XX and the other is left as
		// it was.
		xml_document.main(new String[] { xml.toString(), "/people/person[@type='guest']/name", "XX" });
		String out = scrambled(xml);
		assertTrue(out.startsWith("\uFEFF<people>"), out); // a BOM-led file parses; save_file writes one BOM
		assertTrue(out.contains("<name>XXBob</name>") && out.contains("<name>Alice</name>"), out);

		// A second run writes the same output name again; an attribute step masks the attribute's
		// value, so both kind values gain the prefix.
		xml_document.main(new String[] { xml.toString(), "//phone/@kind", "K" });
		out = scrambled(xml);
		assertTrue(out.contains("<phone kind=\"Khome\">111</phone>") && out.contains("<phone kind=\"Kwork\">222</phone>"), out);

		// A single-quoted attribute value holding double quotes is written back with double-quote
		// delimiters, so the inner quotes come out as &quot; even though that attribute is not
		// masked.
		xml = write("quoted.xml", "", "<a q='say \"hi\"'><b>1</b></a>");
		xml_document.main(new String[] { xml.toString(), "/a/b", "X" });
		assertTrue(scrambled(xml).contains("<a q=\"say &quot;hi&quot;\">"), scrambled(xml));
	}

	@Test
	void mainWithNamespaceMapMasksPrefixedAttributeAndKeepsDeclarations() throws Exception {
		Path xml = write("ns.xml", "", NS);
		// The fourth argument is the namespace map; the output keeps the document's own c prefix
		// and both xmlns declarations rather than the map's x prefix.
		xml_document.main(new String[] { xml.toString(), "/d:root/x:customer/@x:code", "C", NSMAP });
		String out = scrambled(xml);
		assertTrue(out.contains("<root xmlns:c=\"urn:cust\" xmlns=\"urn:def\">"), out);
		assertTrue(out.contains("<c:customer c:code=\"CX1\">") && out.contains("<c:name>Carol</c:name>"), out);
		assertTrue(out.contains("<item xml:lang=\"de\">Plain</item>"), out);
	}

	@Test
	void mainExitsNonZeroOnAFileThatDoesNotParse() throws Exception {
		// The person end tag lacks its closing > and people is never closed, so parsing fails.
		Path xml = write("bad.xml", "", "<people>\n  <person id=\"1\">\n    <name>Alice</name>\n  </person\n");
		// The exit status can only be seen from a separate JVM, started from the running java.home
		// with the test class path; output goes to a log file so the child never blocks on a full
		// pipe.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), xml_document.class.getName(),
				xml.toString(), "/people/person/name", "XX")
				.redirectErrorStream(true).redirectOutput(dir.resolve("child.log").toFile()).start();
		assertNotEquals(0, p.waitFor());
		// A failed parse leaves no output file behind.
		assertFalse(new File(xml + ".scramble.xml").exists());
	}

	@Test
	void mainReadsUtf8WhateverThePlatformCharset() throws Exception {
		Path xml = write("umlaut.xml", "", "<a><b>Zoë</b><c>Köln</c></a>");
		// The child's default charset is a single-byte one, so the two accented letters survive
		// only if the file is decoded as UTF-8.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfile.encoding=ISO-8859-1",
				"-cp", System.getProperty("java.class.path"), xml_document.class.getName(), xml.toString(), "/a/b", "X")
				.redirectErrorStream(true).redirectOutput(dir.resolve("child.log").toFile()).start();
		assertEquals(0, p.waitFor());
		assertTrue(scrambled(xml).contains("<b>XZoë</b>") && scrambled(xml).contains("<c>Köln</c>"), scrambled(xml));
	}

	@Test
	void attributePredicatesTestTheContextElementsAttributes() throws Exception {
		xml_document doc = load(PEOPLE, false);
		assertEquals(List.of("Bob"), values(doc, "/people/person[@type='guest']/name"));
		assertEquals(List.of("Bob"), values(doc, "/people/person['guest'=@type]/name"));
		assertEquals(List.of("Alice"), values(doc, "/people/person[@type!='guest']/name"));
		assertEquals(List.of("Bob"), values(doc, "/people/person[@ID='2']/name")); // names ignore case
		// An attribute compared with a number is compared numerically, so the text "2" equals 2.
		assertEquals(List.of("Bob"), values(doc, "/people/person[@id=2]/name"));
		assertEquals(List.of("Alice"), values(doc, "/people/person[@id<2]/name"));
		// A bare attribute step is true when the attribute exists; an absent one gives an empty
		// node set, which is false.
		assertEquals(List.of("Alice", "Bob"), values(doc, "/people/person[@type]/name"));
		assertEquals(List.of(), values(doc, "/people/person[@none]/name"));
		// Attributes come back per person, in the order they are written.
		assertEquals(List.of("1", "staff", "2", "guest"), values(doc, "/people/person/@*"));
	}

	@Test
	void axesFiltersAndSubstringSelectAsXPathDefines() throws Exception {
		xml_document doc = load(PEOPLE, false);
		// Preceding excludes the ancestors of the second person's name, and not(@id) drops the
		// first person element; the expected order is nearest first, so phone 111 comes before the
		// first name.
		assertEquals(List.of("111", "Alice"), values(doc, "/people/person[@id=2]/name/preceding::*[not(@id)]"));
		// Following from the first phone reaches the second person, its name and its phone;
		// not(@id) drops the person element.
		assertEquals(List.of("Bob", "222"), values(doc, "/people/person[@id=1]/phone/following::*[not(@id)]"));
		assertEquals(List.of("111"), values(doc, "/people/person/name/following-sibling::phone[@kind='home']"));
		// The parentheses make [2] index the whole node set in document order; name[2] alone would
		// ask for a second name inside each person and find none.
		assertEquals(List.of("Bob"), values(doc, "(/people/person/name)[2]"));
		// XPath substring keeps the characters whose position p satisfies start <= p <
		// start+length after rounding, so substring(., 0, 2) gives only the first character, "A"
		// for the first name.
		assertEquals(List.of("Alice"), values(doc, "/people/person/name[substring(., 0, 2)='A']"));
	}

	@Test
	void documentsEndingInACommentOrInstructionParseAndOnesWithoutAnElementDoNot() throws Exception {
		xml_document doc = new xml_document(false);
		// A comment or a processing instruction after the root element is allowed; whitespace
		// alone gives no document element, and an unterminated DOCTYPE has a status of its own.
		assertEquals(xml_document.xml_parse_status.pugi_status_ok, doc.load_file(write("c.xml", "", "<?xml version=\"1.0\"?><a>1</a><!-- end -->").toString()).status);
		assertEquals(xml_document.xml_parse_status.pugi_status_ok, new xml_document(false).load_file(write("p.xml", "", "<a>1</a><?done yes?>").toString()).status);
		assertEquals(xml_document.xml_parse_status.pugi_status_no_document_element, new xml_document(false).load_file(write("e.xml", "", " \n").toString()).status);
		assertEquals(xml_document.xml_parse_status.pugi_status_bad_doctype, new xml_document(false).load_file(write("d.xml", "", "<!DOCTYPE a").toString()).status);
	}

	@Test
	void namespacePrefixesResolveThroughTheXPathMap() throws Exception {
		xml_document doc = load(NS, true);
		// x matches the customer elements through urn:cust, though the document writes them with
		// the c prefix.
		assertEquals(List.of("Carol"), values(doc, "/d:root/x:customer/x:name"));
		assertEquals(List.of("X1"), values(doc, "/d:root/x:customer[@x:code='X1']/@x:code"));
		// d picks up item, which has no prefix but lies in the default namespace urn:def.
		assertEquals(List.of("Plain"), values(doc, "/d:root/d:item"));
		// lang() tests the xml:lang attribute of the context node or of its nearest ancestor that
		// has one.
		assertEquals(List.of("Plain"), values(doc, "/d:root/d:item[lang('de')]"));
		// Unprefixed names in the path mean no namespace, so they match nothing when the
		// document's elements are in urn:def.
		assertEquals(List.of(), values(doc, "/root/item"));
	}
}

package com.torbetix.products.datamasker.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Namespace context for XPath, filled from the namespace declarations of a namespace-aware DOM
 * document. The default namespace is held under the empty prefix. When a prefix is declared more
 * than once, the first declaration in document order is kept.
 */
public class UniversalNamespaceCache implements NamespaceContext {

	private final Map<String,String> prefixToUri = new HashMap<String,String>();

	/**
	 * @param toplevelOnly true reads only the declarations on the document element, false reads
	 *                     those on every element of the document
	 */
	public UniversalNamespaceCache(Document document, boolean toplevelOnly) {
		Element root = document.getDocumentElement();
		storeDeclarations(root);
		if (!toplevelOnly) {
			NodeList elements = root.getElementsByTagName("*");
			for (int i = 0; i < elements.getLength(); i++)
				storeDeclarations((Element) elements.item(i));
		}
	}

	private void storeDeclarations(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()))
				continue;
			// xmlns="uri" declares the default namespace, xmlns:p="uri" the prefix p
			String prefix = XMLConstants.XMLNS_ATTRIBUTE.equals(attribute.getPrefix())
					? attribute.getLocalName() : XMLConstants.DEFAULT_NS_PREFIX;
			prefixToUri.putIfAbsent(prefix, attribute.getValue());
		}
	}

	@Override
	public String getNamespaceURI(String prefix) {
		if (prefix == null)
			throw new IllegalArgumentException("prefix is null");
		if (prefix.equals(XMLConstants.XML_NS_PREFIX))
			return XMLConstants.XML_NS_URI;
		if (prefix.equals(XMLConstants.XMLNS_ATTRIBUTE))
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		String uri = prefixToUri.get(prefix);
		return uri == null ? XMLConstants.NULL_NS_URI : uri;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		Iterator<String> prefixes = getPrefixes(namespaceURI);
		return prefixes.hasNext() ? prefixes.next() : null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		if (namespaceURI == null)
			throw new IllegalArgumentException("namespaceURI is null");
		List<String> prefixes = new ArrayList<String>();
		if (namespaceURI.equals(XMLConstants.XML_NS_URI))
			prefixes.add(XMLConstants.XML_NS_PREFIX);
		else if (namespaceURI.equals(XMLConstants.XMLNS_ATTRIBUTE_NS_URI))
			prefixes.add(XMLConstants.XMLNS_ATTRIBUTE);
		else
			for (Map.Entry<String,String> entry : prefixToUri.entrySet())
				if (entry.getValue().equals(namespaceURI))
					prefixes.add(entry.getKey());
		return prefixes.iterator();
	}
}

package com.dradetia.mjf.parsers;

import com.dradetia.mjf.models.PagedQuery;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an app message: &lt;update version="" url=""&gt;text&lt;/update&gt; gives the newest version code
 * (page number), its download URL (query) and notice (sort key); &lt;message id=""&gt;text&lt;/message&gt;
 * gives the message's id (page offset) and text (label).
 */
public class AppMessageParser extends DefaultHandler {

	private final PagedQuery result = new PagedQuery();
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("update".equals(qName)) {
			result.setPageNumber(Integer.parseInt(attributes.getValue("version")));
			result.setQuery(attributes.getValue("url"));
		} else if ("message".equals(qName)) {
			result.setPageOffset(Integer.parseInt(attributes.getValue("id")));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("update".equals(qName)) {
			result.setSortKey(text.toString().trim());
		} else if ("message".equals(qName)) {
			result.setLabel(text.toString().trim());
		}
	}

	public PagedQuery getResult() {
		return result;
	}
}

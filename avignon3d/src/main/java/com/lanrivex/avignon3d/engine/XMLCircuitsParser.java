/*
 * Reads a list of circuits from an XML document as a SAX handler, turning each circuit element
 * into a Circuit built from its attributes. startDocument makes a new list for each parse, and
 * getObjectsList returns it in document order.
 */
package com.lanrivex.avignon3d.engine;

import com.lanrivex.avignon3d.objects.Circuit;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLCircuitsParser extends DefaultHandler {

	/**
	 * Null until a parse begins, then replaced at the start of each document.
	 */
	private ArrayList<Circuit> _entries;

	public void startDocument() throws SAXException {
		super.startDocument();
		_entries = new ArrayList<Circuit>();
	}

	/**
	 * Other elements are ignored. A non-numeric id or version makes Integer.parseInt throw and
	 * ends the parse.
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.equalsIgnoreCase("circuit")) {
			Circuit circuit = new Circuit();

			if (atts.getValue("id")!=null)
				circuit.setUid(Integer.parseInt(atts.getValue("id")));
						
			if (atts.getValue("name")!=null)
				circuit.setName(atts.getValue("name"));
			
			if (atts.getValue("version")!=null)
				circuit.setVersion(Integer.parseInt(atts.getValue("version")));

			if (atts.getValue("file")!=null)
				circuit.setFilename(atts.getValue("file"));
			
			if (atts.getValue("lang")!=null)
				circuit.setLang(atts.getValue("lang"));

			if (atts.getValue("langCode")!=null)
				circuit.setLangCode(atts.getValue("langCode"));
			
			if (atts.getValue("preview")!=null)
				circuit.setPreview(atts.getValue("preview"));
			
			// These circuits are only collected in the list, not saved.
			_entries.add(circuit);
		}
		
	}
	
	/**
	 * Returns the list itself, not a copy, so a later parse replaces what a new call returns.
	 */
	public ArrayList<Circuit> getObjectsList() {
		return _entries;
		
	}
	
}

/*
 * Collects the attributes of each circuit element into a list of Circuit objects, in document
 * order, and writes nothing to the database. startDocument creates a new list for each parse, so
 * getObjectsList returns null before any parse has started.
 */
package com.lanrivex.a3d.engine;

import com.lanrivex.a3d.objects.Circuit;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLCircuitsParser  extends DefaultHandler {

    private ArrayList<Circuit> _entries;

    public XMLCircuitsParser() { }


    // ===========================================================
    // Parsing methods
    // ===========================================================

    @Override
    public void startDocument() throws SAXException 
    {
        super.startDocument();
        // A new list for each parse, so reusing the handler does not carry entries over from an
        // earlier document.
        this._entries = new ArrayList<Circuit>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        if(localName.equalsIgnoreCase("circuit"))
        {
        	Circuit circuit = new Circuit();

            // A non-numeric id or version makes Integer.parseInt throw, which aborts the parse.
            if ( atts.getValue("id") != null)
            	circuit.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("name") != null)
            	circuit.setName(atts.getValue("name"));
            if ( atts.getValue("version") != null)
            	circuit.setVersion(Integer.parseInt(atts.getValue("version")));
            if ( atts.getValue("file") != null)
            	circuit.setFilename(atts.getValue("file"));
            if ( atts.getValue("lang") != null)
            	circuit.setLang(atts.getValue("lang"));
            if ( atts.getValue("langCode") != null)
            	circuit.setLangCode(atts.getValue("langCode"));
            if ( atts.getValue("preview") != null)
            	circuit.setPreview(atts.getValue("preview"));

            // Every circuit tag is added, even one with no attributes. Repeated tags give separate
            // entries.
            this._entries.add(circuit);
        }
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public ArrayList<Circuit> getObjectsList()
    {
        // Returns the list itself rather than a copy.
        return this._entries;
    }
}

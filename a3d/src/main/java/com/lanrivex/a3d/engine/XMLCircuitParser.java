/*
 * Turns one circuit's XML into map, poi, media, subelement, diapo, face, marker, game, settings
 * and pair records, and writes each one to the database with reflectToDb(true) as soon as its
 * start tag is read. The fields hold the innermost open map, poi, media, subelement and game. Each
 * new element copies those ancestors' uids as foreign keys, and endElement clears each field when
 * its tag closes. setCircuit must be called before parsing so records get a circuit id.
 * endDocument then marks that circuit as downloaded and writes it with reflectToDb(false).
 */
package com.lanrivex.a3d.engine;

import com.lanrivex.a3d.objects.Circuit;
import com.lanrivex.a3d.objects.CubeFace;
import com.lanrivex.a3d.objects.Diapo;
import com.lanrivex.a3d.objects.Game;
import com.lanrivex.a3d.objects.Map;
import com.lanrivex.a3d.objects.Marker;
import com.lanrivex.a3d.objects.Media;
import com.lanrivex.a3d.objects.Pair;
import com.lanrivex.a3d.objects.Poi;
import com.lanrivex.a3d.objects.Setting;
import com.lanrivex.a3d.objects.Subelement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLCircuitParser  extends DefaultHandler {

    /**
     * Circuit supplied through setCircuit. If it is never set, no record gets a cirId and
     * endDocument writes nothing.
     */
    private Circuit _currentCircuit; 
    /**
     * Innermost open element of each kind. It is set in startElement and reset to null in
     * endElement, so only elements nested inside it pick up its uid.
     */
    private Map _currentMap;
    private Poi _currentPoi;
    private Media _currentMedia;
    private Subelement _currentSubelement;
    private Game _currentGame;

    public XMLCircuitParser() { }

    public void setCircuit(Circuit circuit) {
    	_currentCircuit = circuit;
    }

    // ===========================================================
    // Parsing methods
    // ===========================================================

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        // Tag names are compared with equalsIgnoreCase, so "Map" and "MAP" match as well. Tags not
        // listed here are ignored, although their children are still handled.
        if(localName.equalsIgnoreCase("map"))
        {
        	_currentMap = new Map();

        	// With no circuit set, cirId keeps whatever default the Map object has.
        	if (_currentCircuit != null)
        		_currentMap.setCirId(_currentCircuit.getUid());
        	 
            // Every attribute is optional, and a missing one leaves the object's default.
            // Integer.parseInt throws NumberFormatException on a non-numeric value such as
            // id="12a". That exception propagates out of the handler and stops the parse.
            if ( atts.getValue("id") != null)
            	_currentMap.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("title") != null)
            	_currentMap.setTitle(atts.getValue("title"));
            if ( atts.getValue("filename") != null)
            	_currentMap.setFilename(atts.getValue("filename"));
            if ( atts.getValue("preview") != null)
            	_currentMap.setPreview(atts.getValue("preview"));
            if ( atts.getValue("ref1BmpX") != null)
            	_currentMap.setRef1BmpX(Integer.parseInt(atts.getValue("ref1BmpX")));
            if ( atts.getValue("ref1BmpY") != null)
            	_currentMap.setRef1BmpY(Integer.parseInt(atts.getValue("ref1BmpY")));
            if ( atts.getValue("ref2BmpX") != null)
            	_currentMap.setRef2BmpX(Integer.parseInt(atts.getValue("ref2BmpX")));
            if ( atts.getValue("ref2BmpY") != null)
            	_currentMap.setRef2BmpY(Integer.parseInt(atts.getValue("ref2BmpY")));
            // GPS reference values are stored as strings as given, unlike the bitmap references
            // above, which are parsed to int.
            if ( atts.getValue("ref1GpsX") != null)
            	_currentMap.setRef1GpsX(atts.getValue("ref1GpsX"));
            if ( atts.getValue("ref1GpsY") != null)
            	_currentMap.setRef1GpsY(atts.getValue("ref1GpsY"));
            if ( atts.getValue("ref2GpsX") != null)
            	_currentMap.setRef2GpsX(atts.getValue("ref2GpsX"));
            if ( atts.getValue("ref2GpsY") != null)
            	_currentMap.setRef2GpsY(atts.getValue("ref2GpsY"));

            // The map is written at its start tag, before any children are read. Children only
            // need its uid, which they read from _currentMap. If the tag has no id attribute,
            // children get whatever getUid returns by default.
            _currentMap.reflectToDb(true);
        }
        else if(localName.equalsIgnoreCase("poi"))
        {
        	_currentPoi = new Poi();

        	if (_currentCircuit != null)
        		_currentPoi.setCirId(_currentCircuit.getUid());
        	 
        	// A poi outside any map gets mapId 0 explicitly rather than a stale or default value.
        	if (_currentMap != null)
        		_currentPoi.setMapId(_currentMap.getUid());
        	else 
        		_currentPoi.setMapId(0);

            if ( atts.getValue("id") != null)
            	_currentPoi.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("code") != null)
            	_currentPoi.setCode(atts.getValue("code"));
            if ( atts.getValue("name") != null)
            	_currentPoi.setName(atts.getValue("name"));
            if ( atts.getValue("x") != null)
            	_currentPoi.setX(Integer.parseInt(atts.getValue("x")));
            if ( atts.getValue("y") != null)
            	_currentPoi.setY(Integer.parseInt(atts.getValue("y")));
            if ( atts.getValue("type") != null)
            	_currentPoi.setType(atts.getValue("type"));
            if ( atts.getValue("desc") != null)
            	_currentPoi.setDesc(atts.getValue("desc"));
            if ( atts.getValue("preview") != null)
            	_currentPoi.setPreview(atts.getValue("preview"));
            // The mapmarker attribute is stored through setMarker.
            if ( atts.getValue("mapmarker") != null)
            	_currentPoi.setMarker(atts.getValue("mapmarker"));

            _currentPoi.reflectToDb(true);
        }
        else if(localName.equalsIgnoreCase("media"))
        {
        	_currentMedia = new Media();

        	if (_currentCircuit != null)
        		_currentMedia.setCirId(_currentCircuit.getUid());
        	 
        	if (_currentMap != null)
        		_currentMedia.setMapId(_currentMap.getUid());
        	else 
        		_currentMedia.setMapId(0);

        	// With no open poi, poiId is simply not set here, whereas mapId is forced to 0.
        	if (_currentPoi != null)
        		_currentMedia.setPoiId(_currentPoi.getUid());

            if ( atts.getValue("id") != null)
            	_currentMedia.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("name") != null)
            	_currentMedia.setName(atts.getValue("name"));
            if ( atts.getValue("type") != null)
            	_currentMedia.setType(atts.getValue("type"));
            if ( atts.getValue("face") != null)
            	_currentMedia.setFace(atts.getValue("face"));
            if ( atts.getValue("x") != null)
            	_currentMedia.setX(Integer.parseInt(atts.getValue("x")));
            if ( atts.getValue("y") != null)
            	_currentMedia.setY(Integer.parseInt(atts.getValue("y")));
            if ( atts.getValue("layer") != null)
            	_currentMedia.setLayer(Integer.parseInt(atts.getValue("layer")));

            _currentMedia.reflectToDb(true);
        }
        else if(localName.equalsIgnoreCase("subelement"))
        {
        	// Kept in a field because diapo and face elements nested inside take its uid as
        	// subEleId.
        	_currentSubelement = new Subelement();

        	if (_currentCircuit != null)
        		_currentSubelement.setCirId(_currentCircuit.getUid());
        	 
        	if (_currentMap != null)
        		_currentSubelement.setMapId(_currentMap.getUid());
        	else 
        		_currentSubelement.setMapId(0);

        	if (_currentPoi != null)
        		_currentSubelement.setPoiId(_currentPoi.getUid());
        	else 
        		_currentSubelement.setPoiId(0);

        	if (_currentMedia != null)
        		_currentSubelement.setMedId(_currentMedia.getUid());
        	else 
        		_currentSubelement.setMedId(0);

            if ( atts.getValue("id") != null)
            	_currentSubelement.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("type") != null)
            	_currentSubelement.setType(atts.getValue("type"));
            if ( atts.getValue("filename") != null)
            	_currentSubelement.setFilename(atts.getValue("filename"));
            if ( atts.getValue("name") != null)
            	_currentSubelement.setName(atts.getValue("name"));

            _currentSubelement.reflectToDb(true);
        }
        else if(localName.equalsIgnoreCase("diapo"))
        {
        	// Diapo, face, marker, settings and pair objects live only in locals. Nothing takes
        	// their uids, and endElement has no branch for them.
        	Diapo newDiapo = new Diapo();

        	if (_currentCircuit != null)
        		newDiapo.setCirId(_currentCircuit.getUid());
        	 
        	if (_currentMap != null)
        		newDiapo.setMapId(_currentMap.getUid());
        	else 
        		newDiapo.setMapId(0);

        	if (_currentPoi != null)
        		newDiapo.setPoiId(_currentPoi.getUid());
        	else 
        		newDiapo.setPoiId(0);

        	if (_currentMedia != null)
        		newDiapo.setMedId(_currentMedia.getUid());
        	else 
        		newDiapo.setMedId(0);

        	// A diapo records the full chain of open ancestors, from map down to subelement, with
        	// 0 for each one that is not open.
        	if (_currentSubelement != null)
        		newDiapo.setSubEleId(_currentSubelement.getUid());
        	else 
        		newDiapo.setSubEleId(0);

            if ( atts.getValue("id") != null)
            	newDiapo.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("filename") != null)
            	newDiapo.setFilename(atts.getValue("filename"));
            if ( atts.getValue("name") != null)
            	newDiapo.setName(atts.getValue("name"));

            newDiapo.reflectToDb(true);
        }
        else if(localName.equalsIgnoreCase("face"))
        {
        	CubeFace newFace = new CubeFace();

        	if (_currentCircuit != null)
        		newFace.setCirId(_currentCircuit.getUid());
        	 
        	if (_currentMap != null)
        		newFace.setMapId(_currentMap.getUid());
        	else 
        		newFace.setMapId(0);

        	// For a face, poi, media and subelement ids are copied only when those elements are
        	// open. Otherwise they keep the CubeFace defaults.
        	if (_currentPoi != null)
        		newFace.setPoiId(_currentPoi.getUid());

        	if (_currentMedia != null)
        		newFace.setMedId(_currentMedia.getUid());

        	if (_currentSubelement != null)
        		newFace.setSubEleId(_currentSubelement.getUid());

            if ( atts.getValue("id") != null)
            	newFace.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("filename") != null)
            	newFace.setFilename(atts.getValue("filename"));

            newFace.reflectToDb(true);
        }
        else if(localName.equalsIgnoreCase("marker"))
        {
        	Marker newMarker = new Marker();

        	if (_currentCircuit != null)
        		newMarker.setCirId(_currentCircuit.getUid());
        	 
        	if (_currentMap != null)
        		newMarker.setMapId(_currentMap.getUid());
        	else 
        		newMarker.setMapId(0);

        	// A marker records only circuit, map and poi ancestors, even when it sits inside media
        	// or a subelement.
        	if (_currentPoi != null)
        		newMarker.setPoiId(_currentPoi.getUid());

            if ( atts.getValue("id") != null)
            	newMarker.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("filename") != null)
            	newMarker.setFilename(atts.getValue("filename"));
            // The name attribute of a marker is stored as its text.
            if ( atts.getValue("name") != null)
            	newMarker.setText(atts.getValue("name"));

            newMarker.reflectToDb(true);
        }
        else if(localName.equalsIgnoreCase("game"))
        {
        	// Kept in a field because settings and pair elements nested inside take its uid as
        	// gamId.
        	_currentGame = new Game();

        	if (_currentCircuit != null)
        		_currentGame.setCirId(_currentCircuit.getUid());
        	 
        	if (_currentMap != null)
        		_currentGame.setMapId(_currentMap.getUid());
        	else 
        		_currentGame.setMapId(0);

        	if (_currentPoi != null)
        		_currentGame.setPoiId(_currentPoi.getUid());
        	else 
        		_currentGame.setPoiId(0);

        	if (_currentMedia != null)
        		_currentGame.setMedId(_currentMedia.getUid());
        	else 
        		_currentGame.setMedId(0);

            if ( atts.getValue("id") != null)
            	_currentGame.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("type") != null)
            	_currentGame.setType(atts.getValue("type"));
            if ( atts.getValue("name") != null)
            	_currentGame.setName(atts.getValue("name"));
            if ( atts.getValue("rule") != null)
            	_currentGame.setRule(atts.getValue("rule"));

            _currentGame.reflectToDb(true);
        }
        else if(localName.equalsIgnoreCase("settings"))
        {
        	// Matches the plural tag "settings". No id attribute is read for it, so its uid is
        	// left as the Setting default.
        	Setting setting = new Setting();

        	if (_currentCircuit != null)
        		setting.setCirId(_currentCircuit.getUid());
        	 
        	if (_currentMap != null)
        		setting.setMapId(_currentMap.getUid());
        	else 
        		setting.setMapId(0);

        	if (_currentPoi != null)
        		setting.setPoiId(_currentPoi.getUid());
        	else 
        		setting.setPoiId(0);

        	if (_currentMedia != null)
        		setting.setMedId(_currentMedia.getUid());
        	else 
        		setting.setMedId(0);

        	// A setting links to circuit, map, poi, media and game, but not to an open subelement.
        	if (_currentGame != null)
        		setting.setGamId(_currentGame.getUid());
        	else 
        		setting.setGamId(0);

        	if ( atts.getValue("targetX") != null)
            	setting.setTargetX(Integer.parseInt(atts.getValue("targetX")));
        	if ( atts.getValue("targetY") != null)
            	setting.setTargetY(Integer.parseInt(atts.getValue("targetY")));
        	if ( atts.getValue("radius") != null)
            	setting.setRadius(Integer.parseInt(atts.getValue("radius")));
            if ( atts.getValue("min") != null)
            	setting.setMin(Integer.parseInt(atts.getValue("min")));
            if ( atts.getValue("max") != null)
            	setting.setMax(Integer.parseInt(atts.getValue("max")));
            if ( atts.getValue("tolerance") != null)
            	setting.setTolerance(Integer.parseInt(atts.getValue("tolerance")));
            if ( atts.getValue("answer") != null)
            	setting.setAnswer(Integer.parseInt(atts.getValue("answer")));
            if ( atts.getValue("lifes") != null)
            	setting.setLifes(Integer.parseInt(atts.getValue("lifes")));
            // face is the only settings attribute stored as a string. All the others go through
            // Integer.parseInt.
            if ( atts.getValue("face") != null)
            	setting.setFace(atts.getValue("face"));

            setting.reflectToDb(true);
        }
        else if(localName.equalsIgnoreCase("pair"))
        {
        	// Pair takes the same ancestor chain as a setting, plus its own id and filename.
        	Pair pair = new Pair();

        	if (_currentCircuit != null)
        		pair.setCirId(_currentCircuit.getUid());
        	 
        	if (_currentMap != null)
        		pair.setMapId(_currentMap.getUid());
        	else 
        		pair.setMapId(0);

        	if (_currentPoi != null)
        		pair.setPoiId(_currentPoi.getUid());
        	else 
        		pair.setPoiId(0);

        	if (_currentMedia != null)
        		pair.setMedId(_currentMedia.getUid());
        	else 
        		pair.setMedId(0);

        	if (_currentGame != null)
        		pair.setGamId(_currentGame.getUid());
        	else 
        		pair.setGamId(0);

            if ( atts.getValue("id") != null)
            	pair.setUid(Integer.parseInt(atts.getValue("id")));
            if ( atts.getValue("filename") != null)
            	pair.setFilename(atts.getValue("filename"));

            pair.reflectToDb(true);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // Clearing on close stops later siblings from inheriting a closed element's uid. For
        // example, in <map><poi id="3"/><subelement id="7"/></map>, the subelement gets poiId 0
        // rather than 3. Inner tags always close before outer ones, so closing a map does not need
        // to clear the poi or media fields.
        if(localName.equalsIgnoreCase("poi"))
        {
        	_currentPoi = null;
        }
        else if(localName.equalsIgnoreCase("media"))
        {
        	_currentMedia = null;
        }
        else if(localName.equalsIgnoreCase("subelement"))
        {
        	_currentSubelement = null;
        }
        else if(localName.equalsIgnoreCase("map"))
        {
        	_currentMap = null;
        }
        else if(localName.equalsIgnoreCase("game"))
        {
        	_currentGame = null;
        }
    }

    @Override
    public void endDocument() 
    {      
        // Runs once, after the whole document has been read.
        if (_currentCircuit != null)
        {
        	// Sets the downloaded flag to 1 and writes the circuit with reflectToDb(false), unlike
        	// the reflectToDb(true) used for each child record.
        	_currentCircuit.setIsDownloaded(1);
        	_currentCircuit.reflectToDb(false);
        }
    }


    // ===========================================================
    // Getter & Setter
    // ===========================================================
    
    public Circuit getCircuit()
    {
        // The same Circuit instance passed to setCircuit, with its downloaded flag updated once
        // endDocument has run.
        return this._currentCircuit;
    }

}

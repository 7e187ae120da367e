/*
 * Builds a circuit's contents from an XML document as a SAX handler, saving each recognised
 * element as a model object as soon as its start tag is read. Map, poi, media, subelement and game
 * elements stay open in fields until their end tag, so a nested element takes its parents' ids
 * from whichever of them is open. Closing tags clear those fields, and when the document ends the
 * circuit is marked as downloaded and saved. setCircuit must be called before parsing, or no
 * object gets a circuit id.
 */
package com.lanrivex.avignon3d.engine;

import com.lanrivex.avignon3d.objects.Circuit;
import com.lanrivex.avignon3d.objects.CubeFace;
import com.lanrivex.avignon3d.objects.Diapo;
import com.lanrivex.avignon3d.objects.Game;
import com.lanrivex.avignon3d.objects.Map;
import com.lanrivex.avignon3d.objects.Marker;
import com.lanrivex.avignon3d.objects.Media;
import com.lanrivex.avignon3d.objects.Pair;
import com.lanrivex.avignon3d.objects.Poi;
import com.lanrivex.avignon3d.objects.Setting;
import com.lanrivex.avignon3d.objects.Subelement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each instance holds parsing state in its fields, so one instance serves one parse at a time.
 */
public class XMLCircuitParser extends DefaultHandler {

	/**
	 * Set only through setCircuit and never cleared, so it is still there for endDocument and
	 * getCircuit.
	 */
	private Circuit _currentCircuit;
	/**
	 * This and the next four fields are non-null only between an element's start and end tags;
	 * startElement reads their uids as parent ids.
	 */
	private Map _currentMap;
	private Poi _currentPoi;
	private Media _currentMedia;
	private Subelement _currentSubelement;
	private Game _currentGame;
	
	public XMLCircuitParser(){
		super();
	}
	
	/**
	 * Must come before parsing, since startElement copies this circuit's uid into every object it
	 * creates.
	 */
	public void setCircuit (Circuit circuit) {
		_currentCircuit = circuit;
	}
	
	/**
	 * Element names are matched ignoring case, and unknown elements are skipped. Each match builds
	 * an object, links it to the open parents, copies the attributes that are present and saves it
	 * at once, so every child is written after its parent.
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// localName is filled in only when the parser is namespace-aware; otherwise none of these
		// branches match.
		if (localName.equalsIgnoreCase("map")) {
			_currentMap = new Map();
			// Without a circuit the circuit id stays at whatever a new Map holds.
			if (_currentCircuit!=null)
				_currentMap.setCirId(_currentCircuit.getUid());
			// Integer.parseInt throws NumberFormatException on a non-numeric value, which escapes
			// the parse because it is not a SAXException.
			if (atts.getValue("id")!=null)
				_currentMap.setUid(Integer.parseInt(atts.getValue("id")));
			if (atts.getValue("title")!=null)
				_currentMap.setTitle(atts.getValue("title"));
			if (atts.getValue("filename")!=null)
				_currentMap.setFilename(atts.getValue("filename"));
			if (atts.getValue("preview")!=null)
				_currentMap.setPreview(atts.getValue("preview"));
			if (atts.getValue("ref1BmpX")!=null)
				_currentMap.setRef1BmpX(Integer.parseInt(atts.getValue("ref1BmpX")));
			if (atts.getValue("ref1BmpY")!=null)
				_currentMap.setRef1BmpY(Integer.parseInt(atts.getValue("ref1BmpY")));
			if (atts.getValue("ref2BmpX")!=null)
				_currentMap.setRef2BmpX(Integer.parseInt(atts.getValue("ref2BmpX")));
			if (atts.getValue("ref2BmpY")!=null)
				_currentMap.setRef2BmpY(Integer.parseInt(atts.getValue("ref2BmpY")));
			if (atts.getValue("ref1GpsX")!=null)
				_currentMap.setRef1GpsX(atts.getValue("ref1GpsX"));					
			if (atts.getValue("ref1GpsY")!=null)
				_currentMap.setRef1GpsY(atts.getValue("ref1GpsY"));	
			if (atts.getValue("ref2GpsX")!=null)
				_currentMap.setRef2GpsX(atts.getValue("ref2GpsX"));	
			if (atts.getValue("ref2GpsY")!=null)
				_currentMap.setRef2GpsY(atts.getValue("ref2GpsY"));	
						
			// Called once the map's attributes, including its uid, are set, so nested elements
			// read a complete parent.
			_currentMap.reflectToDb(true);

		} else if (localName.equalsIgnoreCase("poi")) {
			// Kept open in _currentPoi, so media, subelement, diapo, face, marker, game, settings
			// and pair elements inside it get its uid.
			_currentPoi = new Poi();
			if (_currentCircuit!=null)
				_currentPoi.setCirId(_currentCircuit.getUid());
			
			// if parent is a map
			if (_currentMap!=null)
				_currentPoi.setMapId(_currentMap.getUid());
			else
				_currentPoi.setMapId(0);
				
			if (atts.getValue("id")!=null)
				_currentPoi.setUid(Integer.parseInt(atts.getValue("id")));
						
			if (atts.getValue("code")!=null)
				_currentPoi.setCode(atts.getValue("code"));
			
			if (atts.getValue("name")!=null)
				_currentPoi.setName(atts.getValue("name"));

			if (atts.getValue("x")!=null)
				_currentPoi.setX(Integer.parseInt(atts.getValue("x")));

			if (atts.getValue("y")!=null)
				_currentPoi.setY(Integer.parseInt(atts.getValue("y")));

			if (atts.getValue("type")!=null)
				_currentPoi.setType(atts.getValue("type"));

			if (atts.getValue("desc")!=null)
				_currentPoi.setDesc(atts.getValue("desc"));

			if (atts.getValue("preview")!=null)
				_currentPoi.setPreview(atts.getValue("preview"));

			if (atts.getValue("mapmarker")!=null)
				_currentPoi.setMarker(atts.getValue("mapmarker"));
			
			if (atts.getValue("lat")!=null)
				_currentPoi.setLatitude(atts.getValue("lat"));
			
			if (atts.getValue("long")!=null)
				_currentPoi.setLongitude(atts.getValue("long"));
			
			_currentPoi.reflectToDb(true);
			
		} else if (localName.equalsIgnoreCase("media")) {
			// Unlike the map id, the poi id is set only when a poi is open. For <map id="3"><poi
			// id="7"><media id="12"/></poi></map> the media gets map 3 and poi 7.
			_currentMedia = new Media();
			if (_currentCircuit!=null)
				_currentMedia.setCirId(_currentCircuit.getUid());

			// if parent is a map
			if (_currentMap!=null)
				_currentMedia.setMapId(_currentMap.getUid());
			else
				_currentMedia.setMapId(0);

			// if parent is a Poi
			if (_currentPoi!=null)
				_currentMedia.setPoiId(_currentPoi.getUid());
				
			if (atts.getValue("id")!=null)
				_currentMedia.setUid(Integer.parseInt(atts.getValue("id")));
						
			if (atts.getValue("name")!=null)
				_currentMedia.setName(atts.getValue("name"));

			if (atts.getValue("type")!=null)
				_currentMedia.setType(atts.getValue("type"));
			
			if (atts.getValue("face")!=null)
				_currentMedia.setFace(atts.getValue("face"));

			if (atts.getValue("x")!=null)
				_currentMedia.setX(Integer.parseInt(atts.getValue("x")));

			if (atts.getValue("y")!=null)
				_currentMedia.setY(Integer.parseInt(atts.getValue("y")));
			
			if (atts.getValue("layer")!=null)
				_currentMedia.setLayer(Integer.parseInt(atts.getValue("layer")));
			
			_currentMedia.reflectToDb(true);
			
		} else if (localName.equalsIgnoreCase("subelement")) {
			// Every missing parent is written as 0 here, which marks the subelement as not nested
			// in that level.
			_currentSubelement = new Subelement();
			
			if (_currentCircuit!=null)
				_currentSubelement.setCirId(_currentCircuit.getUid());
			
			if (_currentMap!=null)
				_currentSubelement.setMapId(_currentMap.getUid());
			else
				_currentSubelement.setMapId(0);
			
			if (_currentPoi!=null)
				_currentSubelement.setPoiId(_currentPoi.getUid());
			else
				_currentSubelement.setPoiId(0);
			
			if (_currentMedia!=null)
				_currentSubelement.setMedId(_currentMedia.getUid());
			else
				_currentSubelement.setMedId(0);
			
			if (atts.getValue("id")!=null)
				_currentSubelement.setUid(Integer.parseInt(atts.getValue("id")));
			
			if (atts.getValue("type")!=null)
				_currentSubelement.setType(atts.getValue("type"));
						
			if (atts.getValue("filename")!=null)
				_currentSubelement.setFilename(atts.getValue("filename"));

			if (atts.getValue("name")!=null)
				_currentSubelement.setName(atts.getValue("name"));
			
			_currentSubelement.reflectToDb(true);
			
		} 
		else if (localName.equalsIgnoreCase("diapo")) {
			// Not kept in a field, so elements nested inside a diapo take no id from it.
			Diapo newDiapo = new Diapo();
			
			if (_currentCircuit!=null)
				newDiapo.setCirId(_currentCircuit.getUid());

			// if parent is a map
			if (_currentMap!=null)
				newDiapo.setMapId(_currentMap.getUid());
			else
				newDiapo.setMapId(0);

			// if parent is a Poi
			if (_currentPoi!=null)
				newDiapo.setPoiId(_currentPoi.getUid());
			else
				newDiapo.setPoiId(0);
				
			if (_currentMedia!=null)
				newDiapo.setMedId(_currentMedia.getUid()); 
			else
				newDiapo.setMedId(0);
			
			if (_currentSubelement!=null)
				newDiapo.setSubEleId(_currentSubelement.getUid());
			else
				newDiapo.setSubEleId(0);
			
			if (atts.getValue("id")!=null)
				newDiapo.setUid(Integer.parseInt(atts.getValue("id")));
						
			if (atts.getValue("filename")!=null)
				newDiapo.setFilename(atts.getValue("filename"));

			if (atts.getValue("name")!=null)
				newDiapo.setName(atts.getValue("name"));

			newDiapo.reflectToDb(true);
			
		}
		else if (localName.equalsIgnoreCase("face")) {
			// Only the map id falls back to 0; the poi, media and subelement ids are set only when
			// those elements are open.
			CubeFace newFace = new CubeFace();
			if (_currentCircuit!=null)
				newFace.setCirId(_currentCircuit.getUid());
			
			// if parent is a map
			if (_currentMap!=null)
				newFace.setMapId(_currentMap.getUid());
			else
				newFace.setMapId(0);

			// if parent is a Poi
			if (_currentPoi!=null)
				newFace.setPoiId(_currentPoi.getUid());
				
			// if parent is a Media
			if (_currentMedia!=null)
				newFace.setMedId(_currentMedia.getUid());
	 		
			// if parent is a Subelement
			if (_currentSubelement!=null)
				newFace.setSubEleId(_currentSubelement.getUid());
				
			if (atts.getValue("id")!=null)
				newFace.setUid(Integer.parseInt(atts.getValue("id")));
						
			if (atts.getValue("filename")!=null)
				newFace.setFilename(atts.getValue("filename"));
				
			newFace.reflectToDb(true);
			
		}
		else if (localName.equalsIgnoreCase("marker")) {
			// The name attribute goes into the marker's text, not a name field.
			Marker newMarker = new Marker();
			if (_currentCircuit!=null)
				newMarker.setCirId(_currentCircuit.getUid());

			// if parent is a map
			if (_currentMap!=null)
				newMarker.setMapId(_currentMap.getUid());
			else
				newMarker.setMapId(0);
				
			// if parent is a Poi
			if (_currentPoi!=null)
				newMarker.setPoiId(_currentPoi.getUid());

			if (atts.getValue("id")!=null)
				newMarker.setUid(Integer.parseInt(atts.getValue("id")));
						
			if (atts.getValue("filename")!=null)
				newMarker.setFilename(atts.getValue("filename"));

			if (atts.getValue("name")!=null)
				newMarker.setText(atts.getValue("name"));

			newMarker.reflectToDb(true);
			
		} else if (localName.equalsIgnoreCase("game")) {
			// Kept open in _currentGame, so settings and pair elements inside it get its uid as
			// their game id.
			_currentGame = new Game();
			
			if (_currentCircuit!=null)
				_currentGame.setCirId(_currentCircuit.getUid());
			
			if (_currentMap!=null)
				_currentGame.setMapId(_currentMap.getUid());
			else
				_currentGame.setMapId(0);
			
			if (_currentPoi!=null)
				_currentGame.setPoiId(_currentPoi.getUid());
			else
				_currentGame.setPoiId(0);
			
			if (_currentMedia!=null)
				_currentGame.setMedId(_currentMedia.getUid());
			else
				_currentGame.setMedId(0);
			
			if (atts.getValue("id")!=null)
				_currentGame.setUid(Integer.parseInt(atts.getValue("id")));
			
			if (atts.getValue("type")!=null)
				_currentGame.setType(atts.getValue("type"));
						
			if (atts.getValue("name")!=null)
				_currentGame.setName(atts.getValue("name"));

			if (atts.getValue("rule")!=null)
				_currentGame.setRule(atts.getValue("rule"));
							
			_currentGame.reflectToDb(true);
		}
		else if (localName.equalsIgnoreCase("settings")) {
			// Reads the element "settings" (plural). Every parent id, including the game, falls
			// back to 0 when that parent is not open.
			Setting setting = new Setting();
			
			if (_currentCircuit!=null)
				setting.setCirId(_currentCircuit.getUid());
			
			if (_currentMap!=null)
				setting.setMapId(_currentMap.getUid());
			else
				setting.setMapId(0);
			
			if (_currentPoi!=null)
				setting.setPoiId(_currentPoi.getUid());
			else
				setting.setPoiId(0);
			
			if (_currentMedia!=null)
				setting.setMedId(_currentMedia.getUid());
			else
				setting.setMedId(0);
			
			if (_currentGame!=null)
				setting.setGamId(_currentGame.getUid());
			else
				setting.setGamId(0);
			
			if (atts.getValue("targetX")!=null)
				setting.setTargetX(Integer.parseInt(atts.getValue("targetX")));
			
			if (atts.getValue("targetY")!=null)
				setting.setTargetY(Integer.parseInt(atts.getValue("targetY")));
						
			if (atts.getValue("radius")!=null)
				setting.setRadius(Integer.parseInt(atts.getValue("radius")));

			if (atts.getValue("min")!=null)
				setting.setMin(Integer.parseInt(atts.getValue("min")));

			if (atts.getValue("max")!=null)
				setting.setMax(Integer.parseInt(atts.getValue("max")));

			if (atts.getValue("tolerance")!=null)
				setting.setTolerance(Integer.parseInt(atts.getValue("tolerance")));

			if (atts.getValue("answer")!=null)
				setting.setAnswer(Integer.parseInt(atts.getValue("answer")));

			if (atts.getValue("lifes")!=null)
				setting.setLifes(Integer.parseInt(atts.getValue("lifes")));
			
			if (atts.getValue("face")!=null)
				setting.setFace(atts.getValue("face"));
						
			setting.reflectToDb(true);
			
		} else if (localName.equalsIgnoreCase("pair")) {
			// Links to the same parents as a setting but takes only an id and a filename from its
			// attributes.
			Pair pair = new Pair();
			
			if (_currentCircuit!=null)
				pair.setCirId(_currentCircuit.getUid());
			
			if (_currentMap!=null)
				pair.setMapId(_currentMap.getUid());
			else
				pair.setMapId(0);
			
			if (_currentPoi!=null)
				pair.setPoiId(_currentPoi.getUid());
			else
				pair.setPoiId(0);
			
			if (_currentMedia!=null)
				pair.setMedId(_currentMedia.getUid());
			else
				pair.setMedId(0);
			
			if (_currentGame!=null)
				pair.setGamId(_currentGame.getUid());
			else
				pair.setGamId(0);
			
			if (atts.getValue("id")!=null)
				pair.setUid(Integer.parseInt(atts.getValue("id")));
						
			if (atts.getValue("filename")!=null)
				pair.setFilename(atts.getValue("filename"));
						
			pair.reflectToDb(true);
			
		} 
		
	}

	/**
	 * Clears the matching open field so later siblings no longer inherit its uid. After </poi>, a
	 * media still inside the map gets map 3 and no poi id.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Diapo, face, marker, settings and pair need no branch here because they are never held
		// in fields.
		if (localName.equalsIgnoreCase("poi")) {
			_currentPoi = null;
		} else if (localName.equalsIgnoreCase("media")) {
			_currentMedia = null;
		} else if (localName.equalsIgnoreCase("subelement")) {		
			_currentSubelement = null;
		} else if (localName.equalsIgnoreCase("map")) {
			_currentMap = null;
		} else if (localName.equalsIgnoreCase("game")) {
			_currentGame = null;
		}
		
	}

	/**
	 * Runs after the last end tag, so the circuit is marked downloaded only when parsing reaches
	 * the end of the document without an exception.
	 */
	public void endDocument() {
		
		if (_currentCircuit!=null) {
			_currentCircuit.setIsDownloaded(1);
			_currentCircuit.reflectToDb(false);
		}
	}
	
	/**
	 * Returns the same circuit passed to setCircuit, or null if none was given.
	 */
	public Circuit getCircuit() {
		return _currentCircuit;
	}
	
}

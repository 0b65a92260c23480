/*
 * Saves and loads gamepad mappings as an XML file: a gamepads root holding gamepad elements, with
 * one attribute per identity field and per mapped value. When Util.useLocalConfig is true, loading
 * reads the app-private file and then the external one, and appends each external gamepad that has
 * no internal match with the same serial; saving then writes the private file. Otherwise only the
 * external-storage file is read and written. saveGamepad reloads first, replaces or appends the
 * given gamepad, and rewrites the whole file. The parsed lists live in fields that persist between
 * calls.
 */
package com.gallero.joystick;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import com.gallero.util.Util;
import com.gallero.util.XuDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class XuSaxGamePadParser {
	
	private final String logTag = "XuSaxGamePadParser";
	
	private final String rootTag = "gamepads";
	private final String gamepadTag = "gamepad";
	private final String nameAttr = "name";
	private final String serialAttr = "serial";
	private final String descriptorAttr = "descriptor";
	private final String productIdPrefix = "xu_product_id_";
	private final String sourcePrefix = "xu_source_";
	private final String dirSuffix = "/xu_gamepad/";
	private final String fileName = "xu_gamepad_maps.xml";
	
	private Context context;
	
	/**
	 * Replaced by each successful external parse; it keeps its previous contents when the file is
	 * missing or fails to parse.
	 */
	private ArrayList<XuGamepad> externalGamepads;
	private ArrayList<XuGamepad> internalGamepads;
	private ArrayList<XuGamepad> activeGamepads;
	
	public XuSaxGamePadParser(Context context){
		this.context = context;
		externalGamepads = new ArrayList<XuGamepad>();
		if(Util.useLocalConfig(this.context)){
			// Otherwise internalGamepads stays null; it is only read on the useLocalConfig path.
			internalGamepads = new ArrayList<XuGamepad>();
		}
	}
	
	public void logFileStatus() {
		// getExternalFile also creates the xu_gamepad directory, so even this check has that side
		// effect.
		if (getExternalFile().exists()) {
			XuDebug.logInfo(logTag,"file exit");
		}else {
			XuDebug.logInfo(logTag,"file not exit");
		}
	}
	
	/** SAVE GAMEPAD MAPS **/
	
	public void saveGamepad(XuGamepad gamepad){
		// A gamepad counts as already stored when matches() holds and the serials are equal, the
		// same rule the merge in loadGamepads uses.
		boolean found = false;

		// The fields are used below, not the return value, so a missing file leaves the list from
		// the constructor or the last load, and the new gamepad is simply appended to it.
		loadGamepads(); // <-- call this to populate lists

		activeGamepads = new ArrayList<XuGamepad>();
		// activeGamepads aliases the field list, so the edits below also change the loaded list
		// that this object holds.
		if(Util.useLocalConfig(this.context)){
			activeGamepads = internalGamepads;
		}else{
			activeGamepads = externalGamepads;
		}
		
		// check if this is in the list or not
		for(XuGamepad g : activeGamepads){
			if (g.matches(gamepad) && (g.getSerial() == gamepad.getSerial())) {
				XuDebug.logInfo(logTag,"find");
				found = true;
				// Removing inside a for-each is allowed only because of the break right after;
				// continuing the loop would throw ConcurrentModificationException. The replaced
				// entry moves to the end of the list.
				activeGamepads.remove(g);
				activeGamepads.add(gamepad);
				break;
			}
		}
		// if not in list, add this device to our list
		if (!found) {
			activeGamepads.add(gamepad);
		}
		
		// The document is built in memory first, so a serializer failure throws before the file is
		// opened and leaves the old file as it was.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag("", rootTag);// <gamepads>
			{
				for (XuGamepad g : activeGamepads) {
					serializer.startTag("", gamepadTag);// <gamepad
					{
						// Concatenating with "" turns a null name into the literal text "null".
						serializer.attribute("", nameAttr, g.getName() + "");
						for (int i = 0; g.getSources() != null
								&& i < g.getSources().size(); i++) {
							// Sources are written as xu_source_0, xu_source_1 and so on, in list
							// order; the loader appends them in attribute order.
							serializer.attribute("", sourcePrefix + i, g.getSources().get(i) + "");
						}
						// The descriptor is written only on API 16 and later, where InputDevice
						// provides getDescriptor.
						if (Build.VERSION.SDK_INT > 15) {
							serializer.attribute("", descriptorAttr, g.getDescriptor());
						}
						// Product ids are written only on API 19 and later, where InputDevice
						// provides getProductId.
						if (Build.VERSION.SDK_INT > 18) {
							for (int i = 0; g.getProductIds() != null && i < g.getProductIds().size(); i++) {
								serializer.attribute("", productIdPrefix + i, g.getProductIds().get(i) + "");
							}
						}
						serializer.attribute("", serialAttr, g.getSerial() + "");
					}

					// Values are written by array index under the enum constant's name and read
					// back through valueOf(...).ordinal(). Index must equal ordinal, and renaming
					// a constant makes old files' entries be skipped on load.
					for (int i = 0; i < g.keyMap.length; i++) {
						serializer.attribute("", XuKeyType.values()[i].toString(), g.keyMap[i] + "");
					}
					// On load, a name is treated as a motion axis only if it starts with AXIS_ and
					// as a motion-to-key entry only if it starts with MOTION2KEY_; every other
					// name is read as a key.
					for (int i = 0; i < g.m2KeyMap.length; i++) {
						serializer.attribute("", XuM2KeyType.values()[i].toString(), g.m2KeyMap[i] + "");
					}
					for (int i = 0; i < g.motionAxes.length; i++) {
						serializer.attribute("", XuMotionType.values()[i].toString(), g.motionAxes[i] + "");
					}
					serializer.endTag("", gamepadTag);// </gamepad>
				}
			}
			serializer.endTag("", rootTag);// </gamepads>
			serializer.endDocument();
			FileOutputStream fos = null;
			try {
				// Uses the same useLocalConfig test as loadGamepads, so a save goes to the file
				// that a later load prefers.
				if(Util.useLocalConfig(this.context)){
					fos = new FileOutputStream(getInternalFile());
				}else{
					fos = new FileOutputStream(getExternalFile());
				}
				
				// FileOutputStream without append truncates the file, so the whole list replaces
				// the earlier contents.
				fos.write(writer.toString().getBytes());
				fos.flush();
				writer.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// An IOException from close propagates to the outer catch below.
				if (fos != null) fos.close();
			}
		} catch (IllegalArgumentException e) {
			// Every failure is only printed; the caller gets no signal, and the file may be
			// unchanged.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** LOAD GAMEPADS **/
	public ArrayList<XuGamepad> loadGamepads() {
		if(Util.useLocalConfig(this.context)){
			//load internal storage
			loadFromInternal();
			//load external storage
			loadFromExternal();
			//compare external and internal gamepads. If same, retain internal. If different, add external.
			for(XuGamepad externalGamepad : externalGamepads){
				// For example, if internal holds pad A with serial 1 and external holds A with
				// serial 1 and A with serial 2, only the serial 2 entry is appended.
				boolean existsInInternal = false;
				for(XuGamepad internalGamepad : internalGamepads){
					if(externalGamepad.matches(internalGamepad)){
						if(externalGamepad.getSerial() == internalGamepad.getSerial()){
							existsInInternal = true;
							break;
						}
					}
				}
				//if not exist in internal, add external gamepad to internal
				if(!existsInInternal){
					// Internal entries always win, even when the matching external one has
					// different mappings.
					internalGamepads.add(externalGamepad);
				}
			}
			// In local mode the result is the internalGamepads list created in the constructor or
			// set by the last internal parse.
			return internalGamepads;
		}else{
			// Returns null when the external file does not exist.
			return loadFromExternal();
		}
	}
	
	/**
	 * Returns null when the file is absent, and the earlier list when parsing fails.
	 */
	private ArrayList<XuGamepad> loadFromExternal(){
		File file = getExternalFile();
		if(!file.exists()){
			return null;
		}
		// try-with-resources closes the stream even when the parse throws.
		try (InputStream inputStream = new FileInputStream(file)) {
			XuGamepadHandler gamepadHandler = new XuGamepadHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			// keep external entities out; the parser may not support these features
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			reader.setContentHandler(gamepadHandler);
			reader.parse(new InputSource(inputStream));
			// Assigned only after a complete parse, so a failed parse keeps the previous list.
			externalGamepads = gamepadHandler.getGamepads();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return externalGamepads;
	}
	
	/**
	 * Same flow as loadFromExternal, but for the private file and the internalGamepads field.
	 */
	private ArrayList<XuGamepad> loadFromInternal(){
		File file = getInternalFile();
		if(!file.exists()){
			return null;
		}
		try (InputStream inputStream = new FileInputStream(file)) {
			XuGamepadHandler gamepadHandler = new XuGamepadHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			// keep external entities out; the parser may not support these features
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			reader.setContentHandler(gamepadHandler);
			reader.parse(new InputSource(inputStream));
			internalGamepads = gamepadHandler.getGamepads();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return internalGamepads;
	}
	
	/** FILE SYSTEM **/

	public File getInternalFile() {
        
		// Resolves to <filesDir>/xu_gamepad/xu_gamepad_maps.xml. mkdir creates only the last
		// directory, and its result is ignored.
		String path = context.getFilesDir().toString();		
		path += dirSuffix;
		File dir = new File(path);
		dir.mkdir();
		path += fileName;		 
		return new File(path);
	}
	
	public File getExternalFile(){
		String path = new String();
		// When external storage is not mounted, the fallback builds the same path as
		// getInternalFile, so both loaders then read one file.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			path = Environment.getExternalStorageDirectory().toString();
			path += dirSuffix;
			File dir = new File(path);
			dir.mkdir();
			path += fileName;
		} else {
			path = context.getFilesDir().toString();		
			path += dirSuffix;
			File dir = new File(path);
			dir.mkdir();
			path += fileName;	
		}		
		return new File(path);        
	}
	
	/** XML PARSER HANDLER **/

	private class XuGamepadHandler extends DefaultHandler {
		/**
		 * A new handler is made for each parse, so gamepads from earlier parses never carry over.
		 */
		private ArrayList<XuGamepad> gamepads;

		public XuGamepadHandler() {
			gamepads = new ArrayList<XuGamepad>();
		}

		public ArrayList<XuGamepad> getGamepads() {
			return gamepads;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Encountered an Element
			if (localName.length() == 0) {
				localName = name;
			}
			// Tag names are compared without regard to case; the root and any other elements add
			// nothing.
			if (localName.equalsIgnoreCase(gamepadTag)) {
				XuGamepad gamepad = new XuGamepad(true);
				Vector<Integer> sources = null;
				Vector<Integer> productIds = null;
				try {
					for (int i = 0; i < attributes.getLength(); i++) {
						if (attributes.getLocalName(i).equals(nameAttr)) {
							gamepad.setName(attributes.getValue(i));
						} else if (attributes.getLocalName(i).equals(serialAttr)) {
							// Non-numeric values throw NumberFormatException, caught below.
							gamepad.setSerial(Integer.parseInt(attributes
									.getValue(i)));
						} else if (attributes.getLocalName(i)
								.equals(descriptorAttr)) {
							gamepad.setDescriptor(attributes.getValue(i));
						} else if (attributes.getLocalName(i).startsWith(
								sourcePrefix)) {
							// The vectors are created lazily, so when the element has no such
							// attributes the setters below are skipped and the gamepad keeps its
							// own defaults.
							if (sources == null) {
								sources = new Vector<Integer>();
							}
							sources.add(Integer.parseInt(attributes
									.getValue(i)));
						} else if (attributes.getLocalName(i).startsWith(
								productIdPrefix)) {
							if (productIds == null) {
								productIds = new Vector<Integer>();
							}
							productIds.add(Integer.parseInt(attributes
									.getValue(i)));
						} else {
							// could be a Motion or a Key value
							if (attributes.getLocalName(i).startsWith("AXIS_")) {
								// The array slot is the ordinal of the enum constant that the
								// attribute names; an unknown name makes valueOf throw
								// IllegalArgumentException.
								gamepad.motionAxes[XuMotionType.valueOf(
										attributes.getLocalName(i)).ordinal()] = Integer
										.parseInt(attributes.getValue(i));
							} else if (attributes.getLocalName(i).startsWith(
									"MOTION2KEY_")) {
								gamepad.m2KeyMap[XuM2KeyType.valueOf(
										attributes.getLocalName(i)).ordinal()] = Integer
										.parseInt(attributes.getValue(i));
							} else {
								// Any name not caught above must be a XuKeyType constant, so one
								// stray attribute makes the whole gamepad entry be dropped.
								gamepad.keyMap[XuKeyType.valueOf(
										attributes.getLocalName(i))
										.ordinal()] = Integer.parseInt(attributes
										.getValue(i));
							}
						}
					}
				} catch (IllegalArgumentException e) {
					// A value that is no number or a name that is no constant any more skips
					// this entry.
					e.printStackTrace();
					return;
				}
				if (sources != null) {
					gamepad.setSources(sources);
				}
				if (productIds != null) {
					gamepad.setProductIds(productIds);
				}

				// Only reached when every attribute parsed, so a partly read gamepad is never
				// added.
				gamepads.add(gamepad);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
	}
}

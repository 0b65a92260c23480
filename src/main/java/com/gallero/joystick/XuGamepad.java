/*
 * Describes one physical gamepad assembled from one or more Android input devices. The
 * constructors record the devices' ids, sources, product ids and descriptor, and which of ten axes
 * are present. The user-assigned buttons live in keyMap and m2KeyMap. isSameAs and matches compare
 * two gamepads, while matchesDevices checks a saved gamepad against a freshly enumerated device
 * list, including whether the devices report its mapped keycodes. During input, translateKeyCode
 * and findM2KeyCode look a raw code up in keyMap or m2KeyMap and return the standard Android
 * button keycode at the same index, and neither maps anything unless key mapping is enabled.
 */
package com.gallero.joystick;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gallero.util.XuDebug;

import java.util.Vector;

public class XuGamepad {
	
	private final String tag = "XuGamePad";

	private String name; // Name of the joystick
	private Vector<Integer> deviceIds; // Input device ids that make up this gamepad
	/**
	 * One getSources bitmask per device, in device order, filled by collectDeviceInfo.
	 */
	private Vector<Integer> sources;
	private int[] keyCodeMap;  // Android keycodes indexed by XuKeyType ordinal
	private int serial = 0;	
    /**
     * Stays empty on API 18 and below, where getProductId is not called.
     */
    private Vector<Integer> productIds;
    /**
     * When false, translateKeyCode returns codes unchanged and findM2KeyCode returns -1.
     */
    private boolean keyMapEnabled = false;
    /**
     * Descriptor of the first device only; left null below API 16.
     */
    private String descriptor = null;
    /**
     * Read and written only under the instance lock, in setActive and isActive.
     */
    private Boolean active = false;
    
	/**
	 * Leaves name, deviceIds, sources and productIds null; hasDeviceId returns false on null
	 * deviceIds and toString prints null lists as -1.
	 */
	public XuGamepad(){
	}
	
	/**
	 * Constructor 
	 * @param name
	 */
	public XuGamepad(String name){
		this.name = name;		
	}
	
	/**
	 * Name stays null, so setName must be called before isSameAs, matches or matchesDevices, which
	 * all call name.equals.
	 */
	public XuGamepad(boolean keyMapEnabled){
		this.keyMapEnabled = keyMapEnabled;		
	}
	
	/**
	 * Constructor to create a gamepad from a list of devices
	 * @param devices
	 */
	public XuGamepad(Vector<InputDevice> devices){
		this.deviceIds = new Vector<Integer>();
		// devices must be non-empty; the first device supplies the name and, through
		// collectDeviceInfo, the descriptor.
		this.name = devices.get(0).getName();
		
		for(InputDevice dv : devices){
			this.deviceIds.add(dv.getId());
			// recordMotionRanges only sets entries to 1, so the loop yields the union of axes over
			// all devices; collectDeviceInfo repeats it with the same result.
			this.recordMotionRanges(dv);
		}
		this.collectDeviceInfo(devices);		
	}
	
	/**
	 * Copy Constructor 
	 * @param other
	 */
	public XuGamepad(XuGamepad other, Vector<InputDevice> devices){
		this.deviceIds = new Vector<Integer>();
		this.name = devices.get(0).getName();
		for(InputDevice dv : devices){
			this.deviceIds.add(dv.getId());
			this.recordMotionRanges(dv);
		}
		
		this.collectDeviceInfo(devices);
		
		// Copy keymaps
		this.keyMapEnabled = other.isKeyMapEnabled();
		
		// Copies by the source array's length, so other's keyMap and m2KeyMap must not be longer
		// than this instance's (both are 12). keyCodeMap is not copied and is rebuilt lazily on
		// first use.
		for(int i=0; i < other.keyMap.length; i++) keyMap[i] = other.keyMap[i];
		for(int i=0; i < other.m2KeyMap.length; i++) m2KeyMap[i] = other.m2KeyMap[i];
	}
	
	/**
	 * Collects sources, product ids, motion ranges and the descriptor of the devices
	 * @param devices
	 */
	@SuppressLint("NewApi")
	private void collectDeviceInfo(Vector<InputDevice> devices){
		this.productIds = new Vector<Integer>();
		this.sources = new Vector<Integer>();
		for(InputDevice dv : devices){
			this.sources.add(dv.getSources());
			this.recordMotionRanges(dv);
			// getProductId exists from API 19, hence the greater-than-18 guard.
			if(Build.VERSION.SDK_INT > 18) productIds.add(dv.getProductId());
		}
		
		// getDescriptor exists from API 16.
		if(Build.VERSION.SDK_INT > 15) this.descriptor = devices.get(0).getDescriptor();
	}
	
	/**
	 * Check if this gamepad is composed by the diviceId
	 * @param id
	 */
	public boolean hasDeviceId(int id){
		
		// A gamepad built without devices has no ids and so owns none.
		if(deviceIds == null || deviceIds.size() == 0) return false;
		
		for(int i : deviceIds){
			if(i == id) return true;
		}
		
		return false;
	}
	
	public void setActive (boolean active){
		// The lock pairs with isActive, so a flag set on one thread is seen by readers on another.
		synchronized(this){
			this.active = active;	
		}		
	}
	
	public boolean isActive(){ 
		synchronized(this){
			return this.active; 
		}
	}
	
    /**
     * Indexed by XuMotionType ordinal. The order must match testAxesPresent in
     * hasAllMotionRanges.
     */
    public int[] motionAxes = new int[]{ -1, -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 }; // Per XuMotionType: 1 if the axis is present, -1 otherwise
    
	/**
	 * Entries are raised to 1 and never reset, so calls accumulate: a device with X and Y, then
	 * one with HAT_X, leaves those three entries at 1 and the other seven at -1.
	 */
	public void recordMotionRanges(InputDevice dv){
    	if(dv.getMotionRange(MotionEvent.AXIS_BRAKE) != null)    motionAxes[XuMotionType.AXIS_BRAKE.ordinal()] = 1;
        if(dv.getMotionRange(MotionEvent.AXIS_GAS) != null)      motionAxes[XuMotionType.AXIS_GAS.ordinal()] = 1;
        if(dv.getMotionRange(MotionEvent.AXIS_X) != null)        motionAxes[XuMotionType.AXIS_X.ordinal()] = 1;
        if(dv.getMotionRange(MotionEvent.AXIS_Y) != null)        motionAxes[XuMotionType.AXIS_Y.ordinal()] = 1;
        if(dv.getMotionRange(MotionEvent.AXIS_Z) != null)        motionAxes[XuMotionType.AXIS_Z.ordinal()] = 1;
        if(dv.getMotionRange(MotionEvent.AXIS_RZ) != null)       motionAxes[XuMotionType.AXIS_RZ.ordinal()] = 1;
        if(dv.getMotionRange(MotionEvent.AXIS_HAT_X) != null)    motionAxes[XuMotionType.AXIS_HAT_X.ordinal()] = 1;
        if(dv.getMotionRange(MotionEvent.AXIS_HAT_Y) != null)    motionAxes[XuMotionType.AXIS_HAT_Y.ordinal()] = 1;
        if(dv.getMotionRange(MotionEvent.AXIS_DISTANCE) != null) motionAxes[XuMotionType.AXIS_DISTANCE.ordinal()] = 1;
        if(dv.getMotionRange(MotionEvent.AXIS_GENERIC_1) != null) motionAxes[XuMotionType.AXIS_GENERIC_1.ordinal()] = 1;
    } 
    
    public void setName(String name){ this.name = name; }
    public void setSerial(int serial){ this.serial = serial; }
    public String getName(){ return this.name; }
    public int getSerial(){ return this.serial; }
    public Vector<Integer> getDeviceIds(){ return this.deviceIds; }
    public String getDescriptor(){ return this.descriptor; }
    public void setDescriptor(String descriptor){ this.descriptor = descriptor; }
    public Vector<Integer> getSources(){ return this.sources; }
    public void setSources(Vector<Integer> sources){ this.sources = sources; }
    public Vector<Integer> getProductIds(){ return this.productIds;}
    public void setProductIds(Vector<Integer> productIds) { this.productIds = productIds; }
    public boolean isKeyMapEnabled(){ return this.keyMapEnabled; }
    
    /**
     * Compares name, descriptor on API 16+, product ids on API 19+, sources and the axis flags.
     * The id and source lists are checked for equal size and then each of this list's values must
     * appear in the other, ignoring order. Either list being null skips that check.
     */
    public boolean isSameAs(XuGamepad other){
    	
    	if(!name.equals(other.getName())) return false;
       
        if(Build.VERSION.SDK_INT > 15){	        
	        // On API 16 and above this.descriptor must be non-null here.
	        if(!descriptor.equals(other.getDescriptor())) return false;
        }
	        
        if(Build.VERSION.SDK_INT > 18){
	        if(productIds == null || other.getProductIds() == null){
	        	
	        }
	        else{
		        if(productIds.size() != other.getProductIds().size()) return false;
		        boolean found = false;
		        for(Integer id : productIds){
		        	found = false;
		        	for(Integer id2 : other.getProductIds()){
		        		if(id.intValue() == id2.intValue()) found = true;
		        	}
		        	if(!found) return false;
		        }
	        }
        };
        
        if(sources == null || other.getSources() == null){
        	
        }
        else{
	        if(sources.size()!= other.getSources().size()) return false;
	        boolean found = false;
	        for(Integer i : sources){
	        	found = false;
	        	for(Integer j : other.getSources()){
	        		if(i.intValue() == j.intValue()) found = true;
	        	}
	        	
	        	if(!found) return false;
	        }
        }
        
        // Axis flags must agree exactly, for absent axes as well as present ones.
        for(int i=0; i < this.motionAxes.length; i++)
        	if( motionAxes[i] != other.motionAxes[i] ) return false;
            	
        
        return true;
    }
    
    /**
     * Compare this XuGamePad with another one.
     */
    public boolean matches(XuGamepad other){
        
    	if(!name.equals(other.getName())) return false;
        
    	{XuDebug.logInfo(tag, "1");}
    	
        for(int i=0; i < motionAxes.length; i++)
        	if( motionAxes[i] != other.motionAxes[i] ) return false;
            	
        if(sources != null && other.getSources() != null){
	        if (sources.size() != other.getSources().size()) return false;
	        for(Integer i : this.sources){
	        	boolean found = false;
	        	for(Integer j : other.getSources()){
	        		if (i.intValue() == j.intValue()) found = true;
	        	}
	        	if (!found) return false;
	        }
        }
        
        if(Build.VERSION.SDK_INT > 15){	        
	        if(!descriptor.equals(other.getDescriptor())) return false;
        }
	        
        if(Build.VERSION.SDK_INT > 18){
	        if(productIds != null && other.getProductIds() != null){
		        if(productIds.size() != other.getProductIds().size()) return false;
		        for(Integer id : productIds){
		        	boolean found = false;
		        	for(Integer id2 : other.getProductIds()){
		        		if(id.intValue() == id2.intValue()) found = true;
		        	}
		        	if(!found) return false;
		        }
	        }	        
        }
        
        return true;
    }
    
    /**
     * Tests whether a saved gamepad fits a newly detected device list; devices must be non-empty.
     * A gamepad with no positive keyMap entry never matches.
     */
    public boolean matchesDevices(Vector<InputDevice> devices){
    	
    	if(!name.equals(devices.get(0).getName())) return false;
    	
    	// Two passes: count positive entries to size keycodes, then copy them in index order;
    	// keyMap {5, -1, 7, rest -1} gives keycodes {5, 7} and kvCount 2.
    	int numKeyToUse = 0;
        for(int i=0; i < keyMap.length; i++) 
        	if(keyMap[i] > 0) numKeyToUse++;
    	
    	int kvCount = 0;
    	int[] keycodes = new int[numKeyToUse];
    	for(int i=0; i < keyMap.length; i++){ 
    		if(keyMap[i] > 0) {
    			keycodes[kvCount] = keyMap[i];
    			kvCount++;
    		}
    	}
    	
    	if (kvCount == 0) {
    		{XuDebug.logInfo(tag, "2");}
    		return false; // It shuld be at least one keycode
    	}
    	
    	if(sources != null){
	        // The device count must equal the saved source count, and each saved bitmask must
	        // equal getSources of some device.
	        if (sources.size() != devices.size()) return false;
	        boolean found = false;
	        for(Integer i : this.sources){
	        	found = false;
	        	for(InputDevice dv : devices){
	        		if (i.intValue() == dv.getSources()) found = true;
	        	}
	        	if (!found) return false;
	        }
    	}
    	
        // Only axes marked present must exist on some device; extra axes on the devices are
        // accepted, unlike in isSameAs.
        if (!this.hasAllMotionRanges(devices)){ 
        	XuDebug.logInfo(tag, "motion diferent");
        	return false;
        }
        
        if(Build.VERSION.SDK_INT > 15){	        
	        // Compared against the first device only, as collectDeviceInfo stored it.
	        if(!devices.get(0).getDescriptor().equals(this.descriptor)) {
	        	XuDebug.logInfo(tag, "descriptor diferent");
	        	return false;
	        }
        }
	        
        if(Build.VERSION.SDK_INT > 18){
	        if(productIds != null){
		        if(productIds.size() != devices.size()) return false;
		        for(Integer id : productIds){
		        	boolean found = false;
		        	for(InputDevice dv : devices){
		        		if(id == dv.getProductId()) found = true;
		        	}
		        	if(!found) return false;
		        }
	        }
	        
	        // A keycode counts as present if any device reports it, since results are OR-ed across
	        // devices, so buttons split over several devices still match.
	        boolean[] hasKeys = new boolean[kvCount];
	        for(int i =0; i < hasKeys.length; i++) hasKeys[i] = false;
	        
	        for(InputDevice dv : devices){
	        	boolean[] deviceHasKeys = dv.hasKeys(keycodes);
	        	for(int i=0; i < deviceHasKeys.length; i++){
	        		hasKeys[i] |= deviceHasKeys[i];  
	        	}
	        }
	        
	        for(int i=0; i < hasKeys.length; i++) if(!hasKeys[i]) {
	        	XuDebug.logInfo(tag, "Key map diferent");
	        	return false;
	        }
        }
        else{ // Old...
	        // Below API 19 the per-device check is replaced by KeyCharacterMap.deviceHasKeys,
	        // which asks about all attached devices rather than these ones.
	        boolean[] hasKeys = KeyCharacterMap.deviceHasKeys(keycodes);
	        
	        for(int i=0; i < hasKeys.length; i++) if(!hasKeys[i]) {
	        	XuDebug.logInfo(tag, "Total Key map diferent ");
	        	return false;
	        }
        }
                
        return true;
    }
    
    
    /**
     * Check if the devices have all the recorded motion ranges
     * @param devices
     */
    private boolean hasAllMotionRanges(Vector<InputDevice> devices){
    	// Entry i must be the MotionEvent axis for XuMotionType ordinal i, the same pairing
    	// recordMotionRanges uses.
    	final int[] testAxesPresent = new int[]{ 
    			MotionEvent.AXIS_BRAKE,
    			MotionEvent.AXIS_GAS,
    			MotionEvent.AXIS_X,
    			MotionEvent.AXIS_Y,
    			MotionEvent.AXIS_Z,
    			MotionEvent.AXIS_RZ,
    			MotionEvent.AXIS_HAT_X,
    			MotionEvent.AXIS_HAT_Y,
    			MotionEvent.AXIS_DISTANCE,
    			MotionEvent.AXIS_GENERIC_1
            };

    	for(int i=0; i < motionAxes.length; i++){
    		// Axes absent from the saved gamepad are not checked.
    		if(motionAxes[i] == -1) continue;
    		
    		boolean found = false;
    		for(InputDevice dv : devices){
    			if(dv.getMotionRange(testAxesPresent[i]) != null){
    				found = true;
    				break;
    			}
    			
    		}
    		if(!found) return false;
    	}
    	
    	return true;
    }
    
    /**
     * Holds the raw code assigned to each button, -1 when unassigned; matchesDevices treats only
     * positive entries as assigned.
     */
    public int[] keyMap = new int[]{ -1, -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 }; // Map for the keys, indexed by XuKeyType ordinal
    
    /**
     * Map each XuKeyType to its Android keycode.
     */
    private void initKeyCodeMap(){
         // Built once per instance and reused, with one standard button keycode per keyMap index.
         if(keyCodeMap == null){
    		 keyCodeMap = new int[12];
             keyCodeMap[XuKeyType.A.ordinal()] = KeyEvent.KEYCODE_BUTTON_A;
   	         keyCodeMap[XuKeyType.B.ordinal()] = KeyEvent.KEYCODE_BUTTON_B;
   	         keyCodeMap[XuKeyType.X.ordinal()] = KeyEvent.KEYCODE_BUTTON_X;
   	         keyCodeMap[XuKeyType.Y.ordinal()] = KeyEvent.KEYCODE_BUTTON_Y;
   	         keyCodeMap[XuKeyType.SELECT.ordinal()] = KeyEvent.KEYCODE_BUTTON_SELECT;
   	         keyCodeMap[XuKeyType.START.ordinal()] = KeyEvent.KEYCODE_BUTTON_START;
   	         keyCodeMap[XuKeyType.L1.ordinal()] = KeyEvent.KEYCODE_BUTTON_L1;
   	         keyCodeMap[XuKeyType.L2.ordinal()] = KeyEvent.KEYCODE_BUTTON_L2;
   	         keyCodeMap[XuKeyType.R1.ordinal()] = KeyEvent.KEYCODE_BUTTON_R1;
   	         keyCodeMap[XuKeyType.R2.ordinal()] = KeyEvent.KEYCODE_BUTTON_R2;
   	         keyCodeMap[XuKeyType.LTHUMB.ordinal()] = KeyEvent.KEYCODE_BUTTON_THUMBL;
   	         keyCodeMap[XuKeyType.RTHUMB.ordinal()] = KeyEvent.KEYCODE_BUTTON_THUMBR;
         }
    }
    
    /**
     * Find for the keycode to the translatedmap
     */
    public int translateKeyCode(int code){
    	
    	if(!keyMapEnabled) return code;
    	
    	if(keyCodeMap == null) initKeyCodeMap();  // Check if we already have created the mapping
    
    	// Returns the standard keycode at the first index whose assigned code equals code: if
    	// keyMap[2] holds the incoming code, the result is keyCodeMap[2]. Unassigned codes come
    	// back unchanged.
    	for(int i=0; i < keyMap.length; i++) 
    		if(keyMap[i] == code)
    			return keyCodeMap[i];
    	
    	
    	return code;
    }
    
    public int[] m2KeyMap = new int[]{ -1, -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 , -1 }; // translation to M2 keys
    /**
     * Translate the m2control code to a valid Android keycode
     * @param code
     */
    public int findM2KeyCode(int code){
    	// Unlike translateKeyCode, returns -1 rather than the input when mapping is off or nothing
    	// matches.
    	if(!keyMapEnabled) return -1;
    	
    	if(keyCodeMap == null) initKeyCodeMap();  // Check if we already have created the mapping
            	
    	// An index matches only when m2KeyMap holds code and keyMap holds its negation: code 3
    	// needs m2KeyMap[i] == 3 and keyMap[i] == -3, giving keyCodeMap[i].
    	for(int i=0; i < m2KeyMap.length; i++){
    		// The key is have to be with negative sign
    		if(m2KeyMap[i] == code && (0 - keyMap[i]) == code){
    			{XuDebug.logInfo("mmm", "index: "+ i + " "+m2KeyMap[i] + " " + keyMap[i] );}
    			{XuDebug.logInfo(tag, "code: "+ keyCodeMap[i]);}
    			return keyCodeMap[i];
    		}
    		
    	}
    	
    	return -1;
    }
    
    @Override
    public String toString() {
    	String srcs = "";
    	// Missing or empty source and product-id lists print as -1.
    	if(sources == null || sources.size() == 0) srcs = "-1";
    	else
    		for(int i : sources){ srcs += " " + i; }
    	
    	String pids = "";
    	if(productIds == null || productIds.size() == 0) pids = "-1";
    	else
    		for(int i : productIds){ pids += " " + i; }

    	
    	
    	String ret = "";
    	ret += "Name: "+ this.name + " Serial: " + this.serial + "\n Source: " + srcs + " Product id: " + pids + " Descriptor: " + this.descriptor + "\n";
    	ret += "Keymap:\n";
    	// Needs XuKeyType to have at least as many values as keyMap has entries, and XuM2KeyType
    	// likewise for m2KeyMap.
    	for(int i=0; i < keyMap.length;i++) ret += XuKeyType.values()[i].toString() + ":" + keyMap[i] + "\n";
    	String m2 = "";
    	for(int i=0; i < m2KeyMap.length; i++) m2 += XuM2KeyType.values()[i].toString() + ":" + m2KeyMap[i] + "\n";
    	ret += "\nM2Key:\n" + m2; 
    	return ret;
    }
}

/*
 * Answers questions about the running system from system properties and a version file. Mix mode
 * and user scene are read from properties on every call, while the major version is read from the
 * file once when the class loads and then cached.
 */
package com.obbetia.framework.skysdk.android;

import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CoocaaOSTypeChecker {

	public static enum CooaaMixOSScene {
		SCENE_DEFAULT, SCENE_NORMAL, SCENE_CHILD, SCENE_OLD, SCENE_NATIVE, SCENE_THIRDPARTY
	}

	/**
	 * Computed once at class load, so later changes to the file are not seen.
	 */
	private static boolean iscoocaa5_0;
	static{
		iscoocaa5_0 = isTcVersionUpper5_0();
	}
	
	public static boolean isMixedCoocaaOSType() {
		// A missing property reads as "intact", which is not mixed.
		String osType = SystemProperties.get("ro.build.ccos.type", "intact");
		return (osType != null && osType.endsWith("mix")) ? true : false;
	}

	public static boolean isCurrentChildScene() {
		return (getCoocaaMixOSScene() == CooaaMixOSScene.SCENE_CHILD) ? true : false;
	}

	public static boolean isCurrentNormalScene() {
		CooaaMixOSScene scene = getCoocaaMixOSScene();
		// Every scene except child and old counts as normal.
		return (scene == CooaaMixOSScene.SCENE_DEFAULT || scene == CooaaMixOSScene.SCENE_NORMAL
				|| scene == CooaaMixOSScene.SCENE_THIRDPARTY || scene == CooaaMixOSScene.SCENE_NATIVE) ? true : false;
	}

	public static boolean isCurrentOldScene() {
		return (getCoocaaMixOSScene() == CooaaMixOSScene.SCENE_OLD) ? true : false;
	}

	public static CooaaMixOSScene getCoocaaMixOSScene() {
		String scene = SystemProperties.get("coocaa.user.scene", "idle");
		if (scene != null && scene.equals("idle")) {
			return CooaaMixOSScene.SCENE_DEFAULT;
		} else if (scene != null && scene.equals("normal")) {
			return CooaaMixOSScene.SCENE_NORMAL;
		} else if (scene != null && scene.equals("child")) {
			return CooaaMixOSScene.SCENE_CHILD;
		} else if (scene != null && scene.equals("old")) {
			return CooaaMixOSScene.SCENE_OLD;
		} else if (scene != null && scene.equals("native")) {
			return CooaaMixOSScene.SCENE_NATIVE;
		} else if (scene != null && scene.equals("thirdapp")) {
			return CooaaMixOSScene.SCENE_THIRDPARTY;
		} else {
			// An unknown value falls here, while a missing property reads as "idle" and gives
			// SCENE_DEFAULT.
			return CooaaMixOSScene.SCENE_NORMAL;
		}
	}
	
	public static boolean isCoocaaOSUpper5_0(){
		return iscoocaa5_0;
	}
	
	private static boolean isTcVersionUpper5_0(){
		// Example: "5.1.2" splits to "5", so true; "4.4" gives false.
		String elraroVersion = readFileByLines("/system/vendor/ElraroVersion").trim();
		String[] splits = elraroVersion.split("\\.");
		
		if (splits.length > 0) {
			try {
				// An empty file gives [""], and Integer.valueOf throws, so the result is false.
				if (Integer.valueOf(splits[0]) >= 5)
					return true;
			} catch (NumberFormatException e) {

			}
		}

		return false;
	}
	
	private static String readFileByLines(String fileName){
		File file = new File(fileName);
        BufferedReader reader = null;
        String allLine = "";
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            int line = 1;
            while ((tempString = reader.readLine()) != null) {
            	// Lines are joined with no separator, so a multi-line file runs together.
            	allLine +=tempString;
                System.out.println("line " + line + ": " + tempString);
                line++;
            }
            reader.close();
        } catch (IOException e) {
            // On a read error, such as a missing file, whatever was read so far is returned, which
            // is empty if nothing was.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return allLine;
	}
}

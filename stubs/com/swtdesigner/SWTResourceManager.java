/*
 * Stand-in for the GUI designer's SWTResourceManager helper, which no package registry serves.
 * Only what MainInterface calls: getImage loads an image from the class path and caches it.
 */
package com.swtdesigner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static Map<String, Image> imageMap = new HashMap<String, Image>();

	/**
	 * The image of the class path resource at path, looked up from clazz; null when there is none.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = imageMap.get(key);
		if (image == null) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				if (in == null) {
					return null;
				}
				image = new Image(Display.getCurrent(), in);
				imageMap.put(key, image);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}
}

/*
 * Builds the main window without opening it and checks its title and its 48-pixel-wide icon.
 */
package com.norvavel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class MainInterfaceTest {

	@Test
	public void createsTheWindowWithItsIcon() {
		// Creating the display first gives this thread a current Display for loading the icon.
		Display.getDefault();
		MainInterface window = new MainInterface();
		window.createContents();
		try {
			assertEquals("批量获取数据库表数据", window.shlsql.getText());
			Image icon = window.shlsql.getImage();
			assertNotNull(icon);
			assertEquals(48, icon.getBounds().width);
		} finally {
			window.shlsql.dispose();
		}
	}
}

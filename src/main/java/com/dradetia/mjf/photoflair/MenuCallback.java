/*
 * A contract for a screen: it adjusts an ActionBarSherlock menu and menu item and reports which
 * Screen it controls.
 */
package com.dradetia.mjf.photoflair;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.photoflair.enums.Screen;

public interface MenuCallback {
    Menu prepareMenu(Menu menu);
    MenuItem prepareMenuItem(MenuItem menuItem);
    Screen getController();
}

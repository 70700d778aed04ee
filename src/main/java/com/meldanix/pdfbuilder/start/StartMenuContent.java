package com.meldanix.pdfbuilder.start;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of the start menu, as a list and by id.
 */
public class StartMenuContent {

	public static List<Menu> ITEMS = new ArrayList<Menu>();

	public static Map<String, Menu> ITEM_MAP = new HashMap<String, Menu>();

	public static void addItem(Menu item) {
		ITEMS.add(item);
		ITEM_MAP.put(item.id, item);
	}

	public static class Menu {
		public String id;
		public String title;
		public String description;

		public Menu(String id, String title, String description) {
			this.id = id;
			this.title = title;
			this.description = description;
		}

		@Override
		public String toString() {
			return title;
		}
	}
}

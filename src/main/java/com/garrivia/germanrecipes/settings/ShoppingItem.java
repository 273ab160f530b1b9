/*
 * Holds one shopping row, or, when it comes from ShoppingDao.getAll, one recipe's grouped row in
 * which list and checkBool hold values joined by commas.
 */
package com.garrivia.germanrecipes.settings;

public class ShoppingItem {
	private long id;
	private String list;
	private String recipeName;
	private String url;
	private String checkBool;


	public String getCheckBool() {
		return checkBool;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCheckBool(String checkBool) {
		this.checkBool = checkBool;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	/**
	 * Returns the list text, which after grouping is the item names joined by commas.
	 */
	@Override
	public String toString() {
		return list;
	}

}

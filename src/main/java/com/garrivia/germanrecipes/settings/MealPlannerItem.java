/*
 * Holds one meal-planner row as MealPlannerDao's cursorToItem fills it, with plain getters and
 * setters and no checks on the values.
 */
package com.garrivia.germanrecipes.settings;

public class MealPlannerItem {

	/**
	 * Row id taken from the _id column; it has a setter but no getter.
	 */
	private long id;
	private String plannerTitle;
	private String recipeName;
	private String url;
	private String imgUrl;
	private String time;
	private String date;

	public String getDate() {
		return date;

	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPlannerTitle() {
		return plannerTitle;
	}

	public void setPlannerTitle(String plannerTitle) {
		this.plannerTitle = plannerTitle;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	public String getTime() {
		return time;

	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Returns the planner title, so code that shows the item through toString, such as an
	 * ArrayAdapter, displays the title, or null if no title was set.
	 */
	@Override
	public String toString() {
		return plannerTitle;
	}

}

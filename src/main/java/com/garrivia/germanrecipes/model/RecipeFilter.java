/*
 * Serializable holder for search filter settings: query text, diet, cuisine, course and an active
 * flag, with no logic beyond getters and setters.
 */
package com.garrivia.germanrecipes.model;

import java.io.Serializable;

public class RecipeFilter implements Serializable {
    private String query;
    /**
     * Diet starts as "all" and active as false, while query, cuisine and course stay null until
     * set.
     */
    private String diet="all";
    private String cuisine;
    private String course;
    private boolean active = false;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public void setCuisine(String cuisine){
        this.cuisine = cuisine;
    }

    public boolean isActive(){
        return active;
    }

    public String getCuisine() {
        return cuisine;
    }

    public void setCourse(String course){
        this.course = course;
    }

    public String getCourse() {
        return course;
    }

    public void setDiet(String diet){
        this.diet = diet;
    }

    public String getDiet() {
        return diet;
    }
}

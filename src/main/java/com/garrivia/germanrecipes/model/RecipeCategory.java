/*
 * Holds one recipe category and builds its list of Recipe objects from a JSON array string,
 * keeping that raw string alongside.
 */
package com.garrivia.germanrecipes.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class RecipeCategory implements Serializable {
    private String name, id, recipesJson, slug;
    private ArrayList<Recipe>  recipes;
    private String summary = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Recipe> getRecipes() {
        return recipes;
    }

    public void setRecipesJson(String recipesJson) {
        this.recipesJson = recipesJson;
        // Each element must be an object with "recipeCode", "recipeName" and "recipeImg"; the
        // image goes through setImageUrl, so each recipe also gets a thumbnail URL. A bad element
        // stops parsing and keeps the recipes built before it; getRecipes returns null until this
        // is first called.
        recipes = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(recipesJson);
            for(int i = 0; i < arr.length();i++){
                Recipe recipe = new Recipe();
                recipe.setCode(arr.getJSONObject(i).getString("recipeCode"));
                recipe.setName(arr.getJSONObject(i).getString("recipeName"));
                recipe.setImageUrl(arr.getJSONObject(i).getString("recipeImg"));
                recipes.add(recipe);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public String getRecipesJson() {
        return recipesJson;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }
}

/*
 * Holds one recipe's data, normalising placeholder values from the data source and turning JSON
 * arrays of ingredients and steps into lists. Setters store or clean the input, and several
 * getters map placeholders such as "null" and "-" to an empty string.
 */
package com.garrivia.germanrecipes.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recipe implements Serializable {
    /**
     * Literal single quote; setStepsJson removes every match from each step.
     */
    private static final Pattern quotePattern = Pattern.compile("'", Pattern.LITERAL);
    private String code,description, imageUrl;
    private String servings;
    private String prepTime, difficulty, ingredientsText, thumbnailUrl="";
    private String category = "category";
    private String notes = "";
    private String stepsJson;
    private String rawSource = "";
    ArrayList<String> steps;
    /**
     * Transient, so it is not serialized and is null again after the object is deserialized.
     */
    private transient JSONObject raw = null;
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRaw(JSONObject raw) {
        this.raw = raw;
    }

    public String getPrepTime() {
        // Returns "" when the value is null, the text "null" or "-".
        return prepTime != null && !prepTime.equals("null") && !prepTime.equals(null) && !prepTime.equals("-") ? prepTime : "";
    }

    public void setPrepTime(String prepTime) {
        this.prepTime = prepTime;
    }

    public String getServings() {
        return servings != null && !servings.equals("null") && !servings.equals(null) && !servings.equals("-") ? servings : "";
    }

    public void setServings(String servings) {
        // Null, empty or "null" in any case is stored as "-", which getServings then reports as
        // "", so callers never see the placeholder.
        this.servings = servings == null || servings.equals("") || servings.toLowerCase().equals("null") ? "-" : servings;
    }

    public String getIngredientsText() {
        return ingredientsText;
    }

    public void setIngredientsText(String ingredientsText) {
        this.ingredientsText = ingredientsText;
    }

    public ArrayList<String> getIngredients(){
        ArrayList<String> ings = null;
        try {
            // Splits on the separator that setIngredientsJson appends; ["2 eggs","salt"] is stored
            // as "2 eggs\r\n\nsalt\r\n\n" and comes back as two items, because split drops the
            // trailing empty string. A null ingredientsText makes this throw, and null is
            // returned.
            String[] ingreds = ingredientsText.split("\r\n\n");
            ings = new ArrayList<String>(Arrays.asList(ingreds));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return ings;
    }

    public void setIngredientsJson(String json_ing){
        try {
            ingredientsText = "";
            JSONArray jArr = new JSONArray(json_ing);

            for(int i=0; i < jArr.length();i++){
                ingredientsText+=jArr.getString(i)+"\r\n\n";
            }
        }catch (Exception ex){
            // Malformed JSON leaves the text empty rather than partly filled.
            ingredientsText = "";
            ex.printStackTrace();
        }
    }

    public String getStepsJson() {
        return stepsJson;
    }

    public void setStepsJson(String stepsJson) {
        this.stepsJson = stepsJson;
        // The list is replaced on every call and is null until the first call. Each element loses
        // all single quotes, so "don't stir" becomes "dont stir"; malformed JSON leaves whatever
        // was added before the failure.
        steps = new ArrayList<>();
        try{
            JSONArray temp = new JSONArray(stepsJson);
            for(int i = 0; i < temp.length();i++){
                steps.add(quotePattern.matcher(temp.getString(i)).replaceAll(""));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public ArrayList<String> getSteps() {
        return steps;
    }

    public void setDifficulty(String difficulty) {
        // Unlike servings, the "-" placeholder is returned unchanged by getDifficulty.
        this.difficulty = (difficulty == null || difficulty.isEmpty() || difficulty.equals("null")) ? "-" : difficulty;
    }

    public String getDifficulty() {
        return difficulty;
    }

    private String name = "";
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        try{
            // The thumbnail replaces every "-m" and "-l" in the URL with "-s", so "pie-m.jpg"
            // gives "pie-s.jpg". A URL with neither marker leaves thumbnailUrl as it was, and
            // getThumbnailUrl falls back to the full image when that is empty.
            if(imageUrl != null && (imageUrl.contains("-m") || imageUrl.contains("-l"))) {
                this.thumbnailUrl = imageUrl.replace("-m","-s").replace("-l","-s");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setDescription(String description) {
        if(description != null){
            this.description = description;
        }else{
            this.description = "";
        }

    }

    public String getDescription() {
        // Reports null, "null" in any case and "-" as "".
        return description != null && !description.toLowerCase().equals("null") && !description.equals("-") ? description : "";
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public String getThumbnailUrl(){
        return thumbnailUrl != null && !thumbnailUrl.isEmpty() ? thumbnailUrl : imageUrl;
    }

    public JSONObject getRaw(){
        return raw;
    }
}

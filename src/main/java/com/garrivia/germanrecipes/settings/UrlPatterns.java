/*
 * Collects compiled patterns for URL path fragments, such as recipe/ or share/, that other code
 * can test URLs against.
 */
package com.garrivia.germanrecipes.settings;

import java.util.regex.Pattern;

public class UrlPatterns {
	/**
	 * None of these fragments holds a regex metacharacter, so each matches its text literally;
	 * find locates it anywhere in a URL, while matches needs the whole URL to equal it.
	 */
	public static final Pattern recipe = Pattern.compile("recipe/");
	/**
	 * The slash must follow directly, so category/ is not found inside category2/.
	 */
	public static final Pattern category = Pattern.compile("category/");
	public static final Pattern category2 = Pattern.compile("category2/");
	public static final Pattern search = Pattern.compile("search/");
	public static final Pattern catList = Pattern.compile("catlist/");
	public static final Pattern referralUrl = Pattern.compile("referralurl/");
	public static final Pattern openUrl = Pattern.compile("openurl/");
	public static final Pattern uploadRecipeImage = Pattern.compile("uploadrecipeimage/");
	public static final Pattern share = Pattern.compile("share/");
	/**
	 * Unlike the others this has no trailing slash, so it is also found in text such as
	 * appinvitesx.
	 */
	public static final Pattern appInvites = Pattern.compile("appinvites");
	public static final Pattern openUrl2 = Pattern.compile("openurl2/");
	public static final Pattern imageUploads = Pattern.compile("imageuploads/");
	public static final Pattern openUrlExternally = Pattern.compile("openurlexternally/");
	public static final Pattern makeOffline = Pattern.compile("makeoffline/");
	public static final Pattern deleteOffline = Pattern.compile("deleteoffline/");
	public static final Pattern setPreference = Pattern.compile("setpreference/");
}

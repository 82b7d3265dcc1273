/*
 * Keeps fixed word and letter tables in static arrays that every instance shares. The getters
 * return the arrays themselves rather than copies, so a caller that writes into a returned array
 * changes it for every later caller.
 */
package com.velvoria.gridapps;

/**
 * Word and letter lists behind the random store search. Only English ("en") is held; any other
 * language gets the English lists.
 */
public class utils_data {

	private static final String[] words_en = { "photo", "music", "game", "puzzle", "weather",
			"news", "camera", "video", "radio", "travel", "map", "health", "fitness", "recipe",
			"cooking", "garden", "flower", "animal", "space", "planet", "chess", "card", "sport",
			"football", "tennis", "running", "calendar", "notes", "diary", "budget", "money",
			"shopping", "book", "reader", "language", "dictionary", "translate", "learn",
			"school", "math", "science", "drawing", "paint", "color", "clock", "alarm", "timer",
			"light", "battery", "launcher", "theme", "wallpaper", "keyboard", "emoji", "chat",
			"friends", "family", "baby", "kids", "dog", "cat", "bird", "fish", "ocean", "mountain",
			"city", "train", "flight", "hotel", "car", "bike", "racing", "adventure", "magic",
			"dragon", "castle", "island", "pirate", "robot", "zombie", "farm", "pizza", "coffee",
			"movie", "comics", "poetry", "quiz", "word", "scanner", "compass" };

	/**
	 * Index i here pairs with index i of letters_val_en. Both hold 26 entries, a to z in order.
	 */
	private static final String[] letters = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
			"k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };

	/** Each letter's weight in English text; they sum to 120, the total getWord draws below. */
	private static final double[] letters_val_en = { 9.8, 1.8, 3.4, 5.2, 14.9, 2.6, 2.4, 7.3,
			8.4, 0.2, 1.0, 4.8, 2.9, 8.0, 9.0, 2.3, 0.1, 7.2, 7.6, 10.9, 3.4, 1.2, 2.9, 0.2, 2.4,
			0.1 };

	/**
	 * Six entries, with y counted as a vowel.
	 */
	private static final String[] vowels = { "a", "e", "i", "o", "u", "y" };

	public String[] getList(String lang) {
		return words_en;
	}

	public String[] getListLettre(String lang) {
		return letters;
	}

	/**
	 * The weights come in the same order as getListLettre, so a caller can walk the two arrays
	 * together by index.
	 */
	public double[] getListLettreVal(String lang) {
		return letters_val_en;
	}

	public String[] getListLettreVoyelle() {
		return vowels;
	}

}

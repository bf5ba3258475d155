/*
 * Holds one keyboard key: its kind (character, delete or next) and its label text.
 */
package com.syterix.libmyhomework.keyboard;

public class MyKey {
    public enum Type {
        character, deleteButton, nextButton
    }

    Type type;
    String key;

    public MyKey(Type type, String key) {
        this.type = type;
        this.key = key;
    }
}

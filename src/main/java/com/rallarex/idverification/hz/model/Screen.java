/*
 * Plain holder for a width and height; both ints start at 0 and change only through their setters,
 * which do not check the range.
 */
package com.rallarex.idverification.hz.model;

/**
 * The screen's size in pixels, as BaseActivity.getScreenSize reads it.
 */
public class Screen {
    private int screenWidth;
    private int screenHeight;

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}

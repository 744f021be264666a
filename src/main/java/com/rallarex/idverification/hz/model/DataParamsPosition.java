/*
 * Bundles three list positions into one Serializable value that can be passed around together.
 */
package com.rallarex.idverification.hz.model;

import java.io.Serializable;

/**
 * Holds no logic; each getter returns exactly what the matching setter last stored.
 */
public class DataParamsPosition implements Serializable{

    /**
     * All three positions start at -1, so -1 is what a reader sees for any position that was never
     * set.
     */
    private int selectedGroupPosition = -1;
    private int selectedIdcardPosition = -1;
    private int firstPageItemPosition = -1;

    public int getFirstPageItemPosition() {
        return firstPageItemPosition;
    }

    public int getSelectedGroupPosition() {
        return selectedGroupPosition;
    }

    public int getSelectedIdcardPosition() {
        return selectedIdcardPosition;
    }

    public void setFirstPageItemPosition(int firstPageItemPosition) {
        this.firstPageItemPosition = firstPageItemPosition;
    }

    public void setSelectedGroupPosition(int selectedGroupPosition) {
        this.selectedGroupPosition = selectedGroupPosition;
    }

    public void setSelectedIdcardPosition(int selectedIdcardPosition) {
        this.selectedIdcardPosition = selectedIdcardPosition;
    }
}

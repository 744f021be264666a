/*
 * Gathers the outcome of a capture: two string arrays and an image path for each of the header and
 * national sides, a face picture path, a verification text and a success flag. It is a
 * Serializable holder with a getter and setter per field and no logic of its own.
 */
package com.rallarex.idverification.hz.model;

import java.io.Serializable;

/**
 * Java serialization works on the whole object because every field type here (String, String[] and
 * boolean) is itself serializable.
 */
public class CameraRecogResult implements Serializable {
    /**
     * The arrays are stored by reference: a setter keeps the caller's array and the getter hands
     * out that same object, so an edit made through either side changes this result.
     */
    private String[] idcardHeaderGetFieldName;
    private String[] idcardHeaderGetRecogResult;
    private String idcardHeaderPath;
    private String[] idcardNationalGetFieldName;
    private String[] idcardNationalGetRecogResult;
    private String idcardNationalPath;
    private String facepicPath;
    /**
     * Starts as an empty string, so readers get "" rather than null before a verification text is
     * set.
     */
    private String idVerificationResult = "";
    /**
     * The field name is capitalised, but the accessors are isCheckSuccess and setCheckSuccess, so
     * bean-style tools see a property named checkSuccess. It stays false until set.
     */
    private boolean IsCheckSuccess = false;

    public String getFacepicPath() {
        return facepicPath;
    }

    public String getIdVerificationResult() {
        return idVerificationResult;
    }

    public String[] getIdcardHeaderGetFieldName() {
        return idcardHeaderGetFieldName;
    }

    public String[] getIdcardHeaderGetRecogResult() {
        return idcardHeaderGetRecogResult;
    }

    public String getIdcardHeaderPath() {
        return idcardHeaderPath;
    }

    public String[] getIdcardNationalGetFieldName() {
        return idcardNationalGetFieldName;
    }

    public String[] getIdcardNationalGetRecogResult() {
        return idcardNationalGetRecogResult;
    }

    public String getIdcardNationalPath() {
        return idcardNationalPath;
    }

    public boolean isCheckSuccess() {
        return IsCheckSuccess;
    }

    public void setCheckSuccess(boolean checkSuccess) {
        IsCheckSuccess = checkSuccess;
    }

    public void setFacepicPath(String facepicPath) {
        this.facepicPath = facepicPath;
    }

    public void setIdVerificationResult(String idVerificationResult) {
        this.idVerificationResult = idVerificationResult;
    }

    public void setIdcardHeaderGetFieldName(String[] idcardHeaderGetFieldName) {
        this.idcardHeaderGetFieldName = idcardHeaderGetFieldName;
    }

    public void setIdcardHeaderGetRecogResult(String[] idcardHeaderGetRecogResult) {
        this.idcardHeaderGetRecogResult = idcardHeaderGetRecogResult;
    }

    public void setIdcardHeaderPath(String idcardHeaderPath) {
        this.idcardHeaderPath = idcardHeaderPath;
    }

    public void setIdcardNationalGetFieldName(String[] idcardNationalGetFieldName) {
        this.idcardNationalGetFieldName = idcardNationalGetFieldName;
    }

    public void setIdcardNationalGetRecogResult(String[] idcardNationalGetRecogResult) {
        this.idcardNationalGetRecogResult = idcardNationalGetRecogResult;
    }

    public void setIdcardNationalPath(String idcardNationalPath) {
        this.idcardNationalPath = idcardNationalPath;
    }
}

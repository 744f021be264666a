/*
 * Holds one scanned ID card record as a serializable bean: the holder's text fields, issuing
 * details, image path strings for thumbnails and originals, an order number, a creation time
 * string, a verified flag, an owning group id and the stored verification text. It has no session
 * or lazy relations. Each accessor reads or writes one field, except getVerifyResult, which turns
 * a missing verification text into an empty string.
 */
package com.rallarex.idverification.hz.greendao.entity;

import java.io.Serializable;

public class Idcard implements Serializable {

    /**
     * Boxed key, null until assigned.
     */
    private Long id;
    /**
     * name is separate from personName, so setName does not change the holder's name.
     */
    private String name;
    private String personName;
    private String personSex;
    private String personEthnicity;
    /**
     * personBirth, limitsTime, issuingDate and expiryDate are plain Strings. No format is enforced
     * here, so comparing them compares text, not dates.
     */
    private String personBirth;
    private String personAddress;
    /**
     * personNumber is kept as a String, so any leading zeros or trailing letters stay as entered.
     */
    private String personNumber;
    private String issuingAuthority;
    private String limitsTime;
    private String issuingDate;
    private String expiryDate;
    /**
     * The image fields hold Strings only; nothing here checks that a path or the file behind it
     * exists.
     */
    private String thumbnailHeadFace;
    private String thumbnailNationalFace;
    private String originalHeadFace;
    private String originalNationalFace;
    private String thumbnailHeader;
    private String originalHeader;
    /**
     * A primitive, so it is 0 after the no-arg constructor. No default order is filled in here.
     */
    private long orderIdcard;
    /**
     * createTime is a String, unlike the Date fields on Account, so no parsing or time zone
     * applies here.
     */
    private String createTime;
    /**
     * verified and selected are public and can be written directly; setVerified and isVerified go
     * through the same verified field.
     */
    public boolean verified;
    /**
     * Boxed, so a card can have no group, and getGroupId then returns null.
     */
    private Long groupId;
    /**
     * thumbnailPath is one more image path String, apart from the other thumbnail fields above;
     * setting one does not set the others.
     */
    private String thumbnailPath;
    /**
     * Plain text with no length limit or format enforced here.
     */
    private String idVerificationContent;

    /**
     * selected has no accessor and is not a constructor argument, so it starts false and changes
     * only through direct field writes.
     */
    public boolean selected;

    public Idcard() {
    }

    /**
     * Takes 24 positional arguments, 20 of them Strings, so swapped text arguments still compile;
     * id and groupId are the two Longs, orderIdcard is the only long and verified the only
     * boolean, and each is stored as given with no null checks.
     */
    public Idcard(Long id, String name, String personName, String personSex, String personEthnicity, String personBirth, String personAddress, String personNumber, String issuingAuthority, String limitsTime, String issuingDate, String expiryDate, String thumbnailHeadFace, String thumbnailNationalFace, String originalHeadFace, String originalNationalFace, String thumbnailHeader, String originalHeader, long orderIdcard, String createTime, boolean verified, Long groupId, String thumbnailPath, String idVerificationContent) {
        this.id = id;
        this.name = name;
        this.personName = personName;
        this.personSex = personSex;
        this.personEthnicity = personEthnicity;
        this.personBirth = personBirth;
        this.personAddress = personAddress;
        this.personNumber = personNumber;
        this.issuingAuthority = issuingAuthority;
        this.limitsTime = limitsTime;
        this.issuingDate = issuingDate;
        this.expiryDate = expiryDate;
        this.thumbnailHeadFace = thumbnailHeadFace;
        this.thumbnailNationalFace = thumbnailNationalFace;
        this.originalHeadFace = originalHeadFace;
        this.originalNationalFace = originalNationalFace;
        this.thumbnailHeader = thumbnailHeader;
        this.originalHeader = originalHeader;
        this.orderIdcard = orderIdcard;
        this.createTime = createTime;
        this.verified = verified;
        this.groupId = groupId;
        this.thumbnailPath = thumbnailPath;
        this.idVerificationContent = idVerificationContent;
    }

    public Long getId() {
        return id;
    }

    /**
     * Takes a primitive, so no null order can be stored.
     */
    public void setOrderIdcard(long orderIdcard) {
        this.orderIdcard = orderIdcard;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getName() {
        return name;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonSex(String personSex) {
        this.personSex = personSex;
    }

    public String getPersonSex() {
        return personSex;
    }

    public void setPersonEthnicity(String personEthnicity) {
        this.personEthnicity = personEthnicity;
    }

    public String getPersonEthnicity() {
        return personEthnicity;
    }

    public void setPersonBirth(String personBirth) {
        this.personBirth = personBirth;
    }

    public String getPersonBirth() {
        return personBirth;
    }

    public void setPersonAddress(String personAddress) {
        this.personAddress = personAddress;
    }

    public String getPersonAddress() {
        return personAddress;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public void setLimitsTime(String limitsTime) {
        this.limitsTime = limitsTime;
    }

    public String getLimitsTime() {
        return limitsTime;
    }

    public void setIssuingDate(String issuingDate) {
        this.issuingDate = issuingDate;
    }

    public String getIssuingDate() {
        return issuingDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setThumbnailHeadFace(String thumbnailHeadFace) {
        this.thumbnailHeadFace = thumbnailHeadFace;
    }

    public String getThumbnailHeadFace() {
        return thumbnailHeadFace;
    }

    public void setThumbnailNationalFace(String thumbnailNationalFace) {
        this.thumbnailNationalFace = thumbnailNationalFace;
    }

    public String getThumbnailNationalFace() {
        return thumbnailNationalFace;
    }

    public void setOriginalHeadFace(String originalHeadFace) {
        this.originalHeadFace = originalHeadFace;
    }

    public String getOriginalHeadFace() {
        return originalHeadFace;
    }

    public void setOriginalNationalFace(String originalNationalFace) {
        this.originalNationalFace = originalNationalFace;
    }

    public String getOriginalNationalFace() {
        return originalNationalFace;
    }

    public void setThumbnailHeader(String thumbnailHeader) {
        this.thumbnailHeader = thumbnailHeader;
    }

    public String getThumbnailHeader() {
        return thumbnailHeader;
    }

    public void setOriginalHeader(String originalHeader) {
        this.originalHeader = originalHeader;
    }

    public String getOriginalHeader() {
        return originalHeader;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getOrderIdcard() {
        return orderIdcard;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setIdVerificationContent(String idVerificationContent) {
        this.idVerificationContent = idVerificationContent;
    }

    public boolean isVerified() {
        return verified;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getIdVerificationContent() {
        return idVerificationContent;
    }

    /**
     * Returns idVerificationContent, or an empty string when it is null, so callers can append or
     * display it without a null check; getIdVerificationContent still returns null for the same
     * record.
     */
    public String getVerifyResult() {
        return idVerificationContent != null ? idVerificationContent : "";
    }
}

package com.rallarex.idverification.hz.greendao.entity;

import java.io.Serializable;

/**
 * Plain data holder with no session or DAO fields. Nothing here loads related data.
 */
public class Idcard implements Serializable {

    /**
     * Boxed, so it may be null. The getter returns it as it is.
     */
    private Long id;
    private String name;
    private String gender;
    private String nation;
    /**
     * birthday, validStart, validEnd and signDate are plain Strings. No format is enforced here,
     * so comparing them compares text, not dates.
     */
    private String birthday;
    private String address;
    private String idNumber;
    private String issuingAuthority;
    private String validStart;
    private String validEnd;
    private String photoPath;
    private String portraitPath;
    private String signDate;
    private String department;
    private String job;
    private String phone;
    private String email;
    private String content;
    /**
     * A primitive, so it is 0 after the no-arg constructor. No default time is filled in here.
     */
    private long createTime;
    private String imagePath;
    /**
     * Public and also reachable through setVerified and isVerified. All of them read and write
     * this one field.
     */
    public boolean verified;
    /**
     * Boxed, so it may be null. Nothing here ties it to any Group.
     */
    private Long groupId;
    private String note;
    private String source;

    /**
     * Not a constructor argument and has no accessor, so it is false on every new instance and
     * only changes by direct assignment.
     */
    public boolean selected;

    public Idcard() {
    }

    /**
     * There are 24 positional arguments, most of them Strings, so passing two in swapped order
     * still compiles. selected cannot be set here.
     */
    public Idcard(Long id, String name, String gender, String nation, String birthday, String address, String idNumber, String issuingAuthority, String validStart, String validEnd, String photoPath, String portraitPath, String signDate, String department, String job, String phone, String email, String content, long createTime, String imagePath, boolean verified, Long groupId, String note, String source) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.nation = nation;
        this.birthday = birthday;
        this.address = address;
        this.idNumber = idNumber;
        this.issuingAuthority = issuingAuthority;
        this.validStart = validStart;
        this.validEnd = validEnd;
        this.photoPath = photoPath;
        this.portraitPath = portraitPath;
        this.signDate = signDate;
        this.department = department;
        this.job = job;
        this.phone = phone;
        this.email = email;
        this.content = content;
        this.createTime = createTime;
        this.imagePath = imagePath;
        this.verified = verified;
        this.groupId = groupId;
        this.note = note;
        this.source = source;
    }

    public Long getId() {
        return id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNation() {
        return nation;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public void setValidStart(String validStart) {
        this.validStart = validStart;
    }

    public String getValidStart() {
        return validStart;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPortraitPath(String portraitPath) {
        this.portraitPath = portraitPath;
    }

    public String getPortraitPath() {
        return portraitPath;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartment() {
        return department;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getJob() {
        return job;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isVerified() {
        return verified;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getNote() {
        return note;
    }

    public String getSource() {
        return source;
    }

    // Getters under the meaning's name (the fields sit one slot off their meaning, see the DAO's columns).
    public String getFrontImagePath() {
        return job;
    }

    public String getBackImagePath() {
        return phone;
    }

    public String getExtraImagePath() {
        return content;
    }

    public String getSex() {
        return nation;
    }

    public String getNational() {
        return birthday;
    }

    public String getBirth() {
        return address;
    }

    public String getLimitsTime() {
        return validEnd;
    }

    // Getters the main screen calls; each returns the field that holds that value.
    public String getHolderName() {
        return gender;
    }

    public String getHolderNumber() {
        return issuingAuthority;
    }

    public String getCutSavePath() {
        return job;
    }

    public String getHeaderPath() {
        return content;
    }

    public String getVerifyResult() {
        return source != null ? source : "";
    }

    public void setVerifyResult(String verifyResult) {
        this.source = verifyResult;
    }
}

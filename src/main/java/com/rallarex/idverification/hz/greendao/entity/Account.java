/*
 * Holds one account row as a plain serializable bean: a Long key, text contact fields, counters, a
 * balance, two Date stamps and a Long parent reference. Besides the usual getters and setters it
 * has alias methods that read and write the same fields under other names, so two names can change
 * one value. attachDaoSession links the row to a session's AccountDao.
 */
package com.rallarex.idverification.hz.greendao.entity;

import com.rallarex.idverification.hz.greendao.AccountDao;
import com.rallarex.idverification.hz.greendao.DaoSession;

import java.io.Serializable;
import java.util.Date;

public class Account implements Serializable {

    /**
     * Boxed, so it is null until a key is set; the full constructor passes it through unchanged.
     */
    private Long id;
    private String name;
    private String code;
    private String address;
    private String phone;
    private String email;
    /**
     * level, status and count are primitive ints and balance is a double, so a row made with the
     * no-arg constructor reads 0 for each.
     */
    private int level;
    private String remark;
    private int status;
    private int count;
    private double balance;
    private Date createTime;
    private Date updateTime;
    private Long parentId;

    /**
     * Transient, so Java serialization skips the session and the cached DAO; a deserialized
     * Account has both null until attachDaoSession is called again.
     */
    private transient DaoSession daoSession;

    private transient AccountDao dao;

    public Account() {
    }

    public Account(Long id, String name, String code, String address, String phone, String email, int level, String remark, int status, int count, double balance, Date createTime, Date updateTime, Long parentId) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.level = level;
        this.remark = remark;
        this.status = status;
        this.count = count;
        this.balance = balance;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.parentId = parentId;
    }

    public Long getId() {
        return id;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Passing null detaches the row: both the session and the cached dao become null.
     */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getAccountDao() : null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getCode() {
        return code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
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

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getLevel() {
        return level;
    }

    public String getRemark() {
        return remark;
    }

    public double getBalance() {
        return balance;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public Long getParentId() {
        return parentId;
    }

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    // Names the personal centre and orders screens use: the server uid is kept in parentId, the VIP
    // days left in status and the checks left in count (LoginActivity, WelcomeActivity).
    public Long getUserId() {
        // getUserId and getUid both return parentId, so setParentId(42L) makes each of them return
        // 42.
        return parentId;
    }

    public Long getUid() {
        return parentId;
    }

    /**
     * Shares the status field: setRemainingDays(7) followed by getStatus() returns 7, and
     * setStatus overwrites whatever setRemainingDays stored.
     */
    public int getRemainingDays() {
        return status;
    }

    public void setRemainingDays(int remainingDays) {
        this.status = remainingDays;
    }

    /**
     * Shares the count field the same way, so setCount and setRemainingNumbers replace each
     * other's value.
     */
    public int getRemainingNumbers() {
        return count;
    }

    public void setRemainingNumbers(int remainingNumbers) {
        this.count = remainingNumbers;
    }

    // Getters the main screen calls: LoginActivity keeps the login name in name and the password in code.
    public String getAccountName() {
        // Returns the same field as getName, and getPassword below returns the same field as
        // getCode; no copy or transformation is made.
        return name;
    }

    public String getPassword() {
        return code;
    }

}

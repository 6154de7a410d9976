/*
 * Plain holder for one row of the USER_INFO table, with one field per column and a getter and
 * setter for each. UserInfoDao builds it through the all-fields constructor when reading a new
 * row, refreshes it through the setters when reusing an entity, and reads it through the getters
 * when binding insert and update statements.
 */
package com.dalverix.mvms.local.table;

/**
 * The logged-in cloud account, stored in table USER_INFO; the first row is the current user.
 */
public final class UserInfo {

    /**
     * Null until the row is inserted; UserInfoDao.updateKeyAfterInsert then stores the SQLite row
     * id here, and hasKey treats a null id as not yet stored.
     */
    private Long id;
    private String username;
    private String nickname;
    private String email;
    private String password;
    private String token;
    private String refreshToken;
    private String region;
    private String url;
    /**
     * Kept as text because the LOGINTIME column is TEXT; no format is enforced here.
     */
    private String logintime;

    public UserInfo() {
    }

    /**
     * The argument order matches the column ordinals in UserInfoDao.Properties, and readEntity
     * passes values by position; since all but id are String, swapping two arguments would compile
     * and silently mix up columns.
     */
    public UserInfo(Long id, String username, String nickname, String email, String password, String token, String refreshToken, String region, String url, String logintime) {
        this.id = id;
        this.username = username;
        this.nickname = nickname;
        this.email = email;
        this.password = password;
        this.token = token;
        this.refreshToken = refreshToken;
        this.region = region;
        this.url = url;
        this.logintime = logintime;
    }

    public String getEmail() {
        return email;
    }

    public Long getId() {
        return id;
    }

    public String getLogintime() {
        return logintime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRegion() {
        return region;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

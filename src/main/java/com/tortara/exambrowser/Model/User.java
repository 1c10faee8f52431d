package com.tortara.exambrowser.Model;

import androidx.annotation.Keep;

// An admin account, stored in the remote database at users/<username> with its fields by name.
@Keep
public class User {
    public String adminCode, password, schoolName, teacherName, url, superCode, guestCode;

    public User(String adminCode, String password, String schoolName, String teacherName, String url, String superCode, String guestCode) {
        this.adminCode = adminCode;
        this.password = password;
        this.schoolName = schoolName;
        this.teacherName = teacherName;
        this.url = url;
        this.superCode = superCode;
        this.guestCode = guestCode;
    }
}

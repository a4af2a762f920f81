/*
 * One applicant on a dating post, with profile fields and the time of the application.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

public class DatingApply implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public int userID;
    public String uname;
    public String img;
    public int sex;
    public int age;
    /**
     * Starts as an empty array rather than null.
     */
    public String[] mark = new String[]{};
    public int height;
    public long time;
}

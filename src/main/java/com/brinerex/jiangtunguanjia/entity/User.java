/*
 * Plain user holder for mobile, sex, ids, type, avatar, name, clientid and logintoken strings. It
 * inherits the result text field from BaseEntity.
 */
package com.brinerex.jiangtunguanjia.entity;

public class User extends BaseEntity {

    public String mobile;
    public String sex;
    public String ids;
    public String type;
    public String avatar;
    public String name;
    public String clientid;
    public String logintoken;
}

/*
 * Holds the request parameter keys under which FineBI login credentials are sent.
 */
package com.fr.data.impl.multidimensional.finebi;

public class FineBiConstants {

    //FineBi 用户名属性
    public static final String FSUSERNAME = "fsusername";
    
    //FineBi 密码属性
    public static final String FSPASSWORD = "fspassword";
}

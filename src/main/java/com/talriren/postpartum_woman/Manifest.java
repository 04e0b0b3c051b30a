/*
 * Declares two custom permission names within the app's package namespace as string constants for
 * code to reference.
 */
package com.talriren.postpartum_woman;

public final class Manifest { 
	public static final class permission { 
    public static final String JPUSH_MESSAGE="com.talriren.postpartum_woman.permission.JPUSH_MESSAGE"; 

    public static final String RECEIVE_MSG="com.talriren.postpartum_woman.permission.RECEIVE_MSG"; 
} 
}

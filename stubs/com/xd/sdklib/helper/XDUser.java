package com.xd.sdklib.helper;

/** Stand-in for XD's signed-in user; null while nobody is logged in. */
public class XDUser {
    private static XDUser user;
    private final boolean guest;

    public XDUser(boolean guest) {
        this.guest = guest;
    }

    public static XDUser getUser() {
        return user;
    }

    public static void login(XDUser newUser) {
        user = newUser;
    }

    public boolean isGuester() {
        return guest;
    }
}

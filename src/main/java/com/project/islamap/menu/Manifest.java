/*
 * Exposes one custom permission name as a string constant.
 */
package com.project.islamap.menu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.project.islamap.menu.permission.C2D_MESSAGE";
    }
}

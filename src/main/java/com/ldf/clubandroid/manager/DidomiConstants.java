/*
 * Holds vendor identifier strings as constants in the nested class Vendors, with no other logic.
 */
package com.ldf.clubandroid.manager;

public class DidomiConstants {

    public class Vendors {
        public static final String Firebase = "c:firebase-V9MF4Xif";
        public static final String Batch = "c:batch-XMmUeQVA";
        public static final String Google = "google";
        public static final String AtInternet = "c:at-internet";
    }
}

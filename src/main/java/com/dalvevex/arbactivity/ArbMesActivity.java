/*
 * String constants passed with each logged exception to mark where it came from.
 */
package com.dalvevex.arbactivity;

public class ArbMesActivity {

    /**
     * Error003 tags every failure in ArbLang; in ArbSpeechActivity, Error017 tags speech setup and
     * playback and Error005 tags the install request.
     */
    public static final String Error001 = "ArbActivity 001";
    public static final String Error002 = "ArbActivity 002";
    public static final String Error003 = "ArbActivity 003";
    public static final String Error005 = "ArbActivity 005";
    public static final String Error006 = "ArbActivity 006";
    public static final String Error007 = "ArbActivity 007";
    public static final String Error008 = "ArbActivity 008";
    public static final String Error009 = "ArbActivity 009";
    public static final String Error010 = "ArbActivity 010";
    public static final String Error011 = "ArbActivity 011";
    public static final String Error012 = "ArbActivity 012";
    public static final String Error013 = "ArbActivity 013";
    public static final String Error014 = "ArbActivity 014";
    public static final String Error016 = "ArbActivity 016";
    public static final String Error017 = "ArbActivity 017";
    public static final String Error018 = "ArbActivity 018";
    public static final String Error019 = "ArbActivity 019";


}

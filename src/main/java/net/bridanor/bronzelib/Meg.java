/*
 * Holds fixed three-digit code strings that callers pass with an exception to Global.addError, so
 * a reported failure can be traced to the step that raised it. Each constant's value is the number
 * in its name, and the class keeps no other state.
 */
package net.bridanor.bronzelib;

public class Meg {
	/**
	 * More reports file-loading failures as Error018 and search failures as Error009, so either
	 * code in a log points back to that class.
	 */
	public final static String Error001 = "001";
	public final static String Error002 = "002";
	public final static String Error003 = "003";
	public final static String Error004 = "004";
	public final static String Error006 = "006";
	public final static String Error007 = "007";
	public final static String Error008 = "008";
	public final static String Error009 = "009";
	public final static String Error010 = "010";
	public final static String Error011 = "011";
	public final static String Error012 = "012";
	public final static String Error013 = "013";
	public final static String Error014 = "014";
	public final static String Error015 = "015";
	public final static String Error016 = "016";
	public final static String Error017 = "017";
	public final static String Error018 = "018";
	public final static String Error019 = "019";
	public final static String Error020 = "020";
	public final static String Error021 = "021";
	public final static String Error022 = "022";
	public final static String Error023 = "023";
	public final static String Error024 = "024";
	public final static String Error025 = "025";
	public final static String Error026 = "026";
	public final static String Error027 = "027";
	public final static String Error028 = "028";
	public final static String Error029 = "029";
	public final static String Error030 = "030";
	public final static String Error031 = "031";
}

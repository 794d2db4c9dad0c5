/*
 * Holds a constant debug switch, set to 0.
 */
package jp.elritec.DGuns5;

class gDebugf
{
	public static final int  DEBUG = (0);
}

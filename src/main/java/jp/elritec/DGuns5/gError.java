/*
 * Holds one static error code shared across the program.
 */
package jp.elritec.DGuns5;

class gError
{
	public static int  m_Error;
}

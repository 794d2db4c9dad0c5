/*
 * Reads four bytes as a little-endian int; bytes 01 02 00 00 give 513.
 */
package jp.elritec.DGuns5;

class Revers{
	public static int Rev32(byte data[],int ofs){
		return ((data[ofs+0]&0xff) | (data[ofs+1]&0xff)<<8 | ((data[ofs+2]&0xff)<<16) | ((data[ofs+3]&0xff)<<24));
	}


}

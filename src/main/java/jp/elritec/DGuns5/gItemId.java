/*
 * Holds product identifier strings for six coin purchase amounts and static fields describing the
 * current purchase, with Buy_Result_itemId starting at -1.
 */
package jp.elritec.DGuns5;

class gItemId {

	static public String SKU_100 ="dgcoin100";
	static public String SKU_500 ="dgcoin500";
	static public String SKU_1000="dgcoin1000";
	static public String SKU_2000="dgcoin2000";
	static public String SKU_5000="dgcoin5000";
	static public String SKU_10000="dgcoin10000";

	static 	 public int Buy_ItemId;	// 購入アイテムID
	static    public int Buy_Wait;
	static    public int Buy_Result;
	static    public String Buy_SKU="";
	static    public int Buy_Result_payload;
	static    public int Buy_Result_itemId = -1;
	static    public  String Buy_OrderID = "";
}

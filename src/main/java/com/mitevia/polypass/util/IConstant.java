/*
 * Shared constants: string keys and two Chinese messages, int codes in three bands (100 to 109,
 * 201 to 203 and 301 to 305), an app id string and a thumbnail quality value. All int codes have
 * distinct values.
 */
package com.mitevia.polypass.util;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：IConstant
 *
 * 功能说明：常量接口
 *
 */
public interface IConstant {

	/**
	 * Code that puts or reads these keys must use the string values, whose spelling differs from
	 * the field names, such as "FormWhichAcivity" and "isFromMySignupActivity".
	 */
	public static final String From_Which_Activity = "FormWhichAcivity";
	public static final String Is_Form_MyAcivitySignupActivity = "isFromMySignupActivity";
	public static final String Receiver_Finish_Bind_Client_Code = "finishbind";
	public static final String Receiver_Finish_Change_Client_Code = "finishchange";
	public static final String Receiver_Not_Bind_Client_Code = "receiver_not_bind_client_code";
	public static final String Receiver_Request_Community_Info = "request_community_info";
	public static final String Receiver_Request_Community_Info_Failed = "request_community_info_failed";
	public static final String Receiver_Change_Ad_Picture = "change_ad_picture";
	/**
	 * These two are Chinese messages for having no network connection and for a network
	 * communication error, not keys.
	 */
	public static final String String_Not_Connect_Network = "没有连接网络";
	public static final String String_Network_Communicate_Error = "网络通信错误";
	public static final String String_Vertical_List = "vertical_list";
	public static final String String_Around_Seller = "around_seller";
	public static final String String_Load_Type = "loadType";
	public static final String String_Service_Protocol = "service_protocol";
	public static final String String_Discount = "discount";
	public static final String String_Responsible_Article = "responsible_artical";
	public static final String String_Goods_Order = "goods_order";
	public static final String String_Goods_Category = "goods_category";
	public static final int Msg_Submit_Success = 100;
	public static final int Msg_Refresh_Signup_Remain_Time = 102;
	public static final int Msg_Not_Bind_Client_Code = 103;
	public static final int Msg_Update_RoomList_Info = 106;
	public static final int Msg_Server_Error = 107;
	public static final int Msg_Connection_Timeout = 108;
	public static final int Msg_Request_Pre_Money_Success = 109;
	public static final int Web_Submit_Data = 201;
	public static final int Web_Request_Info = 202;
	public static final int Web_Request_Pre_Money = 203;
	/**
	 * Declared after the 200 band but valued 105, so it sits with the Msg_ codes from 100 to 109
	 * and clashes with none of them.
	 */
	public static final int Msg_Request_Info_Success = 105;
	/**
	 * The 300 band runs 301 to 305 with no gaps, one code per request.
	 */
	public static final int RequestCode_Signup_Number = 301;
	public static final int RequestCode_Goods_Search_Condition = 302;
	public static final int RequestCode_Edit_Deal = 303;
	public static final int RequestCode_GoToPay = 304;
	public static final int RequestCode_GoToAliQuickPay = 305;

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final int Pic_Quality_Thumbnail = 60;
}

/*
 * Keeps process-wide mutable state as public static fields: server endpoints, the logged-in user's
 * details, screen and payment-result flags, and shared lists of rooms, complaints and parking
 * payments. Nothing is synchronized or persisted, so values last only while the process lives, and
 * any class may read or overwrite them at any time.
 */
package com.mitevia.polypass.bean;

import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

public class StaticBean {

	// /接口地址 / 服务器地址 推送服务url
	 public static final String SERVER_URL ="http://203.0.113.1/splugin/interface";//推送

	public static Intent Login_Intent = null;

	public static boolean isFirstEnter = true;
	public static int WIDTH = 300;
	public static int HEIGHT = 400;
	public static boolean WhatCode = false;
	public static boolean Change = false;
	public static boolean BindCcode = false;
	public static String ClientCode = "";
	public static boolean ZfbPay = false;
	public static boolean Login = false;

	// 推送服务ip地址
	public static String PushUrl = "";
	public static String ToApp = "";
	public static String PushUserId = "";
	public static String ChannelId = "";
	// 门禁可视对讲的信令服务器设置，由推送带来
	public static String SignalingServer = "";
	public static String SignalingIce = "";
	public static String SignalingUserName = "";
	public static String SignalingPassword = "";

	// 主页的切换
	public static boolean Classify = false;
	public static boolean Cart = false;
	public static boolean SelfCenter = false;
	public static boolean PayResult = false;
	public static boolean First = false;

	public static boolean PayOK = false;
	public static boolean PayFAIL = false;
	public static boolean PayCANCEL = false;
	public static boolean RESUME = false;
	public static boolean BUYLOGIN = false;
	public static boolean SELFCHANGE = false;
	public static boolean CODECHANGE = false;
	public static boolean AFINISH = false;// true说明是从支付完成
	/**
	 * Read once from the platform when the class is first loaded.
	 */
	public static final String VERSION = Build.VERSION.RELEASE;

	// -----------------------------------------------------------------
	public static String USERID = "";
	public static String HOUSEID = "";
	public static String USERNAME = "";
	public static String USERNECHEN = "";
	public static String USERPHONE = "";
	public static String NAME = "";
	public static String PHONE = "";
	public static String PREBALANCE = "";
	public static String E = "";
	public static String DDATE = "";
	public static String TITLE = "";

	public static int NUM = 0;
	public static int UPDATE = 0;
	public static String UPDATEURL = "";
	public static boolean LOGINBOO = false;
	public static String MSG = "";
	public static boolean FINISH = false;
	public static boolean RETURNS = false;
	public static boolean UP = false;
	public static boolean LOGINUP = false;
	public static boolean EXIT = false;
	public static boolean PERSONALE = false;
	public static boolean NAMEMOB = false;

	public static int ACTNUM = 0;
	public static boolean NeedUpgrade = false;
	public static boolean IsMandatory = false;

	public static final String TRADE_COMMAND = "1001";

	public static String DATES = "1990-1-1 00:00:00";

	// 系统属性polypass.url、polypass.baseurl可把服务器地址指向别处（如本机的测试服务器）
	public static String URL = System.getProperty("polypass.url", "http://203.0.113.2/websrv/jeezcnsrv.asmx");

	// 地址url
	public static String baseurl1 = System.getProperty("polypass.baseurl", "http://203.0.113.2:8082/");

	/**
	 * These lists are created when the class loads, so they start empty rather than null, and
	 * every caller shares the same instances.
	 */
	public static ArrayList<RoomBean> listroom = new ArrayList<RoomBean>();
	public static ArrayList<RoomBean> listrooms = new ArrayList<RoomBean>();
	public static ArrayList<RoomBean> listfee = new ArrayList<RoomBean>();
	public static ArrayList<ComplaintBean> listcomp = new ArrayList<ComplaintBean>();

	/**
	 * These two arrays stay null until some code assigns them.
	 */
	public static String[] servicename;
	public static int[] serviceid;

	// 车辆缴费
	public static ArrayList<ParkBean> listno = new ArrayList<ParkBean>();
	public static ArrayList<ParkBean> listtime = new ArrayList<ParkBean>();

}

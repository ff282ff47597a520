package com.mitevia.polypass.bean;

/**
 * 个人信息，PersonalUtil为每个城市建一条
 */
public class PersonalBean {
}

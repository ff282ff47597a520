package com.mitevia.polypass.activity;

/**
 * 功能说明：预缴费历史查询条件：与Arr_pay_Quiry相同（标题为extra "name"，选择房间和起止日期），
 * 查询结果在Pay_History_Quiry中列出，预缴的记录收款类型为"预收"
 */
public class Arr_Prepay_Quiry extends Arr_pay_Quiry {
}

/*
 * Holds the parameters of one order the client creates as plain String fields with getters and
 * setters, and declares the JSON key names for them, one key per field. Nothing here reads the
 * keys or converts between JSON and fields. Values, prices included, are stored exactly as passed
 * with no parsing or checks, and a field never set stays null.
 */
package com.taobao.wireless.tmpcharge.models;

import java.io.Serializable;

/**
 * Every field is a String, so the whole bean serializes with standard Java serialization.
 */
public class OrderCreateParamsBean implements Serializable {
    /**
     * tag of json（客户端订单参数json的各个标签）
     */
    public static final String ORDER_CREATE_PARAMS_TAG_TYPE = "type";
    public static final String ORDER_CREATE_PARAMS_TAG_ACCOUNT = "account";
    /**
     * Key for the face value; the matching field is facePirce, reached through getFacePirce and
     * setFacePirce.
     */
    public static final String ORDER_CREATE_PARAMS_TAG_FACEPRICE = "facePrice";
    /**
     * Key for the amount actually paid; its field is realPirce.
     */
    public static final String ORDER_CREATE_PARAMS_TAG_REALPRICE = "realPrice";
    public static final String ORDER_CREATE_PARAMS_TAG_ITEMID = "itemId";
    /**
     * Each section key is paired with a SECNAME key, so a section is given both as a value and as
     * a name.
     */
    public static final String ORDER_CREATE_PARAMS_TAG_FIRSTSECTION = "firstSection";
    public static final String ORDER_CREATE_PARAMS_TAG_FIRSTSECNAME = "firstSectionName";
    public static final String ORDER_CREATE_PARAMS_TAG_SECONDSECTION = "secondSection";
    public static final String ORDER_CREATE_PARAMS_TAG_SECONDSECNAME = "secondSectionName";
    public static final String ORDER_CREATE_PARAMS_TAG_OTHERMSG = "otherMsg";
    /**
     * The SKU id is kept as a String here, while Sku holds its id as a long, so a caller must
     * convert between them.
     */
    public static final String ORDER_CREATE_PARAMS_TAG_SKUID = "skuId";

    /** 订单类型 */
    private String type;
    /**
     * are client like qq number、username or sth
     */
    private String account;
    /**
     * 面值
     */
    private String facePirce;
    /**
     * 实际支付
     */
    private String realPirce;
    /**
     * item id
     */
    private String itemId;
    /**
     * 一级菜单
     */
    private String firstSection;
    /**
     * 一级菜单名
     */
    private String firstSectionName;
    /**
     * 二级菜单
     */
    private String secondSection;
    /**
     * 二级菜单名
     */
    private String secondSectionName;
    /**
     * sku id
     */
    private String skuId;

    /**
     * 描述
     */
    private String otherMsg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFacePirce() {
        return facePirce;
    }

    /**
     * Prices are stored as text and nothing checks that the value is numeric, so any comparison or
     * arithmetic needs the caller to parse it first.
     */
    public void setFacePirce(String facePirce) {
        this.facePirce = facePirce;
    }

    public String getRealPirce() {
        return realPirce;
    }

    public void setRealPirce(String realPirce) {
        this.realPirce = realPirce;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getFirstSection() {
        return firstSection;
    }

    public void setFirstSection(String firstSection) {
        this.firstSection = firstSection;
    }

    public String getFirstSectionName() {
        return firstSectionName;
    }

    public void setFirstSectionName(String firstSectionName) {
        this.firstSectionName = firstSectionName;
    }

    public String getSecondSection() {
        return secondSection;
    }

    public void setSecondSection(String secondSection) {
        this.secondSection = secondSection;
    }

    public String getSecondSectionName() {
        return secondSectionName;
    }

    public void setSecondSectionName(String secondSectionName) {
        this.secondSectionName = secondSectionName;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }

}

/*
 * Serializable description of a purchasable item. It covers what the item grants (no ads,
 * next-question and extra-time counts, games, coins, VIP), store and platform data, subscription
 * and trial flags, and a link to an MRGSPurchaseItem.
 */
package ru.quarorel.chgkonline.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.pelraro.mrgservice.MRGSPurchaseItem;

public class Product implements Serializable {
    /**
     * Static, so never part of an instance's JSON. These hold the two platform name strings.
     */
    @JsonIgnore
    public static String IOS = "ios";
    @JsonIgnore
    public static String ANDROID = "android";

    public boolean noads;
    public boolean next_question;
    public boolean extra_time;
    public int next_question_num;
    public int extra_time_num;
    public int game_num;
    public String icon;
    public String title;
    public boolean vip;

    //Данные из AppStore
    public String bundle;
    public String description;
    public int id;

    //Данные из аккаунта
    public int coins;

    //Доп поля
    public String resource_uri;
    public boolean is_deleted;
    public int order;
    public boolean is_payment;
    public boolean is_anonymous;

    public String platform;
    public boolean is_ads;
    public boolean is_subscription;
    public String time_interval;
    public boolean is_trial;

    // Для работы с mrgs
    @JsonIgnore
    public MRGSPurchaseItem mrgsPurchaseItem;


}

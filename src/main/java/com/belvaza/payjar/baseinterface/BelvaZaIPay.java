/*
 * Contract for a payment plugin. initQuery receives the game server URL and the player token, the
 * product queries report back through listeners, pay starts a purchase that reports to
 * BelvaZaIPayCallBack, and onActivityResult receives activity results from the host.
 */
package com.belvaza.payjar.baseinterface;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface BelvaZaIPay {
    /**
     * 初始化查询
     *
     * @param context 上下文
     * @param url     游戏服务器地址，以 / 结尾
     * @param token   玩家 token
     */
    void initQuery(Activity context, String url, String token);


    /**
     * 查询商品列表(商品列表).
     *
     * @param context 上下文
     * @param skuIds  SKU id Set 商品ID
     * @param listener  回调监听 ProductListQueryListener
     */
    void queryProductList(Activity context, List<String> skuIds, BelvaZaProductListQueryListener listener);


    /**
     * 查询商品信息.
     *
     * @param context 上下文
     * @param skuId   SKU id 商品ID
     * @param repeat  数量
     * @param langCode       语言代码
     * @param listener  带价格的SkuDetailsPrice
     */
    void queryProduct(Activity context, String skuId, int repeat, String langCode, BelvaZaProductQueryListener listener);


    /**
     * pay.
     *
     * @param context   上下文
     * @param name      商品名
     * @param productId 产品ID
     * @param price     商品价格
     * @param extra     附加参数
     * @param ifSub     是否查询内购
     * @param callBack  回调监听
     */
    void pay(Activity context, String name, String productId, String price, String extra, boolean ifSub, BelvaZaIPayCallBack callBack);


    /**
     * Takes the same parameters as Activity.onActivityResult, so the host Activity can pass its
     * results straight through.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

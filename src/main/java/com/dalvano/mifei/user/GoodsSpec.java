package com.dalvano.mifei.user;

/**
 * 商品规格
 */
public class GoodsSpec {
}

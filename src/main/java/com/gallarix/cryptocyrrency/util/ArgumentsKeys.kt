/*
 * Shared string keys for values passed between screens. A sender and a receiver must use the same
 * constant, since a key spelled differently just finds nothing rather than failing to compile.
 */
package com.gallarix.cryptocyrrency.util

const val portfIdKey = "portfolioIdKey"
const val tagIdKey = "tagIdKey"
const val tagNameKey = "tagNameKey"
const val isFromDetailKey = "isFromDetail"
const val isFavKey = "isFav"

const val LEADER_TYPE = "type_leaders"
const val CONFIG = "config"

const val NEWS_ITEM = "NEWS_ITEM"

const val COIN_ID = "coin_id"
const val C_ID = "c_id"

const val DAY = "day"
const val MONTH = "month"
const val YEAR = "year"
const val SYMBOL = "symbol"
const val NAME = "name"
const val CURRENCY = "currency"
const val CURRENCY2 = "second_currency"

const val PRICE_ALERT_ITEM = "PRICE_ALERT_ITEM"

const val REMOTE_ASSET_ITEM = "REMOTE_ASSET_ITEM"

/*
 * Brings an on-device Realm database up from the schema version it was written with to the current
 * one, through a ladder of version checks inside migrate. Each block handles one stored version
 * and every block but the last then bumps the local oldVersion, so a file several versions behind
 * falls through each later block in order within a single call. Block order matters because later
 * steps read tables and columns that earlier steps create, rename or drop. Structural changes go
 * through the DynamicRealm schema, and row data is rewritten inside transform callbacks;
 * getFloatPrice converts the old string thresholds of notifications into floats.
 */
package com.gallarix.cryptocyrrency.data.db

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmFieldType
import io.realm.RealmMigration
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Only migrate is overridden, and it reads just the stored oldVersion, so every decision about
 * which steps run comes from that number.
 */
class MyMigration : RealmMigration {

    companion object {
        /**
         * The migrate ladder has blocks for stored versions 1 through 26, one below this value.
         */
        const val SCHEMA_REALM = 27

        // Parses a US-formatted price; falls back to 1 when the text is not a number
        fun getFloatPrice(price: String): Float {
            // Assigned once inside the try; the catch path returns early, so it is always set when
            // read at the end.
            val resultPrice: Float
            // Locale.US treats '.' as the decimal point and ',' as a grouping separator, so
            // "1,234.5" gives 1234.5; parsing stops at the first unusable character, so "12abc"
            // gives 12 and only text with no leading number, such as "abc", throws.
            val nf = NumberFormat.getInstance(Locale.US)
            try {
                // The parsed Number may be a Long or a Double; toFloat narrows either, so large or
                // very precise values lose digits, for example "0.123456789" keeps about seven
                // significant digits.
                resultPrice = nf.parse(price).toFloat()
            } catch (e: ParseException) {
                e.printStackTrace()
                // Text with no leading number, such as "abc", becomes 1f rather than 0f, so a
                // broken threshold turns into a small positive value.
                return 1f
            }
            return resultPrice
        }
    }

    /**
     * Realm runs this inside its migration transaction; the schema edits and every transform below
     * either all land or the open fails.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // A mutable copy lets each block advance the version it hands on: starting at 3, the
        // blocks for 3, 4, 5 and onward all run in sequence.
        var oldVersion = oldVersion
        // Every step below reads or edits this same schema object, so a table created in one block
        // is visible to the get calls of later blocks in the same run.
        val schema = realm.schema

        // Version 1 creates its two tables only when they are missing, so a file that already
        // holds either one keeps its table and rows untouched.
        if (oldVersion == 1L) {
            if (schema.get("NotificationData") == null) {
                // Notification thresholds start as the strings compareSum and compareSum2 plus an
                // int type; steps 18 and 23 later turn these into float columns.
                schema.create("NotificationData")
                        .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                        .addField("name", String::class.java)
                        .addField("symbol", String::class.java)
                        .addField("compareSum", String::class.java)
                        .addField("compareSum2", String::class.java)
                        .addField("type", Int::class.javaPrimitiveType!!)
                        .addField("interval", Int::class.javaPrimitiveType!!)
                        .addField("repeat", Boolean::class.javaPrimitiveType!!)
                        .addField("active", Boolean::class.javaPrimitiveType!!)

            }
            // WidgetListObject is keyed by a string id; its primitive int columns are required and
            // start at 0 for new rows.
            if (schema.get("WidgetListObject") == null) {
                schema.create("WidgetListObject")
                        .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                        .addField("coinId", String::class.java)
                        .addField("widgetId", Int::class.javaPrimitiveType!!)
                        .addField("position", Int::class.javaPrimitiveType!!)
            }
            // Incrementing here hands control straight to the version 2 block in the same call.
            oldVersion++
        }
        // Unlike step 1, this create has no existence check, so it expects PortfolioItem to be
        // absent at version 2.
        if (oldVersion == 2L) {
            // PortfolioItem uses an int primary key; amount and purchasePrice are required
            // doubles, while purchaseCurrency and purchaseDate stay nullable strings until step
            // 16.
            schema.create("PortfolioItem")
                    .addField("id", Int::class.javaPrimitiveType!!, FieldAttribute.PRIMARY_KEY)
                    .addField("coinId", String::class.java)
                    .addField("amount", Double::class.javaPrimitiveType!!)
                    .addField("purchasePrice", Double::class.javaPrimitiveType!!)
                    .addField("purchaseCurrency", String::class.java)
                    .addField("purchaseDate", String::class.java)
                    .addField("portfolioId", Int::class.javaPrimitiveType!!)

            oldVersion++
        }
        // Each get may return null; the ?. chains then skip that table's additions without failing
        // the step, and the version still advances.
        if (oldVersion == 3L) {
            val widgetListModel = schema.get("WidgetListObject")
            widgetListModel?.addField("currency", String::class.java)

            val notificationDataModel = schema.get("NotificationData")
            notificationDataModel?.addField("isNeedSound", Boolean::class.javaPrimitiveType!!)
                    ?.addField("currency", String::class.java)

            val globalTickerModel = schema.get("GlobalTicker")
            // Double::class.java is the boxed type, so market_cap_eur is a nullable column, unlike
            // the primitive-typed required columns elsewhere; the same pattern repeats for the
            // ETH, JPY, UAH, CAD and GBP steps.
            globalTickerModel?.addField("price_eur", String::class.java)
                    ?.addField("_24h_volume_eur", String::class.java)
                    ?.addField("market_cap_eur", Double::class.java)
            oldVersion++
        }

        if (oldVersion == 4L) {
            // Rates holds one required double per currency code, all in a single row type keyed by
            // string id; existing rows would read 0 for any column added later.
            schema.create("Rates")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("aUD", Double::class.javaPrimitiveType!!)
                    .addField("bGN", Double::class.javaPrimitiveType!!)
                    .addField("bRL", Double::class.javaPrimitiveType!!)
                    .addField("cAD", Double::class.javaPrimitiveType!!)
                    .addField("cHF", Double::class.javaPrimitiveType!!)
                    .addField("cNY", Double::class.javaPrimitiveType!!)
                    .addField("cZK", Double::class.javaPrimitiveType!!)
                    .addField("dKK", Double::class.javaPrimitiveType!!)
                    .addField("gBP", Double::class.javaPrimitiveType!!)
                    .addField("hKD", Double::class.javaPrimitiveType!!)
                    .addField("hRK", Double::class.javaPrimitiveType!!)
                    .addField("hUF", Double::class.javaPrimitiveType!!)
                    .addField("iDR", Double::class.javaPrimitiveType!!)
                    .addField("iLS", Double::class.javaPrimitiveType!!)
                    .addField("iNR", Double::class.javaPrimitiveType!!)
                    .addField("jPY", Double::class.javaPrimitiveType!!)
                    .addField("kRW", Double::class.javaPrimitiveType!!)
                    .addField("mXN", Double::class.javaPrimitiveType!!)
                    .addField("mYR", Double::class.javaPrimitiveType!!)
                    .addField("nOK", Double::class.javaPrimitiveType!!)
                    .addField("nZD", Double::class.javaPrimitiveType!!)
                    .addField("pHP", Double::class.javaPrimitiveType!!)
                    .addField("pLN", Double::class.javaPrimitiveType!!)
                    .addField("rON", Double::class.javaPrimitiveType!!)
                    .addField("rUB", Double::class.javaPrimitiveType!!)
                    .addField("sEK", Double::class.javaPrimitiveType!!)
                    .addField("sGD", Double::class.javaPrimitiveType!!)
                    .addField("tHB", Double::class.javaPrimitiveType!!)
                    .addField("tRY", Double::class.javaPrimitiveType!!)
                    .addField("zAR", Double::class.javaPrimitiveType!!)
                    .addField("eUR", Double::class.javaPrimitiveType!!)

            oldVersion++
        }

        // Adds the ETH price, volume and market-cap trio to GlobalTicker, in the same string,
        // string, nullable double shape as the EUR trio.
        if (oldVersion == 5L) {
            val globalTickerModel = schema.get("GlobalTicker")
            globalTickerModel?.addField("price_eth", String::class.java)
                    ?.addField("_24h_volume_eth", String::class.java)
                    ?.addField("market_cap_eth", Double::class.java)
            oldVersion++
        }

        if (oldVersion == 6L) {
            // exchangeName is added as a nullable string, so existing portfolio rows read null
            // there.
            val portfolioModel = schema.get("PortfolioItem")
            portfolioModel?.addField("exchangeName", String::class.java)

            // ExmoItem is created here and removed again in step 16, so it only exists in files
            // stored at versions 7 through 16; updated uses boxed Long and is nullable.
            val exmoModel = schema.create("ExmoItem")
            exmoModel?.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    ?.addField("lastPrice", String::class.java)
                    ?.addField("updated", Long::class.java)

            oldVersion++
        }

        // Adds the JPY trio to GlobalTicker in the same shape as the EUR and ETH steps.
        if (oldVersion == 7L) {
            val globalTickerModel = schema.get("GlobalTicker")
            globalTickerModel?.addField("price_jpy", String::class.java)
                    ?.addField("_24h_volume_jpy", String::class.java)
                    ?.addField("market_cap_jpy", Double::class.java)
            oldVersion++
        }

        if (oldVersion == 8L) {
            // The swap keeps the column name: fill rank_temp from rank, drop rank, then rename;
            // removal must come before the rename or the two names would collide.
            val globalTickerModel = schema.get("GlobalTicker")
            // rank changes from a string to an int column
            globalTickerModel?.addField("rank_temp", Int::class.javaPrimitiveType!!)
                    ?.transform { obj ->
                        val oldType = obj.getString("rank")
                        try {
                            obj.setInt("rank_temp", Integer.parseInt(oldType))
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }?.removeField("rank")
                    ?.renameField("rank_temp", "rank")


            // MarketItemSummary lives only from this step until step 16 removes it, so its rows
            // are never carried into any later table.
            schema.create("MarketItemSummary")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("lastPrice", String::class.java)
                    .addField("low", String::class.java)
                    .addField("high", String::class.java)
                    .addField("absolutePercentage", Double::class.javaPrimitiveType!!)
                    .addField("percentage", Double::class.javaPrimitiveType!!)
                    .addField("timeStamp", Long::class.javaPrimitiveType)
                    .addField("exchangeName", String::class.java)
                    .addField("symbol", String::class.java)
                    .addField("currency", String::class.java)
                    .addField("pair", String::class.java)
            oldVersion++
        }

        // Adds UAH and CAD trios to GlobalTicker in one chain; if GlobalTicker is absent none of
        // the six columns are added.
        if (oldVersion == 9L) {
            val globalTickerModel = schema.get("GlobalTicker")
            globalTickerModel?.addField("price_uah", String::class.java)
                    ?.addField("_24h_volume_uah", String::class.java)
                    ?.addField("market_cap_uah", Double::class.java)
                    ?.addField("price_cad", String::class.java)
                    ?.addField("_24h_volume_cad", String::class.java)
                    ?.addField("market_cap_cad", Double::class.java)
            // uAH is added with boxed Double and is therefore nullable, unlike the required rate
            // columns created in step 4.
            val ratesModel = schema.get("Rates")
            ratesModel?.addField("uAH", Double::class.java)

            oldVersion++
        }

        // Adds the GBP trio to GlobalTicker.
        if (oldVersion == 10L) {
            val globalTickerModel = schema.get("GlobalTicker")
            globalTickerModel?.addField("price_gbp", String::class.java)
                    ?.addField("_24h_volume_gbp", String::class.java)
                    ?.addField("market_cap_gbp", Double::class.java)
            oldVersion++
        }

        // chartId uses boxed Int here, so it is nullable on GlobalTicker, whereas later tables add
        // chartId as a required int.
        if (oldVersion == 11L) {
            val globalTickerModel = schema.get("GlobalTicker")
            globalTickerModel?.addField("chartId", Int::class.java)
            oldVersion++
        }
        // maxSupply is kept as a nullable string on GlobalTicker; the later TickerDataItem stores
        // it as a required double instead.
        if (oldVersion == 12L) {
            val globalTickerModel = schema.get("GlobalTicker")
            globalTickerModel?.addField("maxSupply", String::class.java)
            oldVersion++
        }

        // Version 13 touches three tables: a new nullable double on GlobalTicker, a required
        // currency plus chartId on NotificationData, and a new NotificationValue table.
        if (oldVersion == 13L) {
            val globalTickerModel = schema.get("GlobalTicker")
            globalTickerModel?.addField("priceInCurrentCurrency", Double::class.java)

            val notificationDataModel = schema.get("NotificationData")
            // currency was added as nullable in step 3; marking it required here means rows can no
            // longer hold null in that column.
            notificationDataModel?.setNullable("currency", false)
                    ?.addField("chartId", Int::class.javaPrimitiveType!!)

            // NotificationValue is created here and dropped in step 16, so it exists only in files
            // stored at versions 14 through 16.
            schema.create("NotificationValue")
                    .addField("id", Int::class.javaPrimitiveType!!, FieldAttribute.PRIMARY_KEY)
                    .addField("coinId", String::class.java).setNullable("coinId", false)
                    .addField("currency", String::class.java).setNullable("currency", false)
                    .addField("priceInTargetCurrency", Float::class.javaPrimitiveType!!)

            oldVersion++

        }

        // The four appearance columns are required ints, so every existing widget row starts with
        // 0 in each.
        if (oldVersion == 14L) {
            val widgetListModel = schema.get("WidgetListObject")
            widgetListModel?.addField("transparency", Int::class.javaPrimitiveType!!)
                    ?.addField("color", Int::class.javaPrimitiveType!!)
                    ?.addField("percentage", Int::class.javaPrimitiveType!!)
                    ?.addField("textColor", Int::class.javaPrimitiveType!!)
            oldVersion++

        }

        if (oldVersion == 15L) {
            // CoinInfoDb is keyed by chartId rather than a string id; step 24 later drops seven of
            // these string columns.
            schema.create("CoinInfoDb")
                    .addField("chartId", Int::class.javaPrimitiveType!!, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String::class.java).setNullable("name", false)
                    .addField("description", String::class.java).setNullable("description", false)
                    .addField("symbol", String::class.java).setNullable("symbol", false)
                    .addField("website", String::class.java).setNullable("website", false)
                    .addField("technicalDoc", String::class.java).setNullable("technicalDoc", false)
                    .addField("twitter", String::class.java).setNullable("twitter", false)
                    .addField("reddit", String::class.java).setNullable("reddit", false)
                    .addField("messageBoard", String::class.java).setNullable("messageBoard", false)
                    .addField("announcement", String::class.java).setNullable("announcement", false)
                    .addField("chat", String::class.java).setNullable("chat", false)
                    .addField("explorer", String::class.java).setNullable("explorer", false)
                    .addField("sourceCode", String::class.java).setNullable("sourceCode", false)
                    .addField("tags", String::class.java).setNullable("tags", false)
                    .addField("tagNames", String::class.java).setNullable("tagNames", false)
                    .addField("tagGroups", String::class.java).setNullable("tagGroups", false)
                    .addField("category", String::class.java).setNullable("category", false)
                    .addField("dateAdded", Long::class.javaPrimitiveType!!)
                    .addField("timeStamp", Long::class.javaPrimitiveType!!)
            oldVersion++

        }

        // Version 16 reshapes several tables at once: a new PairItem, stricter PortfolioItem
        // columns, and removal of seven tables.
        if (oldVersion == 16L) {
            val widgetListModel = schema.get("WidgetListObject")
            widgetListModel?.addField("secondCurrency", String::class.java)
            // PairItem's string key is made required right after creation; its chartId column is
            // what steps 19 use to fill chartId on portfolio and widget rows.
            schema.create("PairItem")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .setNullable("id", false)
                    .addField("coinId", String::class.java).setNullable("coinId", false)
                    .addField("currency", String::class.java).setNullable("currency", false)
                    .addField("price", Float::class.javaPrimitiveType!!)
                    .addField("percent1h", Float::class.javaPrimitiveType!!)
                    .addField("percent1d", Float::class.javaPrimitiveType!!)
                    .addField("percent1w", Float::class.javaPrimitiveType!!)
                    .addField("chartId", Int::class.javaPrimitiveType!!)
                    .addField("symbol", String::class.java).setNullable("symbol", false)


            val portfolioModel = schema.get("PortfolioItem")
            // The three strings that were nullable since step 2 become required, and the two
            // alternative columns are added for every portfolio row.
            portfolioModel?.setNullable("coinId", false)
                    ?.setNullable("purchaseCurrency", false)
                    ?.setNullable("purchaseDate", false)
                    ?.addField("alternativeCurrency", String::class.java)
                    ?.setNullable("alternativeCurrency", false)
                    ?.addField("alternativePrice", Float::class.javaPrimitiveType!!)

            // ChartObject, CollectionModel, RealmFloat and SettingsItem are never created in this
            // method; the other three removals undo tables created in steps 6, 8 and 13.
            schema.remove("ChartObject")
            schema.remove("CollectionModel")
            schema.remove("MarketItemSummary")
            schema.remove("RealmFloat")
            schema.remove("SettingsItem")
            schema.remove("ExmoItem")
            schema.remove("NotificationValue")

            oldVersion++

        }

        if (oldVersion == 17L) {
            // TickerDataItem is created empty here and lives only until step 22 drops it; its
            // required string id is what step 19 matches against portfolio coinIds.
            schema.create("TickerDataItem")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .setNullable("id", false)
                    .addField("chartId", Int::class.javaPrimitiveType!!)
                    .addField("name", String::class.java)
                    .setNullable("name", false)
                    .addField("rank", Int::class.javaPrimitiveType!!)
                    .addField("symbol", String::class.java)
                    .setNullable("symbol", false)
                    .addField("percent1h", Float::class.javaPrimitiveType!!)
                    .addField("percent24h", Float::class.javaPrimitiveType!!)
                    .addField("percent7d", Float::class.javaPrimitiveType!!)
                    .addField("priceUsd", Double::class.javaPrimitiveType!!)
                    .addField("priceBtc", Double::class.javaPrimitiveType!!)
                    .addField("priceInTargetCurrency", Double::class.javaPrimitiveType!!)
                    .addField("mCapUsd", Double::class.javaPrimitiveType!!)
                    .addField("mCapInCurrency", Double::class.javaPrimitiveType!!)
                    .addField("volumeInCurrency", Double::class.javaPrimitiveType!!)
                    .addField("circulatingSupply", Double::class.javaPrimitiveType!!)
                    .addField("totalSupply", Double::class.javaPrimitiveType!!)
                    .addField("maxSupply", Double::class.javaPrimitiveType!!)
                    .addField("secondPrice", Float::class.javaPrimitiveType!!)

            // Removing GlobalTicker and Rates discards their rows outright; nothing copies them
            // into TickerDataItem.
            schema.remove("GlobalTicker")
            schema.remove("Rates")

            oldVersion++
        }
        // The conversion order is fixed: new columns first, then transform while the old id and
        // compare strings still exist, then drop id, rename temp_id, make it the key, and finally
        // drop the old string columns.
        if (oldVersion == 18L) {
            val notificationDataModel = schema.get("NotificationData")
            // Without NotificationData the step does nothing but still advances the version.
            if (notificationDataModel != null) {
                // string ids become sequential int ids; the old id is kept as coinId
                var idForNotification = 1
                // coinId, compareForMore, compareForLess and serverId are added as required
                // columns, so rows the transform cannot fill keep empty or zero defaults.
                notificationDataModel.addField("coinId", String::class.java)
                        .setNullable("coinId", false)
                        .addField("compareForMore", Float::class.javaPrimitiveType!!)
                        .addField("compareForLess", Float::class.javaPrimitiveType!!)
                        .addField("temp_id", Int::class.javaPrimitiveType!!)
                        .setNullable("name", false)
                        .setNullable("symbol", false)
                        .addField("serverId", Int::class.javaPrimitiveType!!)
                        .transform { obj ->
                            try {
                                // The counter lives outside the lambda and is bumped before
                                // anything here can throw, so even rows that fail later still get
                                // distinct ids 1, 2, 3 and the primary key added afterwards stays
                                // unique.
                                obj.setInt("temp_id", idForNotification)
                                idForNotification++
                                obj.setString("coinId", obj.get<Any>("id") as String)
                                // Type 1 fills only compareForMore, type 2 only compareForLess,
                                // type 3 both; any other type leaves both at 0. For type 3 with
                                // "50,000.5" and "40000", the results are 50000.5 and 40000.
                                when (obj.getInt("type")) {
                                    1 -> {
                                        val compareSum = obj.getString("compareSum")
                                        obj.setFloat("compareForMore", getFloatPrice(compareSum))
                                    }
                                    2 -> {
                                        val compareSum = obj.getString("compareSum")
                                        obj.setFloat("compareForLess", getFloatPrice(compareSum))
                                    }
                                    3 -> {
                                        val compareMoreStr = obj.getString("compareSum")
                                        obj.setFloat("compareForMore", getFloatPrice(compareMoreStr))

                                        val compareLessStr = obj.getString("compareSum2")
                                        obj.setFloat("compareForLess", getFloatPrice(compareLessStr))
                                    }
                                }
                            } catch (ex: Exception) {
                                // A failed row is skipped rather than aborting the migration,
                                // keeping whatever columns were already set for it.
                                ex.printStackTrace()
                            }
                        }
                        .removeField("id")
                        .renameField("temp_id", "id")
                        .addPrimaryKey("id")
                        .removeField("compareSum")
                        .removeField("compareSum2")
                        .removeField("type")
            }
            // Advances even when NotificationData is missing, so step 19 always follows.
            oldVersion++
        }

        // Version 19 adds two required float columns to notifications and fills a new chartId on
        // portfolio and widget rows from tables created in steps 16 and 17.
        if (oldVersion == 19L) {
            val notificationDataModel = schema.get("NotificationData")
            notificationDataModel?.addField("positivePercent", Float::class.javaPrimitiveType!!)
                    ?.addField("negativePercent", Float::class.javaPrimitiveType!!)

            val portfolioModel = schema.get("PortfolioItem")


            // The lookups read the same realm that is being migrated, so they see PairItem rows
            // kept from step 16 and any TickerDataItem rows present when the migration began.
            portfolioModel?.addField("chartId", Int::class.javaPrimitiveType!!)
                    ?.transform { obj ->
                        try {
                            // Looks up the ticker whose string id equals the item's coinId, or,
                            // when TickerDataItem has none (it starts empty when created by the
                            // version 17 step in this same call), the first PairItem with that
                            // coinId. Items with no match keep chartId 0.
                            val tickerItem = realm.where("TickerDataItem").equalTo("id", obj.getString("coinId")).findFirst()
                                    ?: realm.where("PairItem").equalTo("coinId", obj.getString("coinId")).findFirst()
                            if (tickerItem != null) {
                                obj.setInt("chartId", tickerItem.getInt("chartId"))
                            }

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

            // Making id, coinId and currency required means no widget row can hold null in them
            // afterwards.
            val widgetModel = schema.get("WidgetListObject")
            widgetModel?.setNullable("currency", false)
                    ?.setNullable("id", false)
                    ?.setNullable("coinId", false)
                    ?.addField("chartId", Int::class.javaPrimitiveType!!)
                    ?.transform { obj ->
                        try {
                            // Only PairItem is consulted here, not TickerDataItem; when several
                            // pairs share the coinId, the chartId comes from the first match, and
                            // unmatched widgets keep 0.
                            val pairItem = realm.where("PairItem").equalTo("coinId", obj.getString("coinId")).findFirst()
                            if (pairItem != null) {
                                obj.setInt("chartId", pairItem.getInt("chartId"))
                            }
                        } catch (ex: Exception) {
                            // A failing widget row is logged and left with chartId 0 while the
                            // rest of the rows continue.
                            ex.printStackTrace()
                        }
                    }

            oldVersion++
        }

        if (oldVersion == 20L) {
            // Both new columns are required, so existing ticker rows read 0; the table itself is
            // dropped two steps later.
            val tickerItem = schema.get("TickerDataItem")
            tickerItem?.addField("accuracy", Int::class.javaPrimitiveType!!)
                    ?.addField("percent30d", Float::class.javaPrimitiveType!!)

            oldVersion++
        }

        if (oldVersion == 21L) {
            // percent1m is a required float, so existing pairs read 0 until rewritten.
            val pairItem = schema.get("PairItem")
            pairItem?.addField("percent1m", Float::class.javaPrimitiveType!!)

            val tickerItem = schema.get("TickerDataItem")
            // Separate ?. calls mean a missing TickerDataItem skips both removals.
            tickerItem?.removeField("priceBtc")
            tickerItem?.removeField("mCapUsd")

            oldVersion++
        }
        // Dropping TickerDataItem discards the rows that steps 20 and 21 reshaped.
        if (oldVersion == 22L) {
            schema.remove("TickerDataItem")
            oldVersion++
        }

        // Repeats the step 18 conversion, guarded so it only acts on notifications whose id column
        // is still a string.
        if (oldVersion == 23L) {
            val notificationDataModel = schema.get("NotificationData")
            // A missing NotificationData table skips the whole step but the version still
            // advances.
            if (notificationDataModel != null) {
                // same conversion as version 18, for notifications still keyed by string id
                if (notificationDataModel.getFieldType("id") == RealmFieldType.STRING) {
                    var idForNotification = 1
                    notificationDataModel.addField("coinId", String::class.java)
                            .setNullable("coinId", false)
                            .addField("compareForMore", Float::class.javaPrimitiveType!!)
                            .addField("compareForLess", Float::class.javaPrimitiveType!!)
                            .addField("temp_id", Int::class.javaPrimitiveType!!)
                            .setNullable("name", false)
                            .setNullable("symbol", false)
                            .addField("serverId", Int::class.javaPrimitiveType!!)
                            .transform { obj ->
                                try {
                                    // Same counter pattern as step 18: ids start at 1 and are
                                    // assigned before any later line can throw, keeping them
                                    // unique for addPrimaryKey.
                                    obj.setInt("temp_id", idForNotification)
                                    idForNotification++
                                    obj.setString("coinId", obj.get<Any>("id") as String)
                                    // Same mapping as step 18: type 1 to compareForMore, 2 to
                                    // compareForLess, 3 to both, anything else leaves both at 0.
                                    when (obj.getInt("type")) {
                                        1 -> {
                                            val compareSum = obj.getString("compareSum")
                                            obj.setFloat("compareForMore", getFloatPrice(compareSum))
                                        }
                                        2 -> {
                                            val compareSum = obj.getString("compareSum")
                                            obj.setFloat("compareForLess", getFloatPrice(compareSum))
                                        }
                                        3 -> {
                                            val compareMoreStr = obj.getString("compareSum")
                                            obj.setFloat("compareForMore", getFloatPrice(compareMoreStr))

                                            val compareLessStr = obj.getString("compareSum2")
                                            obj.setFloat("compareForLess", getFloatPrice(compareLessStr))
                                        }
                                    }
                                } catch (ex: Exception) {
                                    // Errors for a single row are logged and that row keeps its
                                    // partly filled values.
                                    ex.printStackTrace()
                                }
                            }
                            .removeField("id")
                            .renameField("temp_id", "id")
                            .addPrimaryKey("id")
                            .removeField("compareSum")
                            .removeField("compareSum2")
                            .removeField("type")
                }
            }
            oldVersion++
        }

        if (oldVersion == 24L) {

            // MarketsRequestData has no primary key; its cid, timeStamp and isEmpty columns are
            // required primitives.
            schema.create("MarketsRequestData")
                    .addField("cid", Int::class.javaPrimitiveType)
                    .addField("symbol", String::class.java).setNullable("symbol", false)
                    .addField("timeStamp", Long::class.javaPrimitiveType)
                    .addField("isEmpty", Boolean::class.javaPrimitiveType)

            // Each removal is its own ?. call, so a missing CoinInfoDb skips all seven.
            val coinInfoModel = schema.get("CoinInfoDb")
            coinInfoModel?.removeField("technicalDoc")
            coinInfoModel?.removeField("messageBoard")
            coinInfoModel?.removeField("announcement")
            coinInfoModel?.removeField("chat")
            coinInfoModel?.removeField("tagNames")
            coinInfoModel?.removeField("tagGroups")
            coinInfoModel?.removeField("tags")

            oldVersion++
        }
        // NotificationData is dropped entirely here, so the rows converted in steps 18 and 23 are
        // not kept past this version.
        if (oldVersion == 25L) {
            schema.remove("NotificationData")
            // The pattern is day.month.year with numbers only, parsed in the device's default time
            // zone; the single formatter is shared by every row in the transform.
            val format = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)

            val portfolioItemRealmModel = schema.get("PortfolioItem")
            // purchaseDate_tmp is filled while purchaseDate still exists, and only after the
            // transform are the old columns removed and the rest renamed.
            portfolioItemRealmModel?.addField("purchaseDate_tmp", Long::class.javaPrimitiveType)?.transform { obj ->
                val purchaseDateString = obj.getString("purchaseDate")
                // A date that fails to parse, or a null purchaseDate, falls into the catch and is
                // stored as the current time, so the value written is never null.
                val dateInMilliseconds = try {
                    val date = format.parse(purchaseDateString)
                    (date?.time ?: System.currentTimeMillis())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    System.currentTimeMillis()
                }
                // Milliseconds since the epoch go into a required long column, later renamed
                // transactionDate.
                obj.setLong("purchaseDate_tmp", dateInMilliseconds)
            }
                    ?.removeField("purchaseDate")
                    ?.removeField("coinId")
                    ?.renameField("chartId", "cid")
                    ?.renameField("amount", "quantity")
                    ?.renameField("purchasePrice", "totalCost")
                    ?.renameField("purchaseCurrency", "transactionCurrency")
                    ?.renameField("purchaseDate_tmp", "transactionDate")
                    ?.renameField("alternativeCurrency", "portfolioCurrency")
                    ?.renameField("alternativePrice", "totalCostInPortfolioCurrency")
            // After this step, cid is the only coin reference on a portfolio row, since coinId was
            // removed above.
            oldVersion++
        }

        // Version 26 rewrites only numeric values: a quantity or totalCost that is NaN or infinite
        // becomes 0.0, while a finite value such as 2.5 stays unchanged.
        if (oldVersion == 26L){
            val portfolioItemRealmModel = schema.get("PortfolioItem")
            // Unlike earlier transforms this one has no try, so an exception while reading a row
            // is not caught here.
            portfolioItemRealmModel?.transform { obj ->
                val quantity = obj.getDouble("quantity")

                if (quantity.isNaN() || quantity.isInfinite()) obj.setDouble("quantity", 0.00)

                val totalCost = obj.getDouble("totalCost")

                if (totalCost.isNaN() || totalCost.isInfinite()) obj.setDouble("totalCost", 0.00)
            }
        }

        // DynamicRealm exposes an editable schema
    }

}

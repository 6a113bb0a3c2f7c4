/*
 * Upgrades a stored Realm schema one version at a time, with a single migrate call carrying a
 * database from its old version through every later step. A local counter starts at oldVersion and
 * passes through a chain of if-blocks. Each block applies the changes for exactly one version and
 * bumps the counter, so the next block fires in the same call; a file at version 5 runs blocks 5
 * through 21 in order. Most steps only add, drop or tighten columns or classes. Steps 8, 18 and 19
 * also rewrite row data through transform, and step 19 reads classes that steps 16 and 17 create.
 */
package com.gallarix.cryptocyrrency.data

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import utils.CompareSumConverter

class MyMigration : RealmMigration {

    companion object {
        /**
         * One past the highest version handled below (21). A further schema step would add a block
         * for 22 and raise this value together with it.
         */
        const val SCHEMA_REALM: Int = 22
    }

    /**
     * newVersion is never read, so how far the chain goes depends only on oldVersion. An
     * oldVersion of 0, or 22 and above, matches no block and leaves the schema untouched.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        // Mutable copy so each block can advance it. Every block tests with == and the blocks
        // appear in ascending order, so each one runs at most once per call.
        var schemaVersion = oldVersion

        // Version 1 creates NotificationData and WidgetListObject only when the class is absent,
        // so a file that already holds either keeps it unchanged.
        if (schemaVersion == 1L) {
            if (schema.get("NotificationData") == null) {
                schema.create("NotificationData")
                        .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                        .addField("name", String::class.java)
                        .addField("symbol", String::class.java)
                        .addField("compareSum", String::class.java)
                        .addField("compareSum2", String::class.java)
                        .addField("type", Integer.TYPE)
                        .addField("interval", Integer.TYPE)
                        .addField("repeat", java.lang.Boolean.TYPE)
                        .addField("active", java.lang.Boolean.TYPE)
            }
            if (schema.get("WidgetListObject") == null) {
                schema.create("WidgetListObject")
                        .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                        .addField("coinId", String::class.java)
                        .addField("widgetId", Integer.TYPE)
                        .addField("position", Integer.TYPE)
            }
            schemaVersion++
        }
        // Version 2 adds PortfolioItem with an int primary key. Unlike step 1, this create is not
        // guarded by a presence check.
        if (schemaVersion == 2L) {
            schema.create("PortfolioItem")
                    .addField("id", Integer.TYPE, FieldAttribute.PRIMARY_KEY)
                    .addField("coinId", String::class.java)
                    .addField("amount", java.lang.Double.TYPE)
                    .addField("purchasePrice", java.lang.Double.TYPE)
                    .addField("purchaseCurrency", String::class.java)
                    .addField("purchaseDate", String::class.java)
                    .addField("portfolioId", Integer.TYPE)
            schemaVersion++
        }
        // Version 3 adds currency columns. The reassignments only feed each addField result into
        // the next call on the same class schema.
        if (schemaVersion == 3L) {
            var objectSchema = schema.get("WidgetListObject")
            if (objectSchema != null) {
                objectSchema = objectSchema.addField("currency", String::class.java)
            }
            objectSchema = schema.get("NotificationData")
            if (objectSchema != null) {
                objectSchema = objectSchema.addField("isNeedSound", java.lang.Boolean.TYPE)
                objectSchema.addField("currency", String::class.java)
            }
            objectSchema = schema.get("GlobalTicker")
            if (objectSchema != null) {
                // The EUR price and volume are stored as Strings, while the market cap is a
                // double, matching the USD-era pattern used in later steps.
                objectSchema = objectSchema.addField("price_eur", String::class.java)
                objectSchema = objectSchema.addField("_24h_volume_eur", String::class.java)
                objectSchema.addField("market_cap_eur", java.lang.Double.TYPE)
            }
            schemaVersion++
        }
        // Version 4 adds Rates, with one double column per currency code keyed by a String id.
        // Step 17 drops this class again.
        if (schemaVersion == 4L) {
            schema.create("Rates")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("aUD", java.lang.Double.TYPE)
                    .addField("bGN", java.lang.Double.TYPE)
                    .addField("bRL", java.lang.Double.TYPE)
                    .addField("cAD", java.lang.Double.TYPE)
                    .addField("cHF", java.lang.Double.TYPE)
                    .addField("cNY", java.lang.Double.TYPE)
                    .addField("cZK", java.lang.Double.TYPE)
                    .addField("dKK", java.lang.Double.TYPE)
                    .addField("gBP", java.lang.Double.TYPE)
                    .addField("hKD", java.lang.Double.TYPE)
                    .addField("hRK", java.lang.Double.TYPE)
                    .addField("hUF", java.lang.Double.TYPE)
                    .addField("iDR", java.lang.Double.TYPE)
                    .addField("iLS", java.lang.Double.TYPE)
                    .addField("iNR", java.lang.Double.TYPE)
                    .addField("jPY", java.lang.Double.TYPE)
                    .addField("kRW", java.lang.Double.TYPE)
                    .addField("mXN", java.lang.Double.TYPE)
                    .addField("mYR", java.lang.Double.TYPE)
                    .addField("nOK", java.lang.Double.TYPE)
                    .addField("nZD", java.lang.Double.TYPE)
                    .addField("pHP", java.lang.Double.TYPE)
                    .addField("pLN", java.lang.Double.TYPE)
                    .addField("rON", java.lang.Double.TYPE)
                    .addField("rUB", java.lang.Double.TYPE)
                    .addField("sEK", java.lang.Double.TYPE)
                    .addField("sGD", java.lang.Double.TYPE)
                    .addField("tHB", java.lang.Double.TYPE)
                    .addField("tRY", java.lang.Double.TYPE)
                    .addField("zAR", java.lang.Double.TYPE)
                    .addField("eUR", java.lang.Double.TYPE)

            schemaVersion++
        }
        // Version 5 adds the ETH price, volume and market-cap columns to GlobalTicker, using the
        // same String/String/double layout as step 3.
        if (schemaVersion == 5L) {
            var objectSchema = schema.get("GlobalTicker")
            if (objectSchema != null) {
                objectSchema = objectSchema.addField("price_eth", String::class.java)
                objectSchema = objectSchema.addField("_24h_volume_eth", String::class.java)
                objectSchema.addField("market_cap_eth", java.lang.Double.TYPE)
            }
            schemaVersion++
        }
        // Version 6 tags portfolio entries with an exchange and adds ExmoItem. ExmoItem is removed
        // again in step 16.
        if (schemaVersion == 6L) {
            var objectSchema = schema.get("PortfolioItem")
            if (objectSchema != null) {
                objectSchema = objectSchema.addField("exchangeName", String::class.java)
            }
            schema.create("ExmoItem")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("lastPrice", String::class.java)
                    .addField("updated", java.lang.Long.TYPE)
            schemaVersion++
        }
        // Version 7 adds the JPY column trio to GlobalTicker.
        if (schemaVersion == 7L) {
            var objectSchema = schema.get("GlobalTicker")
            if (objectSchema != null) {
                objectSchema = objectSchema.addField("price_jpy", String::class.java)
                objectSchema = objectSchema.addField("_24h_volume_jpy", String::class.java)
                objectSchema.addField("market_cap_jpy", java.lang.Double.TYPE)
            }
            schemaVersion++
        }
        // Version 8 turns rank into an int. It cannot be retyped in place, so it is rebuilt
        // through a temporary column.
        if (schemaVersion == 8L) {
            var objectSchema = schema.get("GlobalTicker")
            if (objectSchema != null) {
                // Converts the String rank into an int field of the same name
                objectSchema = objectSchema.addField("rank_temp", Integer.TYPE)
                // Parses each row's rank string; "12" becomes 12. A value Integer.valueOf rejects,
                // such as null or "n/a", is only logged, and that row keeps rank_temp at its
                // default of 0.
                objectSchema = objectSchema.transform { obj ->
                    val oldType = obj.getString("rank")
                    try {
                        obj.setInt("rank_temp", Integer.valueOf(oldType))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (objectSchema != null) {
                    // The String rank is dropped only after every row has been copied. The rename
                    // then lets readers of "rank" get the int.
                    objectSchema = objectSchema.removeField("rank")
                }
                if (objectSchema != null) {
                    objectSchema.renameField("rank_temp", "rank")
                }
            }

            // MarketItemSummary is created here and removed again in step 16.
            schema.create("MarketItemSummary")
                    .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("lastPrice", String::class.java)
                    .addField("low", String::class.java)
                    .addField("high", String::class.java)
                    .addField("absolutePercentage", java.lang.Double.TYPE)
                    .addField("percentage", java.lang.Double.TYPE)
                    .addField("timeStamp", java.lang.Long.TYPE)
                    .addField("exchangeName", String::class.java)
                    .addField("symbol", String::class.java)
                    .addField("currency", String::class.java)
                    .addField("pair", String::class.java)
            schemaVersion++
        }
        // Version 9 adds UAH and CAD columns to GlobalTicker and a uAH rate to Rates. Step 4
        // created Rates without that currency.
        if (schemaVersion == 9L) {
            var objectSchema = schema.get("GlobalTicker")
            if (objectSchema != null) {
                objectSchema = objectSchema.addField("price_uah", String::class.java)
                objectSchema = objectSchema.addField("_24h_volume_uah", String::class.java)
                objectSchema = objectSchema.addField("market_cap_uah", java.lang.Double.TYPE)
                objectSchema = objectSchema.addField("price_cad", String::class.java)
                objectSchema = objectSchema.addField("_24h_volume_cad", String::class.java)
                objectSchema.addField("market_cap_cad", java.lang.Double.TYPE)
            }
            objectSchema = schema.get("Rates")
            if (objectSchema != null) {
                objectSchema = objectSchema.addField("uAH", java.lang.Double.TYPE)
            }
            schemaVersion++
        }
        // Version 10 adds the GBP column trio to GlobalTicker.
        if (schemaVersion == 10L) {
            var objectSchema = schema.get("GlobalTicker")
            if (objectSchema != null) {
                objectSchema = objectSchema.addField("price_gbp", String::class.java)
                objectSchema = objectSchema.addField("_24h_volume_gbp", String::class.java)
                objectSchema.addField("market_cap_gbp", java.lang.Double.TYPE)
            }
            schemaVersion++
        }
        // Version 11 adds an int chartId to GlobalTicker; existing rows start at 0.
        if (schemaVersion == 11L) {
            var objectSchema = schema.get("GlobalTicker")
            if (objectSchema != null) {
                objectSchema.addField("chartId", Integer.TYPE)
            }
            schemaVersion++
        }
        // Version 12 adds maxSupply to GlobalTicker as a String.
        if (schemaVersion == 12L) {
            var objectSchema = schema.get("GlobalTicker")
            if (objectSchema != null) {
                objectSchema.addField("maxSupply", String::class.java)
            }
            schemaVersion++
        }
        // Version 13 adds a double price column to GlobalTicker, makes NotificationData.currency
        // required, gives notifications a chartId, and creates NotificationValue.
        // NotificationValue is dropped in step 16.
        if (schemaVersion == 13L) {
            var objectSchema = schema.get("GlobalTicker")
            if (objectSchema != null) {
                objectSchema.addField("priceInCurrentCurrency", java.lang.Double.TYPE)
            }
            objectSchema = schema.get("NotificationData")
            if (objectSchema != null) {
                // Nested so chartId is added only to the schema returned after currency has been
                // made non-nullable.
                objectSchema = objectSchema.setNullable("currency", false)
                if (objectSchema != null) {
                    objectSchema.addField("chartId", Integer.TYPE)
                }
            }

            // Both String columns of NotificationValue are made required straight after creation,
            // so they can never hold null.
            schema.create("NotificationValue")
                    .addField("id", Integer.TYPE, FieldAttribute.PRIMARY_KEY)
                    .addField("coinId", String::class.java)
                    .addField("currency", String::class.java)
                    .addField("priceInTargetCurrency", java.lang.Float.TYPE)
                    .setNullable("coinId", false)
                    .setNullable("currency", false)
            schemaVersion++
        }
        // Version 14 adds widget appearance settings as ints, each starting at 0 on existing
        // widgets.
        if (schemaVersion == 14L) {
            var objectSchema = schema.get("WidgetListObject")
            if (objectSchema != null) {
                objectSchema = objectSchema.addField("transparency", Integer.TYPE)
                objectSchema = objectSchema.addField("color", Integer.TYPE)
                objectSchema = objectSchema.addField("percentage", Integer.TYPE)
                objectSchema.addField("textColor", Integer.TYPE)
            }
            schemaVersion++
        }
        // Version 15 adds CoinInfoDb keyed by chartId. Each String column is made non-nullable
        // immediately after it is added.
        if (schemaVersion == 15L) {
            val objectSchema = schema.create("CoinInfoDb")
                    .addField("chartId", Integer.TYPE, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String::class.java)
                    .setNullable("name", false)
                    .addField("description", String::class.java)
                    .setNullable("description", false)
                    .addField("symbol", String::class.java)
                    .setNullable("symbol", false)
                    .addField("website", String::class.java)
                    .setNullable("website", false)
                    .addField("technicalDoc", String::class.java)
                    .setNullable("technicalDoc", false)
                    .addField("twitter", String::class.java)
                    .setNullable("twitter", false)
                    .addField("reddit", String::class.java)
                    .setNullable("reddit", false)
                    .addField("messageBoard", String::class.java)
                    .setNullable("messageBoard", false)
                    .addField("announcement", String::class.java)
                    .setNullable("announcement", false)
                    .addField("chat", String::class.java)
                    .setNullable("chat", false)
                    .addField("explorer", String::class.java)
                    .setNullable("explorer", false)
                    .addField("sourceCode", String::class.java)
                    .setNullable("sourceCode", false)
                    .addField("tags", String::class.java)
                    .setNullable("tags", false)
                    .addField("tagNames", String::class.java)
                    .setNullable("tagNames", false)
                    .addField("tagGroups", String::class.java)
                    .setNullable("tagGroups", false)
                    .addField("category", String::class.java)
                    .setNullable("category", false)
            // Continues on the same class schema built above, adding the two time values as longs.
            objectSchema.addField("dateAdded", java.lang.Long.TYPE)
                    .addField("timeStamp", java.lang.Long.TYPE)
            schemaVersion++
        }
        // Version 16 gives widgets a second currency, creates PairItem, tightens PortfolioItem and
        // gains it an alternative currency and price, then deletes a batch of classes.
        if (schemaVersion == 16L) {
            var objectSchema = schema.get("WidgetListObject")
            if (objectSchema != null) {
                objectSchema.addField("secondCurrency", String::class.java)
            }
            // run only scopes the PairItem builder chain. Its id, coinId, currency and symbol are
            // all required Strings.
            run {
                val objectSchema1 = schema.create("PairItem")
                        .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                        .setNullable("id", false)
                        .addField("coinId", String::class.java)
                        .setNullable("coinId", false)
                        .addField("currency", String::class.java)
                        .setNullable("currency", false)
                        .addField("price", java.lang.Float.TYPE)
                        .addField("percent1h", java.lang.Float.TYPE)
                        .addField("percent1d", java.lang.Float.TYPE)
                        .addField("percent1w", java.lang.Float.TYPE)
                        .addField("chartId", Integer.TYPE)
                        .addField("symbol", String::class.java)
                        .setNullable("symbol", false)
            }
            // Each nested check continues the chain on the schema returned by the previous call.
            // alternativePrice is added only after alternativeCurrency has been made required.
            objectSchema = schema.get("PortfolioItem")
            if (objectSchema != null) {
                objectSchema = objectSchema.setNullable("coinId", false)
                if (objectSchema != null) {
                    objectSchema = objectSchema.setNullable("purchaseCurrency", false)
                    if (objectSchema != null) {
                        objectSchema = objectSchema.setNullable("purchaseDate", false)
                        if (objectSchema != null) {
                            objectSchema = objectSchema.addField("alternativeCurrency", String::class.java)
                            if (objectSchema != null) {
                                objectSchema = objectSchema.setNullable("alternativeCurrency", false)
                                if (objectSchema != null) {
                                    objectSchema.addField("alternativePrice", java.lang.Float.TYPE)
                                }
                            }
                        }
                    }
                }
            }
            // Removing a class drops its rows as well. Of these, ExmoItem, MarketItemSummary and
            // NotificationValue were created in steps 6, 8 and 13; the other four are not created
            // by any step here.
            schema.remove("ChartObject")
            schema.remove("CollectionModel")
            schema.remove("MarketItemSummary")
            schema.remove("RealmFloat")
            schema.remove("SettingsItem")
            schema.remove("ExmoItem")
            schema.remove("NotificationValue")
            schemaVersion++
        }
        // Version 17 introduces TickerDataItem, with a required String id, name and symbol and
        // numeric price and supply columns.
        if (schemaVersion == 17L) {
            run {
                val objectSchema = schema.create("TickerDataItem")
                        .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                        .setNullable("id", false)
                        .addField("chartId", Integer.TYPE)
                        .addField("name", String::class.java)
                        .setNullable("name", false)
                        .addField("rank", Integer.TYPE)
                        .addField("symbol", String::class.java)
                        .setNullable("symbol", false)
                        .addField("percent1h", java.lang.Float.TYPE)
                        .addField("percent24h", java.lang.Float.TYPE)
                        .addField("percent7d", java.lang.Float.TYPE)
                        .addField("priceUsd", java.lang.Double.TYPE)
                        .addField("priceBtc", java.lang.Double.TYPE)
                        .addField("priceInTargetCurrency", java.lang.Double.TYPE)
                        .addField("mCapUsd", java.lang.Double.TYPE)
                        .addField("mCapInCurrency", java.lang.Double.TYPE)
                        .addField("volumeInCurrency", java.lang.Double.TYPE)
                        .addField("circulatingSupply", java.lang.Double.TYPE)
                        .addField("totalSupply", java.lang.Double.TYPE)
                        .addField("maxSupply", java.lang.Double.TYPE)
                        .addField("secondPrice", java.lang.Float.TYPE)
            }
            // GlobalTicker and Rates are dropped without copying any of their rows into
            // TickerDataItem.
            schema.remove("GlobalTicker")
            schema.remove("Rates")
            schemaVersion++
        }
        if (schemaVersion == 18L) {
            var objectSchema = schema.get("NotificationData")
            if (objectSchema != null) {
                // The old String id becomes coinId; notifications get sequential int ids
                var idForNotification = 1
                // The chain adds the new columns, fills them row by row, then drops the String
                // primary key id. It renames temp_id to id, which leaves id indexed but no longer
                // the primary key. Finally it drops the old compareSum, compareSum2 and type
                // columns.
                objectSchema.addField("coinId", String::class.java).setNullable("coinId", false)
                        .addField("compareForMore", java.lang.Float.TYPE)
                        .addField("compareForLess", java.lang.Float.TYPE)
                        .addField("temp_id", Integer.TYPE)
                        .setNullable("name", false).setNullable("symbol", false)
                        .addField("serverId", Integer.TYPE)
                        .transform { obj ->
                            try {
                                // The counter is captured by the lambda and bumped once per row,
                                // so three notifications receive ids 1, 2 and 3 in transform
                                // order.
                                obj.setInt("temp_id", idForNotification)
                                idForNotification++
                                obj.setString("coinId", obj.get<String>("id") as String)
                                // type 1 fills only compareForMore from compareSum, and type 2
                                // fills only compareForLess. Type 3 fills both, from compareSum
                                // and compareSum2 respectively. Any other type leaves both
                                // thresholds at 0.
                                val type = obj.getInt("type")
                                when (type) {
                                    1 -> obj.setFloat("compareForMore", CompareSumConverter.convert(obj.getString("compareSum")))
                                    2 -> obj.setFloat("compareForLess", CompareSumConverter.convert(obj.getString("compareSum")))
                                    3 -> {
                                        obj.setFloat("compareForMore", CompareSumConverter.convert(obj.getString("compareSum")))
                                        obj.setFloat("compareForLess", CompareSumConverter.convert(obj.getString("compareSum2")))
                                    }
                                }
                            } catch (e: Exception) {
                                // A failure is only logged. Fields already set on that row stay
                                // set, and the rest keep their defaults.
                                e.printStackTrace()
                            }
                        }
                        .removeField("id")
                        .renameField("temp_id", "id")
                        .addIndex("id")
                        .removeField("compareSum")
                        .removeField("compareSum2")
                        .removeField("type")
            }
            schemaVersion++
        }
        // Version 19 adds percent thresholds to notifications and copies a chartId into portfolio
        // items and widgets by looking up rows in other classes.
        if (schemaVersion == 19L) {
            var objectSchema = schema.get("NotificationData")
            if (objectSchema != null) {
                objectSchema.addField("positivePercent", java.lang.Float.TYPE)
                        .addField("negativePercent", java.lang.Float.TYPE)
            }
            objectSchema = schema.get("PortfolioItem")
            if (objectSchema != null) {
                objectSchema.addField("chartId", Integer.TYPE)
                        .transform { obj ->
                            try {
                                // Matches TickerDataItem.id against the item's coinId, and a miss
                                // leaves chartId at 0. When the file started below 18, step 17
                                // created TickerDataItem empty in this same call, so every item
                                // keeps 0.
                                val dynamicRealmObject = realm.where("TickerDataItem").equalTo("id", obj.getString("coinId")).findFirst()
                                if (dynamicRealmObject != null) {
                                    obj.setInt("chartId", dynamicRealmObject.getInt("chartId"))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
            }
            objectSchema = schema.get("WidgetListObject")
            if (objectSchema != null) {
                // Each of these calls changes the WidgetListObject schema directly, so their
                // return values need not be kept.
                objectSchema.setNullable("currency", false)
                objectSchema.setNullable("id", false)
                objectSchema.setNullable("coinId", false)
                objectSchema
                        .addField("chartId", Integer.TYPE)
                        .transform { obj ->
                            try {
                                // Takes chartId from the first PairItem with the same coinId, and
                                // a miss leaves 0. A file that started below 17 gets PairItem from
                                // step 16 with no rows, so no widget finds a match.
                                val dynamicRealmObject = realm.where("PairItem")
                                        .equalTo("coinId", obj.getString("coinId")).findFirst()
                                if (dynamicRealmObject != null) {
                                    obj.setInt("chartId", dynamicRealmObject.getInt("chartId"))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
            }
            schemaVersion++
        }
        // Version 20 adds accuracy and a 30-day percent column to TickerDataItem.
        if (schemaVersion == 20L) {
            val objectSchema = schema.get("TickerDataItem")
            if (objectSchema != null) {
                objectSchema.addField("accuracy", Integer.TYPE)
                        .addField("percent30d", java.lang.Float.TYPE)
            }
            schemaVersion++
        }
        // Version 21 adds a one-month percent to PairItem and removes two columns from
        // TickerDataItem, reusing the same variable for both classes. As the last block, it has no
        // counter increment to follow.
        if (schemaVersion == 21L) {
            var pairItemSchema = schema.get("PairItem")
            if (pairItemSchema != null) {
                pairItemSchema.addField("percent1m", java.lang.Float.TYPE)
            }
            pairItemSchema = schema.get("TickerDataItem")
            if (pairItemSchema != null) {
                pairItemSchema.removeField("priceBtc")
                pairItemSchema.removeField("mCapUsd")
            }
        }

    }
}

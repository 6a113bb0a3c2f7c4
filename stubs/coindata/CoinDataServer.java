// Stands in for the app's remote data: the CryptoBiz API (https://cryptoapi.biz), CryptoCompare
// (https://min-api.cryptocompare.com), CoinGecko (https://api.coingecko.com) and the ForkLog RSS feed.
// One HTTP server on 127.0.0.1; every answer is computed from coins.json beside this file and the request.
package coindata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CoinDataServer {
    /** The URLs the app names; the system property "api.url." + url overrides each. */
    public static final String[] URLS = {"https://cryptoapi.biz", "https://min-api.cryptocompare.com",
            "https://api.coingecko.com", "https://forklog.com/feed/", "https://cryptoapi.biz/img/coins"};
    static final long DAY = 86400, ALERT_LIMIT = 20;

    static class Coin { int cid, platform; long tvl; String id, symbol, name, added, category; double price, volume;
        double[] supply, history; int[] tags; Map<String, String> info; List<List<Object>> pairs; int rank; }
    static class Tag { int id; String tag, name; }
    static class Item { long id; double hours_ago; String title, text, source, url; }
    static class Data { Map<String, Double> rates; int[] gas; double volume_change_24h; Map<String, String> exchanges;
        List<Tag> tags; List<Coin> coins; List<Item> news, rss; }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Data data;
    /**
     * Alerts live only in this map for the life of the process, keyed by the user id string, with
     * ids counted from 1 by each server; unlike the remote service, nothing here outlives a stop
     * or the end of the JVM.
     */
    private final Map<String, List<Map<String, Object>>> alerts = new LinkedHashMap<>();
    private int nextAlertId = 1;
    private HttpServer server;
    private String base;

    public CoinDataServer() throws IOException {
        InputStream in = CoinDataServer.class.getResourceAsStream("coins.json");
        if (in == null) in = new FileInputStream(System.getProperty("coindata.file", "stubs/coindata/coins.json"));
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { data = gson.fromJson(r, Data.class); }
        List<Coin> byCap = new ArrayList<>(data.coins);
        byCap.sort(Comparator.comparingDouble(this::mcap).reversed());
        for (int i = 0; i < byCap.size(); i++) byCap.get(i).rank = i + 1;
    }

    /** Starts on a free port of 127.0.0.1 and answers the base URL, e.g. http://127.0.0.1:40123 */
    public String start() throws IOException { return start(0); }

    public String start(int port) throws IOException {
        // Binds plain HTTP on the loopback address only, unlike the real services, which are
        // reached over HTTPS on their public hosts; callers must use the base URL this returns.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() { if (server != null) server.stop(0); }

    public String baseUrl() { return base; }

    /** Starts a server and points the app's API and feed URLs at it. */
    public static CoinDataServer startAndPointApp() throws IOException {
        CoinDataServer s = new CoinDataServer();
        String b = s.start();
        for (String u : URLS) System.setProperty("api.url." + u, b + u.replaceFirst("https://[^/]+", ""));
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new CoinDataServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    // ---- request dispatch ----
    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            Map<String, String> q = new HashMap<>();
            List<String> fields = new ArrayList<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                String k = URLDecoder.decode(kv[0], "UTF-8"), v = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                q.put(k, v);
                if (k.equals("fields")) fields.add(v);
            }
            JsonElement parsed = "POST".equals(ex.getRequestMethod())
                    ? JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) : null;
            JsonObject b = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/v3/coins/") && path.endsWith("/ohlc")) {
                Coin c = find(x -> x.id.equals(path.substring(14, path.length() - 5)));
                Double r = perUsd(q.get("vs_currency"));
                if (c == null || r == null) { code = 404; out = Map.of("error", c == null ? "coin not found" : "invalid vs_currency"); }
                else out = gecko(c, r, q.getOrDefault("days", "1"));
            } else if (path.equals("/feed/")) {
                byte[] xml = rss().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
                ex.sendResponseHeaders(200, xml.length);
                ex.getResponseBody().write(xml);
                ex.close();
                return;
            } else {
                out = route(path, q, fields, b);
                if (out == null) { code = 404; out = Map.of("error", "not found: " + path); }
            }
        } catch (Exception e) {
            code = e instanceof IllegalArgumentException || e instanceof NullPointerException ? 400 : 500;
            out = Map.of("error", String.valueOf(e.getMessage()));
        }
        byte[] json = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, json.length);
        ex.getResponseBody().write(json);
        ex.close();
    }

    private Object route(String path, Map<String, String> q, List<String> fields, JsonObject b) {
        long now = now();
        switch (path) {
            case "/currency/v3/get_list": {
                Integer platform = intOrNull(b, "platform"), tag = intOrNull(b, "tag_id");
                List<Coin> list = sorted(data.coins.stream().filter(c -> (platform == null || c.platform == platform)
                        && (tag == null || contains(c.tags, tag))).collect(Collectors.toList()), str(b, "sort"), str(b, "order"));
                int from = Math.max(0, b.get("from").getAsInt()), to = Math.min(list.size(), b.get("to").getAsInt());
                return items(from < to ? list.subList(from, to) : List.of(), str(b, "currency1"), str(b, "currency2"),
                        strings(b, "fields"), str(b, "sparkline"), false);
            }
            case "/currency/v3/get_by_cids": {
                List<Coin> list = new ArrayList<>();
                b.getAsJsonArray("c_ids").forEach(e -> { Coin c = find(x -> x.cid == e.getAsInt()); if (c != null) list.add(c); });
                JsonElement tags = b.get("isNeedTags");
                return items(list, str(b, "currency1"), str(b, "currency2"), strings(b, "fields"), str(b, "sparkline"),
                        tags != null && tags.getAsBoolean());
            }
            case "/currency/v3/search": {
                String s = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                return items(sorted(data.coins.stream().filter(c -> c.symbol.toLowerCase(Locale.ROOT).contains(s)
                        || c.name.toLowerCase(Locale.ROOT).contains(s)).collect(Collectors.toList()), q.get("sort"), q.get("order")),
                        q.get("currency1"), q.get("currency2"), null, null, false);
            }
            case "/new_coin/v3/get_all":
                return items(newest(30), q.get("currency1"), q.get("currency2"), null, null, false);
            case "/leaders/v3/get_all": {
                int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
                String cur = q.get("currency1");
                List<String> f = List.of("p_1h", "p_24h", "p_7d", "m1", "v1", "p_usd");
                List<Coin> up = sorted(data.coins, "percent_change_24h", "desc");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("gainerCoins", items(up.stream().filter(c -> pct(c, DAY) > 0).limit(limit).collect(Collectors.toList()), cur, null, f, null, false));
                Collections.reverse(up);
                m.put("loserCoins", items(up.stream().filter(c -> pct(c, DAY) < 0).limit(limit).collect(Collectors.toList()), cur, null, f, null, false));
                m.put("mostTradedCoins", items(sorted(data.coins, "volume_usd_24h", "desc").subList(0, Math.min(limit, data.coins.size())), cur, null, f, null, false));
                m.put("newCoins", items(newest(limit), cur, null, f, null, false));
                return m;
            }
            case "/coin_info": {
                Coin c = find(x -> x.symbol.equalsIgnoreCase(q.getOrDefault("symbol", "")));
                if (c == null) return null;
                Map<String, Object> m = new LinkedHashMap<>(c.info);
                m.put("name", c.name);
                m.put("symbol", c.symbol);
                m.put("category", c.category);
                m.put("cId", c.cid);
                m.put("dateAdded", added(c));
                return m;
            }
            case "/market_pair": {
                Coin c = find(x -> x.cid == Integer.parseInt(q.getOrDefault("c_id", "0")));
                Map<String, Object> d = new LinkedHashMap<>();
                List<Object> pairs = new ArrayList<>();
                if (c != null) {
                    d.put("id", c.cid); d.put("name", c.name); d.put("symbol", c.symbol);
                    for (List<Object> p : c.pairs) {
                        int exId = ((Number) p.get(0)).intValue();
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("market_pair_base", Map.of("currency_id", c.cid, "currency_symbol", c.symbol));
                        m.put("exchange", Map.of("id", exId, "name", data.exchanges.get(String.valueOf(exId))));
                        m.put("market_pair", c.symbol + "/" + p.get(1));
                        // each exchange quotes a little off the average price: a few basis points by exchange id
                        m.put("quote", Map.of("USD", Map.of("price", c.price * (1 + (exId - 3.5) * 0.0004),
                                "volume_24h", c.volume * ((Number) p.get(2)).doubleValue())));
                        pairs.add(m);
                    }
                }
                d.put("market_pairs", pairs);
                return Map.of("data", d);
            }
            case "/global_metrics": return global(fields);
            case "/news": {
                List<Item> news = new ArrayList<>(data.news);
                news.sort(Comparator.comparingDouble(n -> n.hours_ago));
                int from = Math.max(0, Integer.parseInt(q.getOrDefault("from", "0")));
                int to = Math.min(news.size(), Integer.parseInt(q.getOrDefault("to", "20")));
                List<Object> out = new ArrayList<>();
                for (Item n : from < to ? news.subList(from, to) : List.<Item>of()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", n.id); m.put("news_url", n.url); m.put("image_url", ""); m.put("type", "Article");
                    // The publication time is recomputed from hours_ago on each request, so in
                    // this stub an article's date moves forward with the clock, unlike a real news
                    // source whose dates stay fixed.
                    m.put("title", n.title); m.put("text", n.text); m.put("date", now - (long) (n.hours_ago * 3600));
                    m.put("source_name", n.source);
                    out.add(m);
                }
                return out;
            }
            case "/tag/get_list": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Tag t : data.tags) {
                    Map<String, Object> m = new LinkedHashMap<>(tag(t));
                    m.put("cap", (long) data.coins.stream().filter(c -> contains(c.tags, t.id)).mapToDouble(this::mcap).sum());
                    m.put("vol", (long) data.coins.stream().filter(c -> contains(c.tags, t.id)).mapToDouble(c -> c.volume).sum());
                    out.add(m);
                }
                String sort = q.getOrDefault("sort", "vol");
                Comparator<Map<String, Object>> cmp = sort.equals("name") || sort.equals("tag")
                        ? Comparator.comparing(m -> (String) m.get("tag")) : Comparator.comparingLong(m -> ((Number) m.get(sort.equals("cap") ? "cap" : sort.equals("id") ? "id" : "vol")).longValue());
                out.sort("desc".equals(q.get("order")) ? cmp.reversed() : cmp);
                return out;
            }
            case "/ohlc_metrics/get_by_ids": {
                Map<String, Object> m = new LinkedHashMap<>();
                long span = span(q.get("time"));
                b.getAsJsonArray("ids").forEach(e -> {
                    Coin c = find(x -> x.id.equals(e.getAsString()));
                    if (c != null && span > 0) m.put(c.id, series(c, span).stream().map(v -> round(v, 6)).collect(Collectors.toList()));
                });
                return m;
            }
            case "/ohlc_metrics/": {
                Coin c = find(x -> x.id.equals(q.get("id")));
                Double r = perUsd(q.get("currency"));
                long span = span(q.get("time"));
                List<Object> out = new ArrayList<>();
                if (c != null && r != null && span > 0) {
                    List<Double> s = series(c, span);
                    for (int i = 0; i < s.size(); i++)
                        out.add(Map.of("date", now - span + i * span / (s.size() - 1), "price", s.get(i) * r,
                                "volume", c.volume * r * span / DAY / (s.size() - 1)));
                }
                return out;
            }
            case "/ohlcv_historical": {
                Coin c = find(x -> x.cid == Integer.parseInt(q.getOrDefault("c_id", "0")));
                if (c == null) return Collections.singletonMap("data", null);
                String iv = q.getOrDefault("interval", "daily".equals(q.get("time_period")) ? "1d" : "1h");
                long step = Long.parseLong(iv.substring(0, iv.length() - 1)) * Map.of('m', 60L, 'h', 3600L, 'd', DAY).get(iv.charAt(iv.length() - 1));
                long start;
                try { start = utc("yyyy-MM-dd").parse(q.get("time_start")).getTime() / 1000; }
                catch (Exception e) { throw new IllegalArgumentException("bad time_start"); }
                int count = Math.min(2000, Integer.parseInt(q.getOrDefault("count", "100")));
                SimpleDateFormat ts = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                List<Object> quotes = new ArrayList<>();
                for (long t = start; t <= now && quotes.size() < count; t += step) {
                    double[] k = candle(c, t, step);
                    if (k == null) continue;
                    Map<String, Object> usd = new LinkedHashMap<>();
                    usd.put("open", k[0]); usd.put("high", k[1]); usd.put("low", k[2]); usd.put("close", k[3]);
                    // Volume here is the coin's 24h volume scaled by step over DAY, so every
                    // candle of one interval gets the same volume, unlike real per-candle trading
                    // volume.
                    usd.put("volume", (long) (c.volume * step / DAY)); usd.put("market_cap", (long) (k[3] * c.supply[0]));
                    usd.put("timestamp", ts.format(new Date(t * 1000)));
                    quotes.add(Map.of("quote", Map.of("USD", usd)));
                }
                return Map.of("data", Map.of("id", c.cid, "name", c.name, "symbol", c.symbol, "quotes", quotes));
            }
            case "/data/histominute": return histo(q, 60);
            case "/data/histohour": return histo(q, 3600);
            case "/data/histoday": return histo(q, DAY);
            case "/data/pricehistorical": {
                String f = q.getOrDefault("fsym", "").toUpperCase(Locale.ROOT);
                long t = q.containsKey("ts") ? Long.parseLong(q.get("ts")) : now;
                Double uf = usdAt(f, t);
                if (uf == null) return ccError("There is no data for the symbol " + f + " .");
                Map<String, Object> m = new LinkedHashMap<>();
                for (String ts : q.getOrDefault("tsyms", "").toUpperCase(Locale.ROOT).split(",")) {
                    Double ut = usdAt(ts, t);
                    if (ut != null && ut > 0) m.put(ts, round(uf / ut, 8));
                }
                return Map.of(f, m);
            }
            case "/notification/get_all": {
                // all the user's alerts, with or without cid: the app picks the coin's own and counts all against the limit
                synchronized (alerts) { return new ArrayList<>(alerts.getOrDefault(q.getOrDefault("userId", ""), List.of())); }
            }
            case "/notification/create":
            case "/notification/update": return saveAlert(b, path.endsWith("create"));
            case "/notification/delete": {
                int id = b.get("id").getAsInt();
                synchronized (alerts) {
                    for (List<Map<String, Object>> l : alerts.values())
                        if (l.removeIf(a -> a.get("id").equals(id))) return alertAnswer(null, null);
                }
                return alertAnswer(null, "NOT_FOUND");
            }
            default: return null;
        }
    }

    // ---- CryptoBiz items ----
    private List<Object> items(List<Coin> list, String cur1, String cur2, Collection<String> fields, String spark, boolean tags) {
        Double r1 = perUsd(cur1), r2 = cur2 == null ? null : perUsd(cur2);
        if (r1 == null || (cur2 != null && r2 == null)) throw new IllegalArgumentException("unknown currency " + (r1 == null ? cur1 : cur2));
        long span = span(spark);
        List<Object> out = new ArrayList<>();
        for (Coin c : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("c_id", c.cid); m.put("id", c.id); m.put("name", c.name); m.put("symbol", c.symbol); m.put("rank", c.rank);
            m.put("p1", c.price * r1);
            if (r2 != null) m.put("p2", c.price * r2);
            Predicate<String> want = f -> fields == null || fields.contains(f);
            if (want.test("p_1h")) m.put("p_1h", pct(c, 3600));
            if (want.test("p_24h")) m.put("p_24h", pct(c, DAY));
            if (want.test("p_7d")) m.put("p_7d", pct(c, 7 * DAY));
            if (want.test("p_30d")) m.put("p_30d", pct(c, 30 * DAY));
            if (want.test("m1")) m.put("m1", mcap(c) * r1);
            if (want.test("v1")) m.put("v1", c.volume * r1);
            if (want.test("s")) m.put("s", c.supply[0]);
            if (want.test("t_s")) m.put("t_s", c.supply[1]);
            if (want.test("m_s")) m.put("m_s", c.supply[2]);
            if (want.test("p_usd")) m.put("p_usd", c.price);
            if (want.test("tvl")) m.put("tvl", c.tvl);
            if (span > 0) m.put("chart", series(c, span).stream().map(v -> Math.round(v / c.price * 1e6)).collect(Collectors.toList()));
            if (tags) m.put("tags", data.tags.stream().filter(t -> contains(c.tags, t.id)).map(this::tag).collect(Collectors.toList()));
            out.add(m);
        }
        return out;
    }

    private List<Coin> sorted(List<Coin> list, String sort, String order) {
        Comparator<Coin> cmp;
        switch (sort == null ? "rank" : sort) {
            case "name": cmp = Comparator.comparing(c -> c.name); break;
            case "symbol": cmp = Comparator.comparing(c -> c.symbol); break;
            case "market_cap_usd": cmp = Comparator.comparingDouble(this::mcap); break;
            case "price_usd": cmp = Comparator.comparingDouble(c -> c.price); break;
            case "volume_usd_24h": cmp = Comparator.comparingDouble(c -> c.volume); break;
            case "percent_change_1h": cmp = Comparator.comparingDouble(c -> pct(c, 3600)); break;
            case "percent_change_24h": cmp = Comparator.comparingDouble(c -> pct(c, DAY)); break;
            case "percent_change_7d": cmp = Comparator.comparingDouble(c -> pct(c, 7 * DAY)); break;
            case "percent_change_30d": cmp = Comparator.comparingDouble(c -> pct(c, 30 * DAY)); break;
            default: cmp = Comparator.comparingInt(c -> c.rank);
        }
        List<Coin> out = new ArrayList<>(list);
        out.sort("desc".equals(order) ? cmp.reversed() : cmp);
        return out;
    }

    private List<Coin> newest(int n) {
        return data.coins.stream().sorted(Comparator.comparing((Coin c) -> c.added).reversed()).limit(n).collect(Collectors.toList());
    }

    private Map<String, Object> global(List<String> fields) {
        double cap = 0, vol = 0, cap24 = 0;
        for (Coin c : data.coins) { cap += mcap(c); vol += c.volume; cap24 += c.supply[0] * at(c, now() - DAY); }
        List<Coin> defi = data.coins.stream().filter(c -> contains(c.tags, tagId("defi"))).collect(Collectors.toList());
        double dCap = defi.stream().mapToDouble(this::mcap).sum();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_m_c", cap); m.put("total_mc_p", dec((cap / cap24 - 1) * 100));
        m.put("total_v", vol); m.put("total_v_p", data.volume_change_24h);
        m.put("btc_d", dec(mcap(find(c -> c.symbol.equals("BTC"))) / cap * 100));
        m.put("eth_d", dec(mcap(find(c -> c.symbol.equals("ETH"))) / cap * 100));
        m.put("gas_low", data.gas[0]); m.put("gas_avg", data.gas[1]); m.put("gas_high", data.gas[2]);
        if (fields.contains("dm")) m.put("defi_market_cap", dCap);
        if (fields.contains("dv")) m.put("defi_volume_24h", defi.stream().mapToDouble(c -> c.volume).sum());
        if (fields.contains("dt")) m.put("defi_tvl", defi.stream().mapToDouble(c -> c.tvl).sum());
        if (fields.contains("dd")) m.put("defi_dominance", dec(dCap / cap * 100));
        if (fields.contains("di")) defi.stream().max(Comparator.comparingDouble(this::mcap)).ifPresent(c -> m.put("defi_dominance_item", c.name));
        if (fields.contains("ddm")) {
            Map<String, String> t = new LinkedHashMap<>();
            for (Coin c : sorted(data.coins, "rank", "asc")) t.put(c.symbol, String.valueOf(dec(mcap(c) / cap * 100)));
            m.put("dominance_table", t);
        }
        return m;
    }

    // ---- price alerts, stored per OneSignal user id ----
    private Object saveAlert(JsonObject b, boolean create) {
        String user = str(b, "one_signal_user_id");
        Coin c = find(x -> x.cid == b.get("c_id").getAsInt());
        if (c == null) return alertAnswer(null, "COIN_NOT_FOUND");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", create ? 0 : b.get("id").getAsInt());
        a.put("c_id", c.cid); a.put("app_id", c.id); a.put("name", c.name); a.put("symbol", c.symbol);
        a.put("repeating", b.get("repeating").getAsBoolean());
        a.put("is_active", b.get("is_active").getAsBoolean());
        a.put("compare_price_for_more", num(b, "compare_price_for_more", 0));
        a.put("compare_price_for_less", num(b, "compare_price_for_less", 0));
        a.put("currency", str(b, "currency"));
        a.put("positive_percent", num(b, "positive_percent", null));
        a.put("negative_percent", num(b, "negative_percent", null));
        a.put("interval", b.has("interval") && !b.get("interval").isJsonNull() ? b.get("interval").getAsInt() : 0);
        synchronized (alerts) {
            List<Map<String, Object>> list = alerts.computeIfAbsent(user, k -> new ArrayList<>());
            int idx = -1;
            for (int i = 0; i < list.size(); i++) if (list.get(i).get("id").equals(a.get("id"))) idx = i;
            if (!create && idx < 0) return alertAnswer(null, "NOT_FOUND");
            if ((boolean) a.get("is_active") && list.stream().filter(x -> (boolean) x.get("is_active") && !x.get("id").equals(a.get("id"))).count() >= ALERT_LIMIT)
                return alertAnswer(null, "LIMIT_REACHED");
            if (create) { a.put("id", nextAlertId++); list.add(a); } else list.set(idx, a);
            return alertAnswer((Integer) a.get("id"), null);
        }
    }

    private static Map<String, Object> alertAnswer(Integer id, String error) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("createdId", id);
        m.put("error", error);
        return m;
    }

    // ---- CryptoCompare and CoinGecko ----
    private Object histo(Map<String, String> q, long unit) {
        String f = q.getOrDefault("fsym", "").toUpperCase(Locale.ROOT), ts = q.getOrDefault("tsym", "").toUpperCase(Locale.ROOT);
        String e = q.get("e");
        Coin c = find(x -> x.symbol.equals(f));
        Double r = perUsd(ts);
        if (c == null || r == null || f.equals(ts) || (e != null && c.pairs.stream().noneMatch(p -> data.exchanges.get(String.valueOf(((Number) p.get(0)).intValue())).equalsIgnoreCase(e))))
            return ccError((e == null ? "CCCAGG" : e) + " market does not exist for this coin pair (" + f + "-" + ts + ")");
        long step = unit * Math.max(1, Integer.parseInt(q.getOrDefault("aggregate", "1"))), now = now(), end = now - now % step;
        long start = "true".equals(q.get("allData")) ? start(c) - start(c) % step
                : end - Math.min(2000, Integer.parseInt(q.getOrDefault("limit", "30"))) * step;
        List<Object> rows = new ArrayList<>();
        for (long t = start; t <= end; t += step) {
            double[] k = candle(c, t, step);
            if (k == null) k = new double[4];
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("time", t); m.put("high", k[1] * r); m.put("low", k[2] * r); m.put("open", k[0] * r); m.put("close", k[3] * r);
            // As in the other candle answers, volume is an even share of the 24h volume, for
            // example volume/24 for an hourly row, rather than real traded volume, and it is 0 for
            // rows before the history.
            m.put("volumefrom", k[3] > 0 ? c.volume / c.price * step / DAY : 0);
            m.put("volumeto", k[3] > 0 ? c.volume * r * step / DAY : 0);
            rows.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Response", "Success"); m.put("Message", ""); m.put("Type", 100); m.put("Data", rows);
        return m;
    }

    private static Map<String, Object> ccError(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Response", "Error"); m.put("Message", message); m.put("Type", 2); m.put("Data", List.of());
        return m;
    }

    private Object gecko(Coin c, double r, String days) {
        long now = now(), span = "max".equals(days) ? now - start(c) : Math.max(1, (long) Double.parseDouble(days)) * DAY;
        long step = span <= 2 * DAY ? 1800 : span <= 30 * DAY ? 4 * 3600 : 4 * DAY, end = now - now % step;
        List<Object> rows = new ArrayList<>();
        for (long t = end - span / step * step; t <= end; t += step) {
            double[] k = candle(c, t - step, step);
            if (k != null) rows.add(List.of(t * 1000, k[0] * r, k[1] * r, k[2] * r, k[3] * r));
        }
        return rows;
    }

    // ---- RSS feed ----
    private String rss() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>ForkLog</title><link>" + base + "/feed/</link><description>Crypto news</description>\n");
        // As with the news endpoint, each item's pubDate is now minus hours_ago at the moment of
        // the request, so feed dates shift with the clock instead of staying fixed as in a real
        // feed.
        data.rss.stream().sorted(Comparator.comparingDouble(i -> i.hours_ago)).forEach(i -> s.append("<item><title>").append(xml(i.title))
                .append("</title><link>").append(xml(i.url)).append("</link><pubDate>")
                .append(f.format(new Date((now() - (long) (i.hours_ago * 3600)) * 1000))).append("</pubDate><description>")
                .append(xml("<p>" + i.text + "</p>")).append("</description></item>\n"));
        return s.append("</channel></rss>\n").toString();
    }

    private static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // ---- prices from the daily history ----
    private static long now() { return System.currentTimeMillis() / 1000; }

    /** Time of the first daily close: history ends with the close of the latest UTC midnight. */
    private static long start(Coin c) { long now = now(); return now - now % DAY - (c.history.length - 1) * DAY; }

    /** USD price at time t: the daily closes joined by a deterministic wave, the current price now; 0 before the history. */
    private static double at(Coin c, long t) {
        long now = now(), t0 = start(c);
        double[] h = c.history;
        int n = h.length;
        if (t >= now) return c.price;
        if (t < t0) return 0;
        int i = (int) Math.min(n - 1, (t - t0) / DAY);
        long ta = t0 + i * DAY, tb = i == n - 1 ? now : ta + DAY;
        double a = h[i], b = i == n - 1 ? c.price : h[i + 1], f = (t - ta) / (double) (tb - ta);
        // Prices come only from the fixed daily closes in the data file, the current price and
        // this sine wave seeded by day index and cid, never from trading. Because sin(PI*f) is 0
        // at f = 0 and f = 1, the wave vanishes at each daily close, so closes match the table
        // exactly. Between closes, the price can stray by up to a quarter of the day's move.
        return a + (b - a) * f + 0.25 * Math.abs(b - a) * Math.sin(Math.PI * f) * Math.sin(10 * Math.PI * f + i + c.cid);
    }

    /** Open, high, low, close in USD of [t, t + step), or null before the history. */
    private static double[] candle(Coin c, long t, long step) {
        double o = at(c, t), m = at(c, t + step / 2), cl = at(c, Math.min(t + step, now()));
        if (o <= 0 || cl <= 0) return null;
        return new double[]{o, Math.max(o, Math.max(m, cl)), Math.min(o, Math.min(m, cl)), cl};
    }

    /** 25 USD prices evenly over the span ending now. */
    private static List<Double> series(Coin c, long span) {
        long now = now();
        List<Double> s = new ArrayList<>();
        for (int i = 0; i <= 24; i++) s.add(at(c, now - span + i * span / 24));
        return s;
    }

    private static long span(String time) {
        if (time == null) return 0;
        switch (time) { case "hour": return 3600; case "daily": return DAY; case "week": return 7 * DAY; case "month": return 30 * DAY; default: return 0; }
    }

    private static double pct(Coin c, long secs) {
        double p = at(c, now() - secs);
        return p > 0 ? dec((c.price / p - 1) * 100) : 0;
    }

    private double mcap(Coin c) { return c.price * c.supply[0]; }

    /** Units of the currency (fiat or coin symbol, any case) per US dollar, null if unknown. */
    private Double perUsd(String cur) {
        if (cur == null) return null;
        String u = cur.toUpperCase(Locale.ROOT);
        if (data.rates.containsKey(u)) return data.rates.get(u);
        Coin c = find(x -> x.symbol.equals(u));
        return c == null ? null : 1 / c.price;
    }

    /** USD value of one unit at time t; a coin's first close stands for the time before its history. */
    private Double usdAt(String sym, long t) {
        if (data.rates.containsKey(sym)) return 1 / data.rates.get(sym);
        Coin c = find(x -> x.symbol.equals(sym));
        return c == null ? null : at(c, Math.max(t, start(c)));
    }

    private Coin find(Predicate<Coin> p) { return data.coins.stream().filter(p).findFirst().orElse(null); }

    private long added(Coin c) {
        try { return utc("yyyy-MM-dd").parse(c.added).getTime() / 1000; } catch (Exception e) { return 0; }
    }

    private int tagId(String tag) { return data.tags.stream().filter(t -> t.tag.equals(tag)).findFirst().map(t -> t.id).orElse(-1); }

    private Map<String, Object> tag(Tag t) { return Map.of("id", t.id, "tag", t.tag, "name", t.name); }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static boolean contains(int[] a, int v) { for (int x : a) if (x == v) return true; return false; }

    /** v to the given significant digits. */
    private static double round(double v, int digits) {
        return v == 0 || Double.isNaN(v) || Double.isInfinite(v) ? 0 : new java.math.BigDecimal(v).round(new java.math.MathContext(digits)).doubleValue();
    }

    /** v to two decimals, for percentages. */
    private static double dec(double v) { return Math.round(v * 100) / 100.0; }

    private static String str(JsonObject b, String k) { JsonElement e = b.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

    private static Integer intOrNull(JsonObject b, String k) { String s = str(b, k); return s == null ? null : Integer.valueOf(s); }

    private static Number num(JsonObject b, String k, Number dflt) { JsonElement e = b.get(k); return e == null || e.isJsonNull() ? dflt : e.getAsDouble(); }

    private static List<String> strings(JsonObject b, String k) {
        List<String> l = new ArrayList<>();
        if (b.has(k) && b.get(k).isJsonArray()) b.getAsJsonArray(k).forEach(e -> l.add(e.getAsString()));
        return l;
    }
}

package teaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for TeaBook's PHP backend, which can't be reached here: a small HTTP server on
 * 127.0.0.1 answering the app's pages under any path prefix. Customers, rates and orders live in
 * memory per signid; the items come from items.csv and their images from images/ beside this file.
 */
public class TeaServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final List<Map<String, String>> items = new ArrayList<>();
    private final Map<String, Store> stores = new HashMap<>();

    /** What one signid holds. */
    private static class Store {
        final List<Map<String, String>> customers = new ArrayList<>();
        /** custid to itemid to {rate, flag}. */
        final Map<String, Map<String, String[]>> rates = new HashMap<>();
        final List<Order> orders = new ArrayList<>();
        int lastCustomer, lastOrder;
    }

    private static class Order {
        String orderno, custid, custname, date, time, status = "F";
        boolean notified;
        List<JSONObject> lines = new ArrayList<>();
    }

    /** Starts the server on 127.0.0.1 at port, a free one when port is 0. */
    public static HttpServer start(int port) throws IOException {
        TeaServer tea = new TeaServer();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                TeaServer.class.getResourceAsStream("items.csv"), StandardCharsets.UTF_8))) {
            String[] names = in.readLine().split(",");
            for (String line; (line = in.readLine()) != null; ) {
                String[] values = line.split(",");
                Map<String, String> item = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    item.put(names[i], values[i]);
                }
                tea.items.add(item);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", tea::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        try {
            if (path.contains("/images/items/")) {
                InputStream image = TeaServer.class.getResourceAsStream(
                        "images/" + path.substring(path.lastIndexOf('/') + 1));
                if (image == null) {
                    status = 404;
                    body = new byte[0];
                } else {
                    body = image.readAllBytes();
                }
            } else {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
                String answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
                if (answer == null) {
                    status = 404;
                    answer = "no such page";
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form, java.nio.charset.Charset charset) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
        return params;
    }

    /** The page's answer, or null when there is no such page. */
    private String answer(String page, Map<String, String> p) throws JSONException {
        Store store = stores.computeIfAbsent(p.getOrDefault("signid", ""), k -> new Store());
        switch (page) {
            case "read_customer.php":
                return readCustomer(store, p.getOrDefault("search", ""), p.getOrDefault("editid", ""));
            case "insert_customer.php":
                return insertCustomer(store, p);
            case "delete_customer.php":
                return deleteCustomer(store, p.getOrDefault("editid", ""));
            case "read_customerwise_item.php":
                return readCustomerwiseItem(store, p.getOrDefault("custid", ""));
            case "insert_customerwiserate.php":
                return insertCustomerwiseRate(store, p.getOrDefault("custid", ""), p.get("jsoncir"));
            case "read_itemfororder.php":
                return readItemForOrder(store, p.getOrDefault("custid", ""), "true".equals(p.get("selectall")));
            case "read_itemfororderedit.php":
                return readItemForOrderEdit(store, p.getOrDefault("editid", ""), "true".equals(p.get("selectall")));
            case "insert_order.php":
                return insertOrder(store, p.getOrDefault("editid", ""), p.get("jsonorder"));
            case "read_order.php":
                return readOrder(store, p);
            case "cancel_order.php":
                return cancelOrder(store, p.getOrDefault("orderno", ""));
            case "read_notifyorder.php":
                return readNotifyOrder(store);
            case "update_temporder.php":
                Order order = order(store, p.getOrDefault("orderno", ""));
                if (order == null) {
                    return "0";
                }
                order.notified = true;
                return "1";
            default:
                return null;
        }
    }

    private String readCustomer(Store store, String search, String editid) {
        List<Map<String, String>> found = new ArrayList<>();
        String needle = search.toLowerCase();
        for (Map<String, String> customer : store.customers) {
            if (editid.isEmpty() ? customer.get("cm_custname").toLowerCase().contains(needle)
                    || customer.get("cm_custmob1").toLowerCase().contains(needle)
                    : customer.get("cm_custid").equals(editid)) {
                found.add(customer);
            }
        }
        found.sort(Comparator.comparing(c -> c.get("cm_custname").toLowerCase()));
        return new JSONArray(found).toString();
    }

    private String insertCustomer(Store store, Map<String, String> p) {
        String editid = p.getOrDefault("editid", "");
        String name = p.getOrDefault("custname", "");
        for (Map<String, String> other : store.customers) {
            if (other.get("cm_custname").equalsIgnoreCase(name) && !other.get("cm_custid").equals(editid)) {
                return "9";
            }
        }
        Map<String, String> customer;
        if (editid.isEmpty()) {
            customer = new LinkedHashMap<>();
            customer.put("cm_custid", "" + ++store.lastCustomer);
            store.customers.add(customer);
        } else {
            customer = customer(store, editid);
            if (customer == null) {
                return "0";
            }
        }
        String[][] fields = {{"cm_custname", "custname"}, {"cm_shopno", "shopno"}, {"cm_complex", "complex"},
                {"cm_area", "area"}, {"cm_city", "city"}, {"cm_ctperson1", "ctperson1"},
                {"cm_custmob1", "mobile1"}, {"cm_custmob2", "mobile2"}, {"cm_custgstno", "gstno"},
                {"cm_loginid", "custloginid"}, {"cm_loginpasword", "custloginpassword"}, {"cm_remarks", "remarks"}};
        for (String[] field : fields) {
            customer.put(field[0], p.getOrDefault(field[1], ""));
        }
        return "1";
    }

    private String deleteCustomer(Store store, String editid) {
        Map<String, String> customer = customer(store, editid);
        for (Order order : store.orders) {
            if (order.custid.equals(editid)) {
                return "0";
            }
        }
        if (customer == null) {
            return "0";
        }
        store.customers.remove(customer);
        store.rates.remove(editid);
        return "1";
    }

    private String readCustomerwiseItem(Store store, String custid) throws JSONException {
        JSONArray answer = new JSONArray();
        for (Map<String, String> item : items) {
            String[] rate = rate(store, custid, item);
            JSONObject row = new JSONObject();
            row.put("im_itemid", item.get("im_itemid"));
            row.put("im_itemname", item.get("im_itemname"));
            row.put("im_srate", item.get("im_srate"));
            row.put("CRate", rate[0]);
            row.put("CFlag", rate[1]);
            answer.put(row);
        }
        return answer.toString();
    }

    private String insertCustomerwiseRate(Store store, String custid, String json) throws JSONException {
        JSONArray lines = new JSONArray(json);
        Map<String, String[]> rates = store.rates.computeIfAbsent(custid, k -> new HashMap<>());
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            rates.put(line.getString("itemid"),
                    new String[] {line.getString("rate"), line.optBoolean("flag") ? "1" : "0"});
        }
        return "1";
    }

    private String readItemForOrder(Store store, String custid, boolean selectAll) throws JSONException {
        JSONArray answer = new JSONArray();
        for (Map<String, String> item : items) {
            String[] rate = rate(store, custid, item);
            if (selectAll || rate[1].equals("1")) {
                answer.put(itemRow(item, rate[0]));
            }
        }
        return answer.toString();
    }

    private String readItemForOrderEdit(Store store, String editid, boolean selectAll) throws JSONException {
        Order order = order(store, editid);
        JSONArray answer = new JSONArray();
        for (Map<String, String> item : items) {
            JSONObject line = null;
            for (JSONObject l : order == null ? new ArrayList<JSONObject>() : order.lines) {
                if (l.optString("itemid").equals(item.get("im_itemid"))) {
                    line = l;
                }
            }
            if (line != null) {
                JSONObject row = itemRow(item, line.optString("rate"));
                row.put("om_qty", line.optString("qty"));
                row.put("om_total", line.optString("total"));
                row.put("om_custid", order.custid);
                row.put("om_custname", order.custname);
                row.put("orderdate", order.date);
                answer.put(row);
            } else if (selectAll) {
                String custid = order == null ? "" : order.custid;
                answer.put(itemRow(item, rate(store, custid, item)[0]).put("om_qty", JSONObject.NULL));
            }
        }
        return answer.toString();
    }

    private String insertOrder(Store store, String editid, String json) throws JSONException {
        JSONArray lines = new JSONArray(json);
        if (lines.length() == 0) {
            return "0";
        }
        Order order;
        if (editid.isEmpty()) {
            JSONObject first = lines.getJSONObject(0);
            order = new Order();
            order.orderno = "" + ++store.lastOrder;
            order.custid = first.optString("custid");
            order.custname = first.optString("custname");
            order.date = first.optString("orderdate");
            order.time = first.optString("localtime");
            store.orders.add(order);
        } else {
            order = order(store, editid);
            if (order == null) {
                return "0";
            }
            order.status = "T";
            order.lines.clear();
        }
        for (int i = 0; i < lines.length(); i++) {
            order.lines.add(lines.getJSONObject(i));
        }
        return order.orderno;
    }

    private String readOrder(Store store, Map<String, String> p) throws JSONException {
        String custid = p.getOrDefault("custid", "");
        LocalDate from = LocalDate.parse(p.get("fromdate"), DATE);
        LocalDate to = LocalDate.parse(p.get("todate"), DATE);
        String wanted = Map.of("Pending", "F", "Delivered", "T", "Cancel", "C")
                .getOrDefault(p.getOrDefault("status", "All"), "");
        List<Order> found = new ArrayList<>();
        for (Order order : store.orders) {
            LocalDate date = LocalDate.parse(order.date, DATE);
            if ((custid.isEmpty() || order.custid.equals(custid)) && !date.isBefore(from) && !date.isAfter(to)
                    && (wanted.isEmpty() || order.status.equals(wanted))) {
                found.add(order);
            }
        }
        found.sort(Comparator.comparing((Order o) -> LocalDate.parse(o.date, DATE))
                .thenComparing(o -> Integer.parseInt(o.orderno)).reversed());
        JSONArray answer = new JSONArray();
        for (Order order : found) {
            double total = 0;
            for (JSONObject line : order.lines) {
                total += Double.parseDouble(line.optString("total", "0"));
            }
            JSONObject row = new JSONObject();
            row.put("om_orderno", order.orderno);
            row.put("om_custid", order.custid);
            row.put("om_custname", order.custname);
            row.put("om_date", order.date);
            row.put("om_time", order.time);
            row.put("om_status", order.status);
            row.put("totalamt", "" + total);
            row.put("Detail1", detail(order));
            row.put("SDetail1", order.lines.size() + (order.lines.size() == 1 ? " item" : " items"));
            answer.put(row);
        }
        return answer.toString();
    }

    private String cancelOrder(Store store, String orderno) {
        Order order = order(store, orderno);
        if (order == null || !order.status.equals("F")) {
            return "0";
        }
        order.status = "C";
        return "1";
    }

    private String readNotifyOrder(Store store) throws JSONException {
        JSONArray answer = new JSONArray();
        for (Order order : store.orders) {
            if (order.status.equals("F") && !order.notified) {
                JSONObject row = new JSONObject();
                row.put("orderno", order.orderno);
                row.put("custname", order.custname);
                row.put("Detail", detail(order));
                row.put("id", "New orders");
                answer.put(row);
            }
        }
        return answer.toString();
    }

    private static JSONObject itemRow(Map<String, String> item, String rate) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("im_itemid", item.get("im_itemid"));
        row.put("im_itemname", item.get("im_itemname"));
        row.put("im_filename", item.get("im_filename"));
        row.put("CRate", rate);
        return row;
    }

    /** The customer's {rate, flag} for the item: its own rate, else the standard rate, and flag "0". */
    private static String[] rate(Store store, String custid, Map<String, String> item) {
        String[] rate = store.rates.getOrDefault(custid, Map.of()).get(item.get("im_itemid"));
        return rate != null ? rate : new String[] {item.get("im_srate"), "0"};
    }

    private static String detail(Order order) {
        List<String> lines = new ArrayList<>();
        for (JSONObject line : order.lines) {
            lines.add(line.optString("itemname") + " " + line.optString("qty") + " x " + line.optString("rate"));
        }
        return String.join(", ", lines);
    }

    private static Map<String, String> customer(Store store, String custid) {
        for (Map<String, String> customer : store.customers) {
            if (customer.get("cm_custid").equals(custid)) {
                return customer;
            }
        }
        return null;
    }

    private static Order order(Store store, String orderno) {
        for (Order order : store.orders) {
            if (order.orderno.equals(orderno)) {
                return order;
            }
        }
        return null;
    }
}

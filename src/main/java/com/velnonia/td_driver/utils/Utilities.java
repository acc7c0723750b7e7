package com.velnonia.td_driver.utils;

import android.content.Context;

import com.velnonia.td_driver.models.KeyValue;
import com.velnonia.td_driver.models.RouteItem;
import com.velnonia.td_driver.models.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Date formats, list helpers and the request headers shared by the web services.
 */
public class Utilities {

    private Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    /**
     * Headers sent with every request.
     */
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    //============================================== DATES =====================================================//

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" dates; null when the text is missing or in another
     * form.
     */
    public static Date toDate(String date) {
        try {
            // A new format on each call, since SimpleDateFormat is not safe to share across
            // threads. Locale.US reads the same on any device locale.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * MM/DD/YYYY, the form the driver sees and the route filters take.
     */
    public static String toDateUS(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }

    public static String getUSCurrentDate() {
        return toDateUS(new Date());
    }

    /**
     * HH:MM on a 24-hour clock.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Two digits at least, so 5 gives "05".
     */
    public static String fixPadding(int number) {
        return number < 10 ? "0" + number : "" + number;
    }

    //============================================== LISTS =====================================================//

    public static ArrayList<RouteItem> sortRouteItemList(ArrayList<RouteItem> routeItemList) {
        // Sorts in place: the list passed in is reordered and returned, not a copy. The sort is
        // stable, so items with the same sort index keep their order.
        Collections.sort(routeItemList, new Comparator<RouteItem>() {
            @Override
            public int compare(RouteItem first, RouteItem second) {
                return first.getSort_index() - second.getSort_index();
            }
        });
        return routeItemList;
    }

    public static ArrayList<User> removeUserFromList(ArrayList<User> userList, String user_key) {
        // Builds a new list and leaves the one passed in as it is. Every user with that key is
        // dropped, not just the first.
        ArrayList<User> result = new ArrayList<>();
        for (User user : userList) {
            if (!user.getUser_key().equals(user_key)) {
                result.add(user);
            }
        }
        return result;
    }

    /**
     * The dictionary's entries ordered by code.
     */
    public static ArrayList<KeyValue> HashMap2ArrayList(HashMap<Integer, String> hashMap) {
        ArrayList<KeyValue> list = new ArrayList<>();
        // The TreeMap orders the codes ascending, which a HashMap does not do by itself. Codes 3,
        // 1, 2 come out as 1, 2, 3.
        for (Map.Entry<Integer, String> entry : new TreeMap<>(hashMap).entrySet()) {
            list.add(new KeyValue(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * Keeps the digits and a leading "+", so "(555) 010-2030" gives "5550102030"; no number gives "".
     */
    public static String removeInvalidCharactersFromPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // A "+" is kept only at the very start: "+1 555" gives "+1555", while "1+555" gives
        // "1555".
        return phone.replaceAll("(?!^\\+)[^0-9]", "");
    }

    public static JSONObject getPayloadFromStringHasMap(HashMap<String, String> params) {
        return new JSONObject(params);
    }
}

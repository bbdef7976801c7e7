/*
 * Parses a text setting into ad-removal values: a positive times count, a market, a developer id
 * and a developer name, plus the package name passed in alongside. parseParam returns null instead
 * of throwing for any input it rejects.
 */
package com.obbevel.common.ad;

public class AdRemoveParam {

    int times;
    String market;
    String devID;
    String devName;
    String pack;

    private AdRemoveParam(int times, String market, String devID, String devName, String pack) {
        this.times = times;
        this.market = market;
        this.devID = devID;
        this.devName = devName;
        this.pack = pack;
    }


    // Parses a comma-separated list of times=, market=, id= and optional dev= entries
    public static AdRemoveParam parseParam(String adRemoveParam, String pack) {
        if (adRemoveParam == null) {
            return null;
        }
        // Only three or four entries are accepted. For example, times=3,market=m,id=42 parses to
        // times 3, market m, devID 42 and the default devName.
        String[] paramString = adRemoveParam.split(",");
        if (paramString.length != 4 && paramString.length != 3) {
            return null;
        }
        int times = -1;
        String market = null, devID = null, devName = "Example Studio";
        try {
            for (String string : paramString) {
                // Each value is cut at a fixed offset equal to its key's length, so the key must
                // start the entry. A times value that is not a number throws, and the catch below
                // turns that into null.
                if (string.indexOf("times=") > -1) {
                    times = Integer.valueOf(string.substring(6));
                }
                if (string.indexOf("market=") > -1) {
                    market = string.substring(7);
                }
                if (string.indexOf("id=") > -1) {
                    devID = string.substring(3);
                }
                if (string.indexOf("dev=") > -1) {
                    devName = string.substring(4);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Rejects a missing or zero times value, a missing or empty market or id, and an empty
        // dev= value.
        if (times <= 0 || !notEmpty(market) || !notEmpty(devID) || !notEmpty(devName)) {
            return null;
        }
        return new AdRemoveParam(times, market, devID, devName, pack);
    }


    public static boolean notEmpty(String text) {
        return !(text == null || "".equals(text));
    }


    public int getTimes() {
        return times;
    }


    public String getMarket() {
        return market;
    }


    public String getDevID() {
        return devID;
    }


    public String getDevName() {
        return devName;
    }


    public String getPack() {
        return pack;
    }


    @Override
    public String toString() {
        return "[times=" + times + " market=" + market + " devID=" + devID + " devName=" + devName + " pack=" + pack + "]";
    }
}

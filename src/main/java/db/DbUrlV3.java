/*
 * Holds a mutable static URL of the V3 database file.
 */
package db;

public abstract class DbUrlV3 {

    public static String url = "http://192.168.100.1:80/data/sunxi.db";
}

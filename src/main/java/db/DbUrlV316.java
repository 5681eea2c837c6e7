/*
 * Holds a mutable static URL of the V316 database file.
 */
package db;

public abstract class DbUrlV316 {

    public static String url = "http://192.168.10.1:8082/tmp/data/.data/sqlite/sunxi.db";
}

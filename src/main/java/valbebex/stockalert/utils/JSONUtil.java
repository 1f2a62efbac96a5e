/*
 * Declares an empty utility class with no fields or methods.
 */
package valbebex.stockalert.utils;

public class JSONUtil {

}

/*
 * Declares an empty class with no fields or methods.
 */
package il.velriza.tricom.networking.Pojo;

public class CDRData {
}

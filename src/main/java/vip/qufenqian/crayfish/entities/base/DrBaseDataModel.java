/*
 * Generic envelope that Gson fills from every server answer; model holds the typed payload.
 */
package vip.qufenqian.crayfish.entities.base;

/** The server's answer: status 0 is success, message is shown to the user. */
public class DrBaseDataModel<T> {
    public int status;
    public String message;
    public T model;
}

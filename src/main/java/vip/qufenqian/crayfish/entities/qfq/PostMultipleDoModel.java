/*
 * Handed to onTaskResult when an award task ends; ExamplePage turns requestCode into a string and
 * asks for the multiple award with it.
 */
package vip.qufenqian.crayfish.entities.qfq;

/** A pending multiple-award offer: the award's code and its multiple. */
public class PostMultipleDoModel {
    public int requestCode;
    public int multiple;

    public PostMultipleDoModel(int requestCode, int multiple) {
        this.requestCode = requestCode;
        this.multiple = multiple;
    }
}

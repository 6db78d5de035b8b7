package uz.futuresoft.yaponamama.Models;

/**
 * One label/value row of the order detail screen.
 */
public class OrderDetail {

    private String label, value;

    public OrderDetail(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

}
